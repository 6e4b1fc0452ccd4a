package cn.calsaza.hnbusiness.function.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class CommonUtil {

    /** Opens the message composer for the number. */
    public static void sendMsg(Context context, String phone) {
        // The number goes into the URI unchanged; with no app to handle it,
        // ActivityNotFoundException reaches the caller.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    /** Opens the dialer with the number filled in. */
    public static void goToDial(Context context, String phone) {
        // Only fills in the dialer; no permission is needed because the user places the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Opens the file picker; the picked file comes back to onActivityResult under requestCode. */
    public static void openFunction(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // OPENABLE limits the choice to files that can be opened as a stream; any MIME type is
        // allowed.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
