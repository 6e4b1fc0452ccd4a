package cn.calsaza.uikit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.uikit.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the backend stand-in holds a config, the launcher opens
 * HomeActivity, and what the screen shows is printed. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        TestSupport.post(API.APP_CONFIG, "{\"androidIndex\":\"" + API.url("/index.html")
                + "\",\"currentMapType\":\"gaode\",\"currency\":{\"symbol\":\"¥\"}}");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The config is fetched after start, so the wait ends once its index URL has been stored.
        TestSupport.idleUntil(() -> AppInfoUtils.getAppConfigs(context).getAndroidIndex() != null);

        System.out.println("HomeActivity loaded: " + TestSupport.loadedUrl(home));
        System.out.println("config: map " + AppInfoUtils.getAppConfigs(context).getCurrentMapType()
                + ", currency " + AppInfoUtils.getAppConfigs(context).getCurrency().getSymbol());
        System.out.println("visible views:");
        print(home.getWindow().getDecorView(), "  ");
        // Prints null when HomeActivity started nothing.
        System.out.println("opened above: " + org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
    }

    /**
     * Prints one line per visible view, indented by depth, with its class name, its resource id
     * name if it has one and its text if it is a TextView.
     */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no id have a non-positive id, and looking up their entry name would fail, so
        // only positive ids are named.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
