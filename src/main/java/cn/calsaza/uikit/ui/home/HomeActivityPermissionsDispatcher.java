/*
 * Gates three HomeActivity actions (location, SMS sending and external storage writing) behind
 * Android runtime permissions. Each WithPermissionCheck method runs the activity's action at once
 * when every permission in its array is already held. Otherwise it asks the system for them under
 * a request code tied to that action. The activity must forward its permission result callback to
 * onRequestPermissionsResult. That method maps the code back to the same action on grant, or to a
 * denied or never-ask-again handler on refusal. The static arrays and codes are the only state,
 * and nothing changes them.
 */
package cn.calsaza.uikit.ui.home;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class HomeActivityPermissionsDispatcher {

    /**
     * Both location permissions are checked as one group; hasSelfPermissions needs every entry
     * granted, so holding only one of them still triggers a request for both.
     */
    private static final String[] PERMISSION_REQUESTLOCATIONPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Codes 1, 2 and 3 tell onRequestPermissionsResult which action a result belongs to, so they
     * must stay distinct within this activity or a result would reach the wrong branch.
     */
    private static final int REQUEST_REQUESTLOCATIONPERMISSION = 1;

    private static final String[] PERMISSION_REQUESTSENDMSGPERMISSION = new String[]{"android.permission.SEND_SMS"};

    private static final int REQUEST_REQUESTSENDMSGPERMISSION = 2;

    private static final String[] PERMISSION_REQUESTWRITESTORAGEPERMISSION = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_REQUESTWRITESTORAGEPERMISSION = 3;

    private HomeActivityPermissionsDispatcher() {
    }

    /**
     * With SEND_SMS held the action runs now; otherwise it is deferred until
     * onRequestPermissionsResult receives code 2 with a grant, so the action is not run on this
     * call.
     */
    static void requestSendMsgPermissionWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION)) {
            target.requestSendMsgPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSENDMSGPERMISSION, REQUEST_REQUESTSENDMSGPERMISSION);
        }
    }

    static void requestLocationPermissionWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION)) {
            target.requestLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATIONPERMISSION, REQUEST_REQUESTLOCATIONPERMISSION);
        }
    }

    static void requestWriteStoragePermissionWithPermissionCheck(HomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION)) {
            target.requestWriteStoragePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTWRITESTORAGEPERMISSION, REQUEST_REQUESTWRITESTORAGEPERMISSION);
        }
    }

    /**
     * verifyPermissions decides grant from the callback's grantResults. On refusal, a false from
     * shouldShowRequestPermissionRationale is read as the user having chosen not to be asked
     * again, so the never-ask-again handler runs instead of the plain denied one. Codes other than
     * 1 to 3 reach default and are ignored.
     */
    static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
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
