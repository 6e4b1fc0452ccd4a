package cn.calsaza.hnbusiness.function.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class MultiLanguageUtils {

    private static final String KEY_MULTI_TEXT_CONFIG = "multi_text_config";

    /** The stored texts for the app language; null when none are stored. */
    public static JSONObject getMultiTextConfig(Context context) {
        // The null default tells "never stored" apart from stored texts.
        String config = AppInfoUtils.prefs(context).getString(KEY_MULTI_TEXT_CONFIG, null);
        // The stored text must be a JSON object.
        return config == null ? null : JSON.parseObject(config);
    }
}
