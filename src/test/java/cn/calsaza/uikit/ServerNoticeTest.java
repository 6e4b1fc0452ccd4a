package cn.calsaza.uikit;

import static cn.calsaza.uikit.TestSupport.idleUntil;
import static cn.calsaza.uikit.TestSupport.loadedUrl;
import static cn.calsaza.uikit.TestSupport.post;
import static cn.calsaza.uikit.TestSupport.startServer;
import static cn.calsaza.uikit.TestSupport.webView;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.uikit.service.CheckNewOrderService;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.LoadActivity;
import cn.calsaza.uikit.ui.home.OrderNoticeView;

import java.time.Duration;
import java.util.Currency;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The config and update check and the order notice, via the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeTest {

    /**
     * Any page other than the login page; the notice tests use it as the page being shown.
     */
    private static final String SHOP = "http://localhost/shop.html";
    private static final String ORDER = "http://localhost/order/";

    /**
     * The currency symbol of the default locale, which the config falls back to while no currency
     * has been fetched.
     */
    private final String symbol = Currency.getInstance(Locale.getDefault()).getSymbol();

    @Before
    @After
    public void reset() throws Exception {
        // Settling first keeps answers from the previous test out of this one before the replies
        // are reset.
        TestSupport.settle();
        startServer();
        API.HTTP = "http://";
        // Clears the last order URL, so an order posted in one test counts as new in the next.
        CheckNewOrderService.lastOrderUrl = "";
        // A config body of just { cannot be parsed, so by default a config fetch changes nothing
        // stored.
        post(API.APP_CONFIG, "{");
        // Version 1 gives no update dialog, and {} as newest order gives no notice.
        post(API.APP_VERSION, "{\"versionCode\":1}");
        post(API.NEWEST_ORDER, "{}");
    }

    private static void postOrder(String title) throws Exception {
        post(API.NEWEST_ORDER, "{\"title\":\"" + title + "\",\"count\":3,\"amount\":\"12.5\","
                + "\"url\":\"" + ORDER + title + "\"}");
    }

    private static HomeActivity home(String url) {
        // openHome needs a starting activity, and the intent it starts is taken from that plain
        // activity's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.openHome(caller, url);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static HomeActivity polling(String page) {
        HomeActivity home = home(page);
        // Robolectric's WebView loads no page, so the finished event is raised by hand with the
        // URL whose page decides whether a notice may show.
        shadowOf(webView(home)).getWebViewClient().onPageFinished(webView(home), page);
        return home;
    }

    private static void drain() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        boolean[] done = {false};
        new HNClientFactory().getNewestOrder(new HNCallback<String, HNError>() {
            public void onSuccess(String d) { done[0] = true; }
            public void onFail(HNError e) { done[0] = true; }
        });
        idleUntil(() -> done[0]);
    }

    private static void nextPoll() throws InterruptedException {
        // Moves the main looper clock forward by one polling interval, so the next scheduled poll
        // is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(CheckNewOrderService.INTERVAL_MS));
        drain();
    }

    private static OrderNoticeView notice(HomeActivity home) {
        ViewGroup root = home.findViewById(R.id.rl_content);
        View last = root.getChildAt(root.getChildCount() - 1);
        // Returns null unless the last child of rl_content is an OrderNoticeView that is shown, so
        // a closed or hidden notice counts as absent.
        return last instanceof OrderNoticeView && last.isShown() ? (OrderNoticeView) last : null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void configIsKeptAndAFailedFetchChangesNothing() throws Exception {
        HomeActivity home = home(SHOP);
        drain();
        // After the broken config body, the stored currency is still the locale default.
        assertEquals(symbol, AppInfoUtils.getAppConfigs(home).getCurrency().getSymbol());
        post(API.APP_CONFIG, "{\"androidIndex\":\"https://a.b/\",\"currentMapType\":\"google\","
                + "\"currency\":{\"symbol\":\"€\"}}");
        home(SHOP);
        idleUntil(() -> "https://".equals(API.HTTP));
        // The first HomeActivity's context reads the values stored by the second fetch, so the
        // config is kept app-wide rather than per screen.
        assertEquals("google", LocationUtils.getCurrentMapType(home));
        assertEquals("€", AppInfoUtils.getAppConfigs(home).getCurrency().getSymbol());
    }

    @Test
    public void updateDialogOnlyForANewerVersion() throws Exception {
        home(SHOP);
        drain();
        // The baseline versionCode of 1 shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        post(API.APP_VERSION, "{\"versionCode\":2,\"url\":\"http://a.b/app.apk\"}");
        HomeActivity home = home(SHOP);
        // A versionCode of 2 is newer and shows the dialog; agreeing starts a VIEW intent for the
        // APK URL.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent apk = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("http://a.b/app.apk", apk.getDataString());
    }

    @Test
    public void newOrderShowsTheNoticeAndDetailOpensIt() throws Exception {
        postOrder("Noodles");
        HomeActivity home = polling(SHOP);
        idleUntil(() -> notice(home) != null);
        OrderNoticeView notice = notice(home);
        assertEquals("Noodles", text(notice, R.id.tv_title));
        assertEquals(home.getString(R.string.takeout_count, "3"), text(notice, R.id.tv_item_count));
        // The amount is shown as the currency symbol, a space, then the amount string, so 12.5
        // appears as the symbol followed by 12.5.
        assertEquals(symbol + " 12.5", text(notice, R.id.tv_amount));

        notice.findViewById(R.id.tv_view_detail).performClick();
        // Opening the detail hides the notice and starts a LoadActivity that loads the order URL.
        assertNull(notice(home));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ORDER + "Noodles", loadedUrl(Robolectric.buildActivity(LoadActivity.class, detail).setup().get()));
    }

    @Test
    public void secondOrderRefreshesTheNoticeAndAClosedOneStaysShut() throws Exception {
        postOrder("Noodles");
        HomeActivity home = polling(SHOP);
        idleUntil(() -> notice(home) != null);
        OrderNoticeView notice = notice(home);

        postOrder("Rice");
        nextPoll();
        // A newer order updates the notice already on screen instead of adding a second view.
        assertSame(notice, notice(home));
        assertEquals("Rice", text(notice, R.id.tv_title));

        notice.findViewById(R.id.iv_close).performClick();
        assertNull(notice(home));
        // The next poll still finds the same Rice order, and the closed notice does not come back.
        nextPoll();
        assertNull(notice(home));
    }

    @Test
    public void noNoticeOnTheLoginPage() throws Exception {
        postOrder("Noodles");
        HomeActivity home = polling("http://localhost/login.html");
        drain();
        // The order is still fetched and recorded on the login page, but no notice is shown there.
        assertEquals(ORDER + "Noodles", CheckNewOrderService.lastOrderUrl);
        assertNull(notice(home));
    }
}
