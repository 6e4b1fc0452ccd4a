/*
 * Keeps at most one notification sound playing through a shared static Ringtone. Starting a notice
 * stops the previous one first, and closing stops it and forgets it.
 */
package cn.calsaza.uikit.service;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Plays the notice sound for a new order. */
public class PushNoticeHelper {

    private static Ringtone ringtone;

    public static void startNotice(Context context) {
        closePlayNotice(context);
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null when no sound can be made for the uri.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void closePlayNotice(Context context) {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
