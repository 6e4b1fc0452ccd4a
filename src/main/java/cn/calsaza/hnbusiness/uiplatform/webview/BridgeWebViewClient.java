/*
 * Sorts each link the page tries to open by its scheme and hands it to one of the subclass's
 * callbacks, so the WebView does not load it itself. Main-frame load errors go to onPageError. The
 * BridgeWebView given at construction is used only to compare a link with the page already
 * showing.
 */
package cn.calsaza.hnbusiness.uiplatform.webview;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Routes the page's navigation: calls and messages to native apps, web pages to the screen. */
public abstract class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        // The number is the scheme-specific part up to the first '?', e.g. "sms:10086?body=hi"
        // gives "10086".
        String number = uri.getSchemeSpecificPart() == null ? "" : uri.getSchemeSpecificPart().split("\\?")[0];
        switch (scheme) {
            case "tel":
                onCallPhone(scheme, number);
                return true;
            case "sms":
            case "smsto":
                onSendMsg(scheme, number);
                return true;
            case "http":
            case "https":
                // A link to the page already loaded goes to onCurrentPageOpen instead of opening a
                // new page.
                if (url.equals(webView.getUrl())) {
                    onCurrentPageOpen(url);
                } else {
                    onNewPage(url);
                }
                return true;
            // Other schemes, and links with no scheme, return false, so the WebView loads them
            // itself.
            default:
                return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed sub-resources such as images are ignored.
        if (request.isForMainFrame()) {
            onPageError(request.getUrl().toString());
        }
    }

    public abstract void onNewPage(String url);

    public abstract void onCurrentPageOpen(String url);

    /**
     * Receives the lower-cased scheme and the number, not the whole url.
     */
    public abstract void onCallPhone(String action, String url);

    public abstract void onSendMsg(String action, String url);

    public abstract void onPageError(String url);
}
