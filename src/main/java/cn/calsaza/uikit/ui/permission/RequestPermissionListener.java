package cn.calsaza.uikit.ui.permission;

/**
 * Exactly one method is called per requestPermission call.
 */
public interface RequestPermissionListener {

    /** Some of the permissions are not held yet. */
    void onPermissionDenied();

    /** Every permission is held. */
    void onPermissionAgree();
}
