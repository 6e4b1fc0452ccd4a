package cn.calsaza.hnbusiness.business.actions.base;

import android.app.Activity;
import android.text.TextUtils;

import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** One page call on its way to the stores: its handler name, its data and its answer. */
public class Action {

    /**
     * type is the handler name the stores switch on; data is the page's raw JSON text and may be
     * empty.
     */
    public final String type;
    public final String data;
    public final CallBackFunction callback;
    public final Activity activity;
    public final BridgeWebView webView;

    public Action(String type, String data, CallBackFunction callback, Activity activity, BridgeWebView webView) {
        this.type = type;
        this.data = data;
        this.callback = callback;
        this.activity = activity;
        this.webView = webView;
    }

    /** The page's data as a JSON object, empty when the page sent none. */
    public static JSONObject json(String data) {
        // Text that is not a JSON object makes fastjson throw rather than return an empty object.
        return TextUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
    }
}
