/*
 * Robolectric tests for how HomeActivity and LoadActivity are opened and closed. Each test builds
 * an activity from the intent that the previous step started, read from a shadow's
 * started-activity queue, and then checks the URL its web view loaded. The tests cover the
 * launcher, openHome, a popup push and LoadActivity.open, then closing by back press or by a swipe
 * from the left edge. Every test ends by settling in-flight requests.
 */
package cn.calsaza.uikit;

import static cn.calsaza.uikit.TestSupport.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;



import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.LoadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** How the screens are started and left. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes the oldest started intent off the activity's queue, so each call returns the next one.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void launcherOpensTheBasePageWithLoadActivityAbove() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

        // From the launcher, HomeActivity loads the base URL and also starts a LoadActivity above
        // it that loads the same URL.
        assertEquals(Constant.BASE_URL, loadedUrl(home));
        Intent above = nextStarted(home);
        assertEquals(LoadActivity.class.getName(), above.getComponent().getClassName());
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, above).setup().get();
        assertEquals(Constant.BASE_URL, loadedUrl(load));
    }

    @Test
    public void openHomeLoadsTheUrlAndBackExitsOnTheSecondPress() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.openHome(caller, "http://localhost/shop.html");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(caller)).setup().get();

        assertEquals("http://localhost/shop.html", loadedUrl(home));
        // The first back press only shows the press-again toast, and the second one finishes the
        // activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(context.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void popupPushOpensTheUrlAboveTheBasePage() {
        // Started from the application context, so the intent is read from the application's queue
        // rather than an activity's.
        HomeActivity.openFromPopupPush(context, "http://localhost/order/7");
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        // The pushed URL is not loaded in HomeActivity; it keeps the base page and opens the
        // pushed URL in a LoadActivity above it.
        assertEquals(Constant.BASE_URL, loadedUrl(home));
        Intent above = nextStarted(home);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, above).setup().get();
        assertEquals("http://localhost/order/7", loadedUrl(load));
        load.onBackPressed();
        assertTrue(load.isFinishing());
    }

    @Test
    public void loadActivityClosesOnBackWhenItCanGoBack() {
        // The third argument is true here; with it, a single back press finishes LoadActivity.
        LoadActivity.open(context, "http://localhost/a.html", true);
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();

        assertEquals("http://localhost/a.html", loadedUrl(load));
        load.onBackPressed();
        assertTrue(load.isFinishing());
    }

    @Test
    public void swipeFromTheLeftEdgeClosesLoadActivity() {
        LoadActivity.open(context, "http://localhost/a.html");
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
        View decor = load.getWindow().getDecorView();
        // The move steps are fractions of the decor width; if the width were 320, the moves would
        // reach x = 80 and x = 192.
        int width = decor.getWidth();

        long t = SystemClock.uptimeMillis();
        // The gesture starts at x = 2, right at the left edge, and keeps the same y throughout.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width / 4f, 200, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width * 0.6f, 200, 0));
        // Moving alone does not close the screen; it finishes only when the finger lifts past 0.6
        // of the width.
        assertFalse(load.isFinishing());
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, width * 0.6f, 200, 0));
        assertTrue(load.isFinishing());
    }
}
