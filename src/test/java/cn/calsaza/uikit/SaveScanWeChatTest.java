package cn.calsaza.uikit;

import static cn.calsaza.uikit.TestSupport.idleUntil;
import static cn.calsaza.uikit.TestSupport.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.function.scan.ScanActivity;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.uikit.ui.home.HomeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** QR scan, save image, WeChat mini program. */
@RunWith(RobolectricTestRunner.class)
public class SaveScanWeChatTest {

    /**
     * A fresh HomeActivity and its BridgeWebView for each test, built in setUp.
     */
    private HomeActivity home;
    private BridgeWebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("x", 1)).setup().get();
        webView = (BridgeWebView) TestSupport.webView(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void pageCalls(String handler, String data) {
        webView.call(handler, data, "cb");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String answer() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private File[] pictures() {
        // listFiles returns null when the directory does not exist yet, and that case is treated
        // as no pictures.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    private void saveFromPage() throws Exception {
        TestSupport.post("/files/photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        pageCalls("saveImage", "{\"imageData\":\"" + API.url("/files/photo.png") + "\"}");
        // The save dialog is expected to be the only fragment, so it is taken from index 0.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().getFragments().get(0);
        dialog.requireView().findViewById(R.id.btn_save).performClick();
        // The save runs on other threads, so callers poll with idleUntil instead of checking right
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void settle() throws InterruptedException {
        TestSupport.settle();
    }

    @Test
    public void saveImageWritesThePictureOnceConsentIsGiven() throws Exception {
        // Stores consent first, so the click goes straight to saving without the privacy dialog.
        AppInfoUtils.setAgreePrivacy(home);
        saveFromPage();

        // The write finishes off the main thread, so the count is polled until one file is
        // present.
        idleUntil(() -> pictures().length == 1);
        assertTrue(pictures()[0].getName().endsWith(".png"));
        assertEquals(home.getString(R.string.toast_save_to_album), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageAsksForConsentTheFirstTime() throws Exception {
        saveFromPage();
        // Nothing is written while the privacy dialog is still waiting for an answer.
        assertEquals(0, pictures().length);

        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing both stores consent and continues the save that was waiting for it.
        assertTrue(AppInfoUtils.isAgreePrivacy(home));
        idleUntil(() -> pictures().length == 1);
    }

    @Test
    public void saveImageWithoutDataOpensNothing() {
        // Both an empty imageData and empty call data are rejected before any dialog fragment is
        // added.
        pageCalls("saveImage", "{\"imageData\":\"\"}");
        pageCalls("saveImage", "");
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Replays the scan chain: the page asks for qr_scan, HomeActivity starts ScanActivity for a
     * result, ScanActivity starts the camera for a result, the picture comes back as the camera's
     * result, and the scanner's own result is then handed back to HomeActivity.
     */
    private Activity scan(Intent picture) {
        pageCalls("qr_scan", "");
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, picture);
        shadowOf(home).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    @Test
    public void scannedAppPageIsLoadedAndAnswered() throws Exception {
        String url = API.url("/order/9.html");
        // Encodes the app URL as a 200 by 200 QR matrix so that the scanner has something real to
        // decode.
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are stored row by row, so index i maps to x = i % 200 and y = i / 200; for
            // example i = 201 is (1, 1).
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        Activity scanner = scan(new Intent().putExtra("data", Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888)));

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // A scanned app URL is loaded into HomeActivity's web view, and the page also gets an
        // answer that contains it.
        assertEquals(url, loadedUrl(home));
        assertTrue(answer().contains(url));
    }

    @Test
    public void undecodablePictureIsCancelledWithAToast() {
        // A new ARGB bitmap is fully transparent, so it holds no code to decode.
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Activity scanner = scan(new Intent().putExtra("data", blank));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(shadowOf(scanner).getResultIntent());
        assertEquals(home.getString(R.string.scan_no_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramRequestAnswersWhetherItWasSent() {
        pageCalls("redirectWXMiniProgram", "{\"userName\":\"gh_shop\",\"path\":\"pages/index\"}");
        // The answer is checked as the exact JavaScript string, with the callback id cb and data
        // reporting sent as false.
        assertEquals("window.onHNCallback(\"cb\",\"{\\\"sent\\\":false}\")", answer());
    }
}
