package cn.calsaza.uikit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;
import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, posting to it, and waiting for answers. */
public final class TestSupport {

    private static BackendServer server;

    /** Starts the backend stand-in once for the whole run. */
    public static void startServer() throws Exception {
        // The server is static, so it starts once per JVM and is shared by every test class.
        if (server == null) server = BackendServer.start();
    }

    public static void post(String path, String body) throws Exception {
        post(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void post(String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.url(path)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        if (connection.getResponseCode() != 204) throw new AssertionError("post " + path);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the five seconds; each round idles the looper so callbacks
        // posted from other threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, since the loop also ends when the rounds run out.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Waits till the requests in flight have answered, so that no answer lands in the next test. */
    public static void settle() throws InterruptedException {
        boolean[] done = {false};
        // A failure counts as an answer too, since only the round trip is awaited.
        new HNClientFactory().download(API.url("/settle"), new HNCallback<byte[], HNError>() {
            @Override
            public void onSuccess(byte[] data) {
                done[0] = true;
            }

            @Override
            public void onFail(HNError error) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.bwv_content);
    }

    public static String loadedUrl(Activity activity) {
        // Null when the WebView has loaded nothing.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
