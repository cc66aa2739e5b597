/*
 * Receives the outcome of a permission request: either the full requested list, or the permissions
 * the user rejected.
 */
package fox.core.util.permission;

/**
 * 运行时权限申请结果
 */
public interface PermissionCallback {

    void onPermissionGranted(String[] grantedPermissions);

    void onPermissionDeclined(String[] rejectedPermissions);
}
