/*
 * Robolectric tests for the location bridge calls, the map-app launches and the permission flows
 * that the page reaches through the BridgeWebView. Each test builds a LoadActivity or HomeActivity
 * and hands a handler name and data to the web view through call(). It then reads the answer back
 * out of the last evaluated JavaScript. Permission prompts are answered by passing results to
 * onRequestPermissionsResult, and dialogs are answered by clicking their positive button. The
 * position comes from the shadow LocationManager's last known GPS fix, and every test ends by
 * settling in-flight requests.
 */
package cn.calsaza.uikit;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.ui.home.HomeActivity;
import cn.calsaza.uikit.ui.home.LoadActivity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** The position, the map apps and the permission screens. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {

    /**
     * Both location permissions together, granted as a pair before the tests that expect a
     * position.
     */
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    /**
     * The Robolectric application; the permission grants, the LocationManager shadow and the
     * stored location and map values all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fully set up LoadActivity (created, started and resumed) whose web view receives the
     * bridge calls.
     */
    private static LoadActivity load() {
        return Robolectric.buildActivity(LoadActivity.class).setup().get();
    }

    /**
     * Returns the callback data string, or null when the handler evaluated no JavaScript, for
     * example when it is still waiting on a permission prompt.
     */
    private static String call(Activity a, String handler, String data) {
        BridgeWebView view = (BridgeWebView) TestSupport.webView(a);
        view.call(handler, data, "cb");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // The answer has the form window.onHNCallback("cb","…"); the 20-character prefix and the
        // last parenthesis are cut off, and the rest is wrapped in brackets as a JSON array of two
        // strings, so element 1 is the data.
        return js == null ? null : JSON.parseArray("[" + js.substring(20, js.length() - 1) + "]").getString(1);
    }

    /**
     * The click only posts the dialog's work, so the main looper is idled to let it run before the
     * test checks what followed.
     */
    private static void agree(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the activity's latest permission request with the given results, which pair by
     * position with the requested permissions, and returns those permissions so the caller can
     * check what was asked.
     */
    private static String[] refuse(Activity a, int... results) {
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        return r.requestedPermissions;
    }

    /**
     * Compares the two strings as parsed JSON objects, so key order and number formatting such as
     * 113.25 against 113.250 do not matter.
     */
    private static void assertPoint(String lngLat, String answer) {
        assertEquals(JSON.parseObject("{point:{" + lngLat + "}}"), JSON.parseObject(answer));
    }

    private void setPosition(double lng, double lat) {
        Location location = new Location(GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        // Passing a longitude of 0 clears the last known fix to null instead of storing (0, 0),
        // which is how a test simulates having no position.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(GPS_PROVIDER, lng == 0 ? null : location);
    }

    /**
     * Waits for answers still in flight so that none of them reaches the next test's activities.
     */
    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void geocoderAnswersTheGrantedPositionAndStoresIt() {
        // Permissions are granted before the activity exists, so getGeocoder finds them held and
        // answers right away without a prompt.
        shadowOf(app).grantPermissions(LOCATION);
        LoadActivity load = load();
        setPosition(113.25, 23.13);
        assertPoint("lng:113.25,lat:23.13", call(load, "getGeocoder", ""));
        // The answered point is also stored, and the stored values read back as 113.25 and 23.13.
        assertEquals("113.25 23.13", LocationUtils.getCurrentLongitude(app) + " " + LocationUtils.getCurrentLatitude(app));
    }

    @Test
    public void geocoderFallsBackToThePositionStoredAtStart() {
        shadowOf(app).grantPermissions(LOCATION);
        // The fix is set before HomeActivity starts, and then cleared on the next lines, so the
        // answer can only come from what was stored at start.
        setPosition(2.35, 48.85);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        setPosition(0, 0);
        assertPoint("lng:2.35,lat:48.85", call(home, "getGeocoder", ""));
    }

    @Test
    public void refusedLocationShowsTheDialogToSettings() {
        LoadActivity load = load();
        // With no permission held, the call opens a prompt rather than answering, so no JavaScript
        // is evaluated.
        assertNull(call(load, "getGeocoder", ""));
        // Fine location granted but coarse denied still counts as a refusal and brings up the hint
        // dialog.
        refuse(load, PERMISSION_GRANTED, PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_hint_location), shadowOf(dialog).getMessage());
        // Takes one started intent off the queue, so the next read returns the one started by
        // agreeing.
        shadowOf(load).getNextStartedActivity();
        agree(dialog);
        Intent settings = shadowOf(load).getNextStartedActivity();
        // Action and data are joined so that one assertion checks both the app details settings
        // action and the package: URI for this app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "package:cn.calsaza.uikit",
                settings.getAction() + settings.getDataString());
    }

    @Test
    public void mapCallsOpenTheStoredMapTypesApp() {
        LoadActivity load = load();
        String point = "{\"lng\":1,\"lat\":2,\"name\":\"S\"}";
        // Each row holds the stored map type, the bridge handler and the expected VIEW URI; an
        // empty map type falls back to a generic geo: URI built from lat 2, lng 1 and name S.
        String[][] cases = {
                {"gaode", "to_map", "androidamap://viewMap?sourceApplication=cn.calsaza.uikit&poiname=S&lat=2&lon=1&dev=0"},
                {"baidu", "skipAppNavi", "baidumap://map/marker?location=2,1&title=S&content=S"},
                {"", "to_map", "geo:2,1?q=2,1(S)"}};
        for (String[] c : cases) {
            LocationUtils.setCurrentMapType(app, c[0]);
            assertEquals("true", call(load, c[1], point));
            Intent intent = shadowOf(load).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + c[2], intent.getAction() + intent.getDataString());
        }
        // With activity checking on, an intent that no installed activity resolves cannot start,
        // so the same call now answers false.
        shadowOf(app).checkActivities(true);
        assertEquals("false", call(load, "to_map", point));
    }

    /**
     * Drives a save from the page and returns the view added to the content root while it runs, or
     * null when none was added.
     */
    private static View saveImage(LoadActivity load) {
        View[] hint = new View[1];
        ((ViewGroup) load.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Keeps only the last child added; the storage test treats it as the permission
                // hint.
                hint[0] = child;
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        call(load, "saveImage", "{\"imageData\":\"a.png\"}");
        ((DialogFragment) load.getSupportFragmentManager().findFragmentByTag("")).requireView().findViewById(R.id.btn_save).performClick();
        // Consent is stored per app, so the privacy dialog appears only until it has once been
        // agreed to.
        if (!AppInfoUtils.isAgreePrivacy(load)) agree(ShadowAlertDialog.getLatestAlertDialog());
        return hint[0];
    }

    @Test
    public void storageIsAskedWithTheHintOnlyWhenNotHeld() {
        LoadActivity load = load();
        View hint = saveImage(load);
        // The save asked for WRITE_EXTERNAL_STORAGE alone; denying it removes the hint and shows
        // the never-ask dialog.
        assertEquals(WRITE_EXTERNAL_STORAGE, refuse(load, PERMISSION_DENIED)[0]);
        assertNull(hint.getParent());
        assertEquals(app.getString(R.string.file_storage_permission_never_ask_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once storage is held, a fresh LoadActivity saves without adding any hint view.
        assertNull(saveImage(load()));
    }
}
