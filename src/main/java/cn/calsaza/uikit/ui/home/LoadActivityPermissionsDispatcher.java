/*
 * Gates the same three actions as the HomeActivity dispatcher, here for LoadActivity: location,
 * SMS sending and external storage writing. A WithPermissionCheck call either runs the activity's
 * action at once, when every listed permission is held, or requests the permissions with a code
 * for that action. LoadActivity has to pass its permission result callback to
 * onRequestPermissionsResult. That method reruns the action on grant, or picks a denied or
 * never-ask-again handler on refusal. The only state is the constant permission arrays and request
 * codes.
 */
package cn.calsaza.uikit.ui.home;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class LoadActivityPermissionsDispatcher {

    /**
     * Fine and coarse location are requested and checked together; lacking either one leads to a
     * request for both.
     */
    private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Codes 4 to 6 route results back to the matching case below; a duplicate code between two
     * actions would send one action's result to the other's handlers.
     */
    private static final int REQUEST_REQUESTLOCATIONPERMISSION = 4;

    private static final String[] PERMISSION_REQUESTSENDMSGPERMISSION = new String[]{"android.permission.SEND_SMS"};

    private static final int REQUEST_REQUESTSENDMSGPERMISSION = 5;

    private static final String[] PERMISSION_REQUESTWRITESTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_REQUESTWRITESTORAGEPERMISSION = 6;

    private LoadActivityPermissionsDispatcher() {
    }

    /**
     * With SEND_SMS held, requestSendMsgPermission runs now; otherwise the system dialog is shown
     * and the action waits for code 5 to come back granted.
     */
    static void requestSendMsgPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
            target.requestSendMsgPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION, REQUEST_REQUESTSENDMSGPERMISSION);
        }
    }

    static void requestLocationPermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.requestLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
        }
    }

    static void requestWriteStoragePermissionWithPermissionCheck(LoadActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
            target.requestWriteStoragePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION, REQUEST_REQUESTWRITESTORAGEPERMISSION);
        }
    }

    /**
     * A grant, as judged by verifyPermissions over grantResults, reruns the action. On refusal,
     * shouldShowRequestPermissionRationale returning false selects the never-ask-again handler,
     * and true selects the denied one. Any unmatched code is ignored.
     */
    static void onRequestPermissionsResult(LoadActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATIONPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocationPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
                        target.showLocationNeverAskAgain();
                    } else {
                        target.showLocationDenied();
                    }
                }
                break;
            case REQUEST_REQUESTSENDMSGPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestSendMsgPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
                        target.showSendMsgPermissionNeverAskAgain();
                    } else {
                        target.showSendMsgPermissionDenied();
                    }
                }
                break;
            case REQUEST_REQUESTWRITESTORAGEPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestWriteStoragePermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
                        target.showWriteStoragePermissionNeverAskAgain();
                    } else {
                        target.showWriteStoragePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
