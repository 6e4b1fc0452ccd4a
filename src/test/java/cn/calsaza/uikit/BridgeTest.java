/*
 * Robolectric tests that drive HomeActivity and LoadActivity through their BridgeWebView. Each
 * test starts a screen, feeds link loads to the screen's WebViewClient through go, and sends page
 * calls through call. call reads the answer back from the last JavaScript the view evaluated.
 * Because BridgeWebView.call posts handler work to the main looper, that looper is idled before
 * reading. TestSupport supplies the screen's web view, the url the screen last loaded and the
 * settling after each test.
 */
package cn.calsaza.uikit;

import static android.view.MotionEvent.*;
import static cn.calsaza.uikit.TestSupport.loadedUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;

import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.model.LoadUrl;
import cn.calsaza.uikit.ui.home.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pages and the bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * NEXT differs from PAGE only by a query, so link routing counts it as a different url.
     */
    private static final String PAGE = Constant.BASE_URL, NEXT = PAGE + "?next";

    private ActivityController<?> controller;
    private Activity screen;
    private BridgeWebView web;
    private WebViewClient client;

    /**
     * Runs the activity through its start lifecycle and keeps its web view and client in fields.
     * Clearing started activities drops anything opened during setup, so assertions see only what
     * the test triggers.
     */
    private Activity start(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        web = (BridgeWebView) TestSupport.webView(screen);
        client = shadowOf(web).getWebViewClient();
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    /**
     * Uses the handler name as the callback id, so an answer starts with
     * window.onHNCallback("name",. What follows, minus the closing parenthesis, is a JSON string
     * holding the answer's JSON object. Returns null when the last script is not that answer, e.g.
     * for an unknown handler.
     */
    private JSONObject call(String name, String data) {
        web.call(name, data, name);
        shadowOf(Looper.getMainLooper()).idle();
        // Prefixing "" turns a null last script into the text "null", so startsWith cannot throw.
        String js = "" + shadowOf(web).getLastEvaluatedJavascript(), head = "window.onHNCallback(\"" + name + "\",";
        return js.startsWith(head) ? JSON.parseObject((String) JSON.parse(js.substring(head.length(), js.length() - 1))) : null;
    }

    private boolean go(String url) {
        return client.shouldOverrideUrlLoading(web, url);
    }

    private void assertStarted(String action, String uri) {
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(new Intent(action, Uri.parse(uri)).filterEquals(shadowOf(screen).getNextStartedActivity()));
    }

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void tapOpensScreenScriptStaysTelSmsOpenApps() {
        start(HomeActivity.class);
        // After a touch, the test expects a link at progress 20 to be left to the WebView (false)
        // and the same link at 21 to be taken over (true).
        for (int progress : new int[]{20, 21}) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
            web.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 9, 9, 0));
            assertEquals(progress > 20, go(NEXT));
        }
        // Only the round at 21 started a screen, and that screen carries NEXT in its LoadUrl
        // extra.
        assertEquals(NEXT, shadowOf(screen).getNextStartedActivity().<LoadUrl>getParcelableExtra("LoadActivity.loadUrl").getUrl());
        assertTrue(go("tel:10086"));
        // A tel: link is expected to open the dialer with the same uri.
        assertStarted(Intent.ACTION_DIAL, "tel:10086");
        // With SEND_SMS granted, an sms: link is expected to open messaging with an smsto: uri.
        shadowOf(screen.getApplication()).grantPermissions("android.permission.SEND_SMS");
        go("sms:10086");
        assertStarted(Intent.ACTION_SENDTO, "smsto:10086");
    }

    @Test
    public void downloadOpensViewerOrToastsChooserGetsPick() {
        // Both screens are held to the same download and file-chooser behaviour.
        for (var type : List.of(HomeActivity.class, LoadActivity.class)) {
            start(type);
            shadowOf(web).getDownloadListener().onDownloadStart(NEXT, "", "", "", 1);
            assertStarted(Intent.ACTION_VIEW, NEXT);
            // checkActivities(true) makes a start with no matching activity fail, so the blob:
            // download is expected to fall back to a toast of its url.
            shadowOf(screen.getApplication()).checkActivities(true);
            shadowOf(web).getDownloadListener().onDownloadStart("blob:" + NEXT, "", "", "", 1);
            // Turned off again so later starts are recorded even without a matching activity.
            shadowOf(screen.getApplication()).checkActivities(false);
            assertEquals("blob:" + NEXT, ShadowToast.getTextOfLatestToast());
            List<Uri[]> got = new ArrayList<>();
            // Three chooser results: a picked uri, no intent, and an intent without data. The page
            // is expected to get [Uri.EMPTY], then null twice.
            for (var result : Arrays.asList(new Intent().setData(Uri.EMPTY), null, new Intent())) {
                shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, null);
                // Each chooser opened by onShowFileChooser is answered with RESULT_OK and that
                // round's intent.
                shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
            }
            assertEquals(Arrays.asList(Uri.EMPTY, null, null), Arrays.asList(got.get(0)[0], got.get(1), got.get(2)));
        }
    }

    @Test
    public void errorShowsOfflineTillTapOrNetworkReloads() {
        start(HomeActivity.class);
        View offline = screen.findViewById(R.id.view_offline);
        go(NEXT);
        // The proxy request answers getUrl with Uri.EMPTY and isForMainFrame with true, so the
        // error counts as a main-frame failure.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.EMPTY : true), null);
        // The page finishing after the error must not hide the offline view.
        client.onPageFinished(web, NEXT);
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(offline.getVisibility(), web.getVisibility()));
        // Tapping the offline view is expected to show the web view again and reload the failed
        // page, NEXT.
        offline.performClick();
        assertEquals(List.of(View.VISIBLE, NEXT), List.of(web.getVisibility(), loadedUrl(screen)));
        go(PAGE);
        // Each registered network callback is driven; an onAvailable with no loss before it must
        // not reload.
        for (var callback : shadowOf(screen.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
            assertEquals(NEXT, loadedUrl(screen));
            // A loss followed by onAvailable makes App post its refresh event, which is expected
            // to reload the screen, ending on PAGE with the offline view hidden.
            callback.onLost(null);
            callback.onAvailable(null);
        }
        assertEquals(List.of(View.GONE, PAGE), List.of(offline.getVisibility(), loadedUrl(screen)));
    }

    @Test
    public void stateCallsAnsweredUnknownNot() {
        start(HomeActivity.class);
        // Null data exercises BridgeWebView.call passing "" to the handler instead.
        assertEquals("1.0", call("getAppInfo", null).getString("version"));
        // The answer is not checked here; the next call reads the stored status back.
        call("setPushStatus", "{\"status\":\"off\"}");
        assertEquals("off", call("getPushStatus", "").getString("status"));
        assertTrue(call("getCacheSize", "").containsKey("size"));
        assertEquals(0, call("clearCache", "").getIntValue("size"));
        // An unknown handler never answers, so the last script does not match and call returns
        // null.
        assertNull(call("noSuchHandler", "{}"));
    }

    @Test
    public void pageCallsReloadSyncCookiesAndClose() {
        var home = start(HomeActivity.class);
        go(NEXT);
        assertNotNull(call("back", ""));
        // The home screen is paused before LoadActivity starts, as when one screen opens over
        // another.
        controller.pause();
        var load = start(LoadActivity.class);
        go(NEXT);
        assertNotNull(call("pageReload", ""));
        // Each screen keeps its own last url: PAGE for home and NEXT for the load screen.
        assertEquals(List.of(PAGE, NEXT), List.of(loadedUrl(home), loadedUrl(load)));
        var cookies = CookieManager.getInstance();
        // The login cookie is expected to be stored for the site's base url.
        assertNotNull(call("appLoginFinish", "{\"cookie\":\"sid=42\"}"));
        assertTrue(cookies.getCookie(PAGE).contains("sid=42"));
        assertNotNull(call("changeLanguage", "{\"language\":\"fr\"}"));
        // Changing the language from the load screen is expected to reload the home screen, now at
        // NEXT.
        assertEquals(NEXT, loadedUrl(home));
        assertNotNull(call("appLogout", ""));
        // Logout is expected to drop the session cookie and keep only the language one.
        assertEquals("language=fr", cookies.getCookie(PAGE));
        assertNotNull(call("pageClose", ""));
        // pageClose is expected to finish both screens.
        assertTrue(home.isFinishing() && load.isFinishing());
    }

    @Test
    public void pullReloadsOnlyWhenTurnedOn() {
        start(HomeActivity.class);
        // Makes NEXT the web view's current page by a data load that does not count as the
        // screen's loaded url. A pull that reloads then shows up as NEXT being loaded.
        web.loadDataWithBaseURL(null, "", null, null, NEXT);
        for (var mode : List.of("off", "on")) {
            // The mode goes as raw data, "off" first and then "on".
            call("setDragRefresh", mode);
            // A touch down at y 20, moves to 60 and 400, then a release at 400: a long downward
            // pull on the refresh layout.
            for (int[] e : new int[][]{{ACTION_DOWN, 20}, {ACTION_MOVE, 60}, {ACTION_MOVE, 400}, {ACTION_UP, 400}}) {
                screen.findViewById(R.id.refreshLayout).dispatchTouchEvent(obtain(0, 0, e[0], 9, e[1], 0));
            }
            // With pulling off, nothing reloads and PAGE stays; with it on, the release reloads
            // NEXT.
            assertEquals(mode.equals("on") ? NEXT : PAGE, loadedUrl(screen));
        }
        // The last script is expected to be do_hideNavigationBar with empty data, in the form
        // callHandler builds.
        assertEquals("window.onHNHandler(\"do_hideNavigationBar\",\"\")", shadowOf(web).getLastEvaluatedJavascript());
    }
}
