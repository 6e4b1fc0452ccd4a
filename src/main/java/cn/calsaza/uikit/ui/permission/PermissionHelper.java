/*
 * Static helpers for the permission flow. A hint view laid over the activity's content explains a
 * request, and a dialog leads to the app's system settings page when the user must grant by hand.
 * requestPermission only checks what is already held and reports it; it asks the system for
 * nothing.
 */
package cn.calsaza.uikit.ui.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;

import cn.calsaza.uikit.R;

import permissions.dispatcher.PermissionUtils;

public class PermissionHelper {

    public static PermissionRequestHintView getRequestPermissionHint(Activity activity, String title, String description) {
        return new PermissionRequestHintView(activity, title, description);
    }

    /** Shows the hint at the top of the screen. */
    public static void showRequestPermission(Activity activity, PermissionRequestHintView hintView) {
        // A hint that is already attached is not added again, so repeated calls leave one copy.
        if (hintView.getParent() != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added last to the android.R.id.content container, it draws above the screen's own views,
        // full width and as tall as its text.
        content.addView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void dismissRequestPermission(PermissionRequestHintView hintView) {
        // Does nothing for null or for a hint that is not attached.
        if (hintView != null && hintView.getParent() != null) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
        }
    }

    /** Says why the permission is needed, with a way to the app's settings page. */
    public static void showPermissionDialog(Activity activity, String message) {
        // The settings button opens the app's details page through a package: uri built from this
        // app's package name.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.go_settings, (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showPermissionNeverAskHint(Activity activity, String message, PermissionRequestHintView hintView) {
        // The hint is removed first so it is not left over the screen behind the dialog.
        dismissRequestPermission(hintView);
        showPermissionDialog(activity, message);
    }

    public static void requestPermission(Activity activity, String[] permissions, RequestPermissionListener listener) {
        // Every permission in the array must be held for onPermissionAgree; a single missing one
        // gives onPermissionDenied.
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            listener.onPermissionAgree();
        } else {
            listener.onPermissionDenied();
        }
    }
}
