package cn.calsaza.hnbusiness;

import android.content.Context;

/**
 * Holds the settings the app's start hands to the business layer: the WeChat app id and secret,
 * read from the string resources.
 */
public class HNInitial {

    /**
     * init must run before either getter is read; until then they return the field defaults set
     * here.
     */
    private static final HNInitial SINGLETON = new HNInitial();

    private String wxAppID = "";
    private String wxAppSecret = "";

    public static HNInitial getSingleton() {
        return SINGLETON;
    }

    public void init(Context context) {
        wxAppID = context.getString(R.string.wx_app_id);
        wxAppSecret = context.getString(R.string.wx_app_secret);
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }
}
