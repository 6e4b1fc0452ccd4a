/*
 * Answers the page's app-level calls. onAction reads the page's JSON, fills one answer object for
 * a known type and sends it once, at the end, through the action's callback. Unknown types return
 * without answering, so other stores in the same dispatcher map can take them. setPushStatus and
 * clearCache fall through to their getters, so the page sees the state after the change. Effects
 * meant for other screens are posted as EventBus events.
 */
package cn.calsaza.hnbusiness.business.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.CookieManager;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.actions.base.Action;
import cn.calsaza.hnbusiness.business.event.EventOnForcePageReload;
import cn.calsaza.hnbusiness.business.event.EventOnPageRefresh;
import cn.calsaza.hnbusiness.business.model.AppInfo;
import cn.calsaza.hnbusiness.function.cookie.CookieUtils;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/** The app's state as the page sees it: version, push switch, cache, login cookies, language. */
public class AppStore implements Store {

    /**
     * Kept in the shared "hn_app" preferences as the page's own string, and read back with "on" as
     * the default.
     */
    private static final String KEY_PUSH_STATUS = "push_status";

    @Override
    public void onAction(Action action) {
        Context context = action.activity.getApplicationContext();
        JSONObject data = Action.json(action.data);
        JSONObject answer = new JSONObject();
        switch (action.type) {
            case "getAppInfo":
                PackageInfo info = AppInfoUtils.getPackageInfo(context);
                answer.put("version", info.versionName);
                answer.put("versionCode", info.versionCode);
                answer.put("language", CookieRealmHelper.getAppLanguage(context));
                answer.put("pushStatus", pushStatus(context));
                answer.put("isLoadFinish", AppInfo.INSTANCE.isLoadFinish);
                break;
            case "setPushStatus":
                // When the page omits status, putString(key, null) removes the key, so the switch
                // reads back as "on".
                AppInfoUtils.prefs(context).edit().putString(KEY_PUSH_STATUS, data.getString("status")).apply();
                // answered with the stored switch, as getPushStatus
            case "getPushStatus":
                answer.put("status", pushStatus(context));
                break;
            case "clearCache":
                // Clears the WebView's cache, including its disk files, and then empties the app's
                // cache folder.
                action.webView.clearCache(true);
                delete(context.getCacheDir());
                // answered with what is left, as getCacheSize
            case "getCacheSize":
                // For example, a cache holding a.txt of 100 bytes and sub/b of 50 bytes reports
                // 150. A folder's own length is not counted.
                answer.put("size", size(context.getCacheDir()));
                break;
            case "appLogout":
                // Both the stored cookie string and the WebView's cookies are cleared before the
                // reload event, so the reloaded pages carry no login.
                CookieRealmHelper.clearCookies(context);
                CookieManager.getInstance().removeAllCookies(null);
                EventBus.getDefault().post(new EventOnForcePageReload(false));
                break;
            case "appLoginFinish":
                // The string is stored exactly as the page sent it, then pushed into the
                // CookieManager for BASE_URL. No reload is posted.
                CookieRealmHelper.saveCookies(context, data.getString("cookie"));
                CookieUtils.syncCookie(context, Constant.BASE_URL);
                break;
            case "changeLanguage":
                // The language is stored before the event is posted, so listeners that handle
                // EventOnForcePageReload(true) read the new value.
                CookieRealmHelper.setAppLanguage(context, data.getString("language"));
                EventBus.getDefault().post(new EventOnForcePageReload(true));
                break;
            case "pageReload":
                EventBus.getDefault().post(new EventOnPageRefresh());
                break;
            case "pageClose":
                // The activity is finished, but "{}" is still sent to the callback afterwards.
                action.activity.finish();
                break;
            default:
                // Returning here skips the callback, so only the store that knows this type
                // answers.
                return;
        }
        action.callback.onCallBack(answer.toJSONString());
    }

    private static String pushStatus(Context context) {
        return AppInfoUtils.prefs(context).getString(KEY_PUSH_STATUS, "on");
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the recursion ends there with that file's
        // length.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are emptied before their own delete, because File.delete fails on a folder
            // that still holds entries.
            delete(child);
            child.delete();
        }
    }
}
