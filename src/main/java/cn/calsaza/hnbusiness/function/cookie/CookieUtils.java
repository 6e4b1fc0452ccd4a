/*
 * syncCookie splits the stored "a=1; b=2" string on ';' and sets each trimmed, non-empty piece as
 * its own cookie for the url. It then sets the language cookie and flushes, which writes the
 * cookies to storage. For example, "sid=abc; uid=7" with language "en" sets sid=abc, uid=7 and
 * language=en. syncCookieLanguage sets only the language cookie, and only for BASE_URL.
 */
package cn.calsaza.hnbusiness.function.cookie;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;

/** Puts the stored cookies into the WebView's CookieManager. */
public class CookieUtils {

    private static final String LANGUAGE = "language=";

    public static void syncCookie(Context context, String url) {
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : CookieRealmHelper.getCookies(context).split(";")) {
            if (!TextUtils.isEmpty(cookie.trim())) {
                manager.setCookie(url, cookie.trim());
            }
        }
        // Set after the stored pairs, so it replaces any language pair that the stored string
        // held.
        manager.setCookie(url, LANGUAGE + CookieRealmHelper.getAppLanguage(context));
        manager.flush();
    }

    public static void syncCookieLanguage(Context context, String language) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(Constant.BASE_URL, LANGUAGE + language);
        manager.flush();
    }
}
