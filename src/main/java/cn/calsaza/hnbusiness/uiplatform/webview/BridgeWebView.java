package cn.calsaza.hnbusiness.uiplatform.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.calsaza.hnbusiness.function.util.Logger;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A WebView whose page calls native handlers through window.HNBridge.call(handlerName, data,
 * callbackId); the answer comes back as window.onHNCallback(callbackId, data), and native calls the
 * page through window.onHNHandler(handlerName, data).
 */
public class BridgeWebView extends WebView {

    /**
     * Keyed by handler name; a second registerHandler with the same name replaces the first.
     */
    private final Map<String, BiConsumer<String, CallBackFunction>> handlers = new HashMap<>();
    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private XRefreshView refreshView;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without JavaScript the page cannot reach window.HNBridge.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(this, "HNBridge");
    }

    /** The page's one way into native code; the handler runs on the main thread. */
    @JavascriptInterface
    public void call(String handlerName, String data, String callbackId) {
        // Posting to the main thread keeps the handler map and evaluateJavascript on the UI
        // thread.
        mainHandler.post(() -> {
            BiConsumer<String, CallBackFunction> handler = handlers.get(handlerName);
            if (handler == null) {
                // An unknown name gets no answer: window.onHNCallback is never called for that
                // callbackId.
                Logger.i("no bridge handler: " + handlerName);
                return;
            }
            // A null payload reaches the handler as "". toJSONString makes both values JS string
            // literals, so callbackId "a" and answer {} become window.onHNCallback("a","{}").
            handler.accept(data == null ? "" : data, answer -> evaluateJavascript("window.onHNCallback("
                    + JSON.toJSONString(callbackId) + "," + JSON.toJSONString(answer) + ")", null));
        });
    }

    /**
     * Call this on the main thread; call() reads the map there.
     */
    public void registerHandler(String handlerName, BiConsumer<String, CallBackFunction> handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data) {
        evaluateJavascript("window.onHNHandler(" + JSON.toJSONString(handlerName) + "," + JSON.toJSONString(data) + ")", null);
    }

    /** The refresh container around this view: it keeps out of touches while the page is scrolled down. */
    public void setLinearLayout(XRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshView != null) {
            // While the page is scrolled down, the container may not take the gesture, so a pull
            // starts only at the top.
            refreshView.requestDisallowInterceptTouchEvent(getScrollY() > 0);
        }
        return super.onTouchEvent(event);
    }
}
