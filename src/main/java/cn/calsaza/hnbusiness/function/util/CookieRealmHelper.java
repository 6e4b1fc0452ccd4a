/*
 * Keeps the login cookies as one raw string and the app language as a code, both in the shared
 * "hn_app" preferences. Nothing is parsed here; CookieUtils splits the string when it syncs.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;

import java.util.Locale;

/** Keeps the login cookies and the app language. */
public class CookieRealmHelper {

    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_APP_LANGUAGE = "app_language";

    /** The cookies as the page sends them: "name=value; name2=value2". */
    public static String getCookies(Context context) {
        return AppInfoUtils.prefs(context).getString(KEY_COOKIES, "");
    }

    public static void saveCookies(Context context, String cookies) {
        AppInfoUtils.prefs(context).edit().putString(KEY_COOKIES, cookies).apply();
    }

    public static void clearCookies(Context context) {
        // After removal, getCookies reads back as "".
        AppInfoUtils.prefs(context).edit().remove(KEY_COOKIES).apply();
    }

    public static String getAppLanguage(Context context) {
        // The default is not stored, so until setAppLanguage is called the value follows the
        // device language, for example "en".
        return AppInfoUtils.prefs(context).getString(KEY_APP_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setAppLanguage(Context context, String language) {
        AppInfoUtils.prefs(context).edit().putString(KEY_APP_LANGUAGE, language).apply();
    }
}
