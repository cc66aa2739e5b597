/*
 * Result of a permission request, with its request code: success with the requested permissions,
 * or the still-denied ones.
 */
package tech.belnevex.core.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
