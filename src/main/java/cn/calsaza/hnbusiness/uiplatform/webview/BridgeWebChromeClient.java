package cn.calsaza.hnbusiness.uiplatform.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import cn.calsaza.hnbusiness.function.util.Logger;

/** The bridge pages' chrome client: their console goes to the app's log. */
public class BridgeWebChromeClient extends WebChromeClient {

    /**
     * Returning true marks the message as handled, so WebView does not log it a second time.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Logger.i("page: " + message.message());
        return true;
    }
}
