/*
 * Every piece of app state shown here lives in one private preferences file, "hn_app", reached
 * through prefs(). CookieRealmHelper, LocationUtils and AppStore use the same file. The server
 * config is stored as its JSON text and parsed back on each read. The privacy consent is a flag
 * that only ever gets set to true.
 */
package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.calsaza.hnbusiness.business.model.AppConfigModel;

import com.alibaba.fastjson.JSON;

import java.util.Currency;
import java.util.Locale;

/** The app's stored state: the server's config, the privacy consent, the package's version. */
public class AppInfoUtils {

    private static final String KEY_APP_CONFIGS = "app_configs";
    private static final String KEY_AGREE_PRIVACY = "agree_privacy";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hn_app", Context.MODE_PRIVATE);
    }

    public static void updateAppConfigs(Context context, AppConfigModel model) {
        prefs(context).edit().putString(KEY_APP_CONFIGS, JSON.toJSONString(model)).apply();
    }

    /** The stored config; until the server sends a currency, its symbol is the device locale's. */
    public static AppConfigModel getAppConfigs(Context context) {
        // With nothing stored, "{}" parses to a model whose fields are all null, apart from the
        // currency filled in below.
        AppConfigModel model = JSON.parseObject(prefs(context).getString(KEY_APP_CONFIGS, "{}"), AppConfigModel.class);
        if (model.getCurrency() == null) {
            AppConfigModel.Currency currency = new AppConfigModel.Currency();
            // Uses the currency of the default locale's country; for en_US, for example, the
            // symbol is "$". The fallback is not stored, so it follows the locale until the server
            // sends a currency.
            currency.setSymbol(Currency.getInstance(Locale.getDefault()).getSymbol());
            model.setCurrency(currency);
        }
        return model;
    }

    public static boolean isAgreePrivacy(Context context) {
        return prefs(context).getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(Context context) {
        // There is no way to clear it, so once consent is given it stays true.
        prefs(context).edit().putBoolean(KEY_AGREE_PRIVACY, true).apply();
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this checked exception is only
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
