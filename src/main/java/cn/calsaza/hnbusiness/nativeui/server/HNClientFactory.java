/*
 * Each public method picks a url and a parser for the response bytes, then hands both to get. get
 * runs the request on one background thread shared by every instance, so requests run one at a
 * time, in call order. The result, or any exception from the connection, the status check or the
 * parser, is posted to the main looper as onSuccess or onFail. Exactly one callback runs per
 * request.
 */
package cn.calsaza.hnbusiness.nativeui.server;

import android.os.Handler;
import android.os.Looper;

import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/** Asks the backend off the main thread and answers on it. */
public class HNClientFactory {

    /**
     * Static and single-threaded: all requests from all instances wait in one queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void getAppConfigInfo(HNCallback<AppConfigModel, HNError> callback) {
        get(API.url(API.APP_CONFIG), bytes -> JSON.parseObject(text(bytes), AppConfigModel.class), callback);
    }

    /** The newest app version: {"versionCode": n, "url": download address}. */
    public void getNewestVersion(HNCallback<JSONObject, HNError> callback) {
        get(API.url(API.APP_VERSION), bytes -> JSON.parseObject(text(bytes)), callback);
    }

    /** The newest takeaway order, as the server's JSON. */
    public void getNewestOrder(HNCallback<String, HNError> callback) {
        get(API.url(API.NEWEST_ORDER), HNClientFactory::text, callback);
    }

    /**
     * The identity parser hands back the raw bytes, and any url may be given, not only API paths.
     */
    public void download(String url, HNCallback<byte[], HNError> callback) {
        get(url, bytes -> bytes, callback);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private <T> void get(String url, Function<byte[], T> parser, HNCallback<T, HNError> callback) {
        // Bound to the main looper whatever thread calls get, so callbacks always run on the main
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 5000 ms, and the read timeout applies to each blocking read, not
                // to the whole body.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Any status other than 200, including other 2xx codes, goes to onFail. A 404, for
                // example, gives "java.io.IOException: HTTP 404 from " followed by the url.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The parser runs on the worker thread, so a JSON parse failure is caught below
                // and reported through onFail.
                T data = parser.apply(out.toByteArray());
                main.post(() -> callback.onSuccess(data));
            } catch (Exception e) {
                main.post(() -> callback.onFail(new HNError(e.toString())));
            }
        });
    }
}
