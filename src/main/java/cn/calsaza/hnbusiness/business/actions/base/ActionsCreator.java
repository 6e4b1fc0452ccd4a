/*
 * Builds the JavaScript bridge handlers for one screen's WebView and decides where each page call
 * goes. Each register_ method binds one handler name. Store-bound names become an Action, which
 * goes through Dispatcher to the Stores registered for this activity. Map calls are answered here.
 * Scan, drag-refresh, geocoder, back and saveImage go to the listener that the screen passes in.
 * Every handler is wrapped by register, so statusListener.start runs before the work and
 * statusListener.end runs after it. The do_ methods go the other way and call the page's own
 * handlers.
 */
package cn.calsaza.hnbusiness.business.actions.base;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.calsaza.hnbusiness.business.model.SaveImageModel;
import cn.calsaza.hnbusiness.function.listener.ActionListener;
import cn.calsaza.hnbusiness.function.listener.StatusListener;
import cn.calsaza.hnbusiness.function.scan.ScanActivity;
import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.function.BiConsumer;

/**
 * Turns the page's calls into actions: the app's state goes to the registered stores through the
 * Dispatcher, what the screen does itself goes to the listener it passes.
 */
public class ActionsCreator {

    /**
     * The screen's onActivityResult compares the request code with this value to recognise the
     * scanner's result and pass it to the page's callback.
     */
    public static final int REQUEST_QR_SCAN = 997;

    private final Activity activity;
    private final BridgeWebView webView;
    private final StatusListener statusListener;
    private String wechatAppID;
    private String wechatSecret;

    public ActionsCreator(Activity activity, BridgeWebView webView, StatusListener statusListener) {
        this.activity = activity;
        this.webView = webView;
        this.statusListener = statusListener;
    }

    /**
     * Returns this, so the WeChat setters can be chained after the constructor. The id is read
     * each time a redirectWXMiniProgram call arrives, not when the handler is registered.
     */
    public ActionsCreator withWechatAppID(String wechatAppID) {
        this.wechatAppID = wechatAppID;
        return this;
    }

    public ActionsCreator withWechatSecret(String wechatSecret) {
        this.wechatSecret = wechatSecret;
        return this;
    }

    /** Refreshes the stored position when the location permission is already held. */
    public void init_location() {
        // This only checks the permission and never asks for it. Without the permission nothing is
        // located, and the stored position keeps whatever it held before.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.locate(activity);
        }
    }

    /**
     * start and end bracket the handler's own run. That marks when the handler returns, not when
     * the page is answered: qr_scan, for example, answers only later, from onActivityResult.
     */
    private void register(String handlerName, BiConsumer<String, CallBackFunction> handler) {
        webView.registerHandler(handlerName, (data, function) -> {
            statusListener.start();
            handler.accept(data, function);
            statusListener.end();
        });
    }

    /**
     * The handler name becomes the Action's type, so each Store's switch must use exactly these
     * strings.
     */
    private void registerStoreAction(String handlerName) {
        register(handlerName, (data, function) -> Dispatcher.dispatch(new Action(handlerName, data, function, activity, webView)));
    }

    public void register_getAppInfo() {
        registerStoreAction("getAppInfo");
    }

    public void register_getPushStatus() {
        registerStoreAction("getPushStatus");
    }

    public void register_setPushStatus() {
        registerStoreAction("setPushStatus");
    }

    public void register_getCacheSize() {
        registerStoreAction("getCacheSize");
    }

    public void register_clearCache() {
        registerStoreAction("clearCache");
    }

    public void register_appLogout() {
        registerStoreAction("appLogout");
    }

    public void register_appLoginFinish() {
        registerStoreAction("appLoginFinish");
    }

    public void register_changeLanguage() {
        registerStoreAction("changeLanguage");
    }

    public void register_pageReload() {
        registerStoreAction("pageReload");
    }

    public void register_pageClose() {
        registerStoreAction("pageClose");
    }

    public void register_redirectWXMiniProgram() {
        register("redirectWXMiniProgram", (data, function) -> {
            JSONObject json = Action.json(data);
            // The configured id replaces any appId the page sent. The page's other fields, such as
            // userName and path, pass through unchanged to WeChatStore.
            json.put("appId", wechatAppID);
            Dispatcher.dispatch(new Action("redirectWXMiniProgram", json.toJSONString(), function, activity, webView));
        });
    }

    public void register_to_map() {
        // to_map and skipAppNavi share openMap, so both take the same lng, lat and name fields.
        register("to_map", this::openMap);
    }

    public void register_skipAppNavi() {
        register("skipAppNavi", this::openMap);
    }

    /** Opens the map app that the config chose on the page's point; the page learns whether one opened. */
    private void openMap(String data, CallBackFunction function) {
        // Empty data gives an empty object. lng and lat then come back null, and string
        // concatenation writes them into the uri as "null".
        JSONObject point = Action.json(data);
        String lng = point.getString("lng");
        String lat = point.getString("lat");
        // Only the name is encoded; lat and lng go in as they are. For example,
        // {"lng":"113.3","lat":"23.1","name":"Shop A"} with no map type stored gives
        // "geo:23.1,113.3?q=23.1,113.3(Shop%20A)".
        String name = Uri.encode(point.getString("name") == null ? "" : point.getString("name"));
        String uri;
        // The stored type defaults to "", which picks the geo: form. Any app that handles geo URIs
        // can open that form.
        switch (LocationUtils.getCurrentMapType(activity)) {
            case "gaode":
                uri = "androidamap://viewMap?sourceApplication=" + activity.getPackageName()
                        + "&poiname=" + name + "&lat=" + lat + "&lon=" + lng + "&dev=0";
                break;
            case "baidu":
                uri = "baidumap://map/marker?location=" + lat + "," + lng + "&title=" + name + "&content=" + name;
                break;
            default:
                uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + name + ")";
        }
        boolean opened = true;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            opened = false;
        }
        // The page gets the plain text "true" or "false", not a JSON object.
        function.onCallBack(String.valueOf(opened));
    }

    /** The scanner's text comes back to the screen's onActivityResult under REQUEST_QR_SCAN. */
    public void register_qr_scan(ActionListener<CallBackFunction> listener) {
        register("qr_scan", (data, function) -> {
            // The callback reaches the screen before the scanner starts, so the screen already
            // holds it when onActivityResult delivers the text.
            listener.onAction(function);
            activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_QR_SCAN);
        });
    }

    public void register_setDragRefresh(ActionListener<String> listener) {
        // The raw data goes to the listener unchanged, and the page is never answered.
        register("setDragRefresh", (data, function) -> listener.onAction(data));
    }

    public void register_getGeocoder(ActionListener<CallBackFunction> listener) {
        // The screen answers later through the callback it receives.
        register("getGeocoder", (data, function) -> listener.onAction(function));
    }

    public void register_back(ActionListener<String> listener) {
        register("back", (data, function) -> {
            listener.onAction(data);
            // The page gets "{}" only after the listener has returned.
            function.onCallBack("{}");
        });
    }

    public void register_saveImage(ActionListener<SaveImageModel> listener) {
        register("saveImage", (data, function) ->
                listener.onAction(TextUtils.isEmpty(data) ? null : JSON.parseObject(data, SaveImageModel.class)));
    }

    public void do_hideNavigationBar() {
        // Calls the page's handler with empty data and no response callback.
        webView.callHandler("do_hideNavigationBar", "");
    }

    public void do_showNavigationBar() {
        webView.callHandler("do_showNavigationBar", "");
    }
}
