/*
 * Asked to explain permissions; must later call resume or cancel on the rationale.
 */
package tech.belnevex.core.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
