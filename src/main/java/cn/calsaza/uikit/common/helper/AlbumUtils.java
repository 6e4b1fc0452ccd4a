/*
 * Writes image bytes to a timestamped file in the public Pictures directory, asks the media
 * scanner to index it and shows the given toast. The bytes are either downloaded from a url or
 * decoded from base64. Both public entry points end in save, which returns the file path, or null
 * when writing failed.
 */
package cn.calsaza.uikit.common.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves images into the public Pictures folder, where the album finds them. */
public class AlbumUtils {

    public static void saveOnlineBitmap(Context context, String url, String toast) {
        new HNClientFactory().download(url, new HNCallback<byte[], HNError>() {
            @Override
            public void onSuccess(byte[] image) {
                // The download path gives its caller no result; success shows only the toast.
                save(context, image, toast);
            }

            @Override
            public void onFail(HNError error) {
                Logger.i("image not downloaded: " + error.getMessage());
            }
        });
    }

    /** data is base64, with or without a "data:image/...;base64," prefix. */
    public static void saveBase64Bitmap(Context context, String data, String toast, HNCallback<String, HNError> callback) {
        // indexOf returns -1 when there is no comma, so substring starts at 0 and the whole string
        // is decoded.
        String path = save(context, Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT), toast);
        if (callback == null) return;
        if (path == null) {
            callback.onFail(new HNError("image not saved"));
        } else {
            callback.onSuccess(path);
        }
    }

    private static String save(Context context, byte[] image, String toast) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A first byte of 0x89, the first byte of the PNG signature, gives a .png name; anything
        // else, empty data included, gets .jpg.
        boolean isPng = image.length > 0 && image[0] == (byte) 0x89;
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + (isPng ? ".png" : ".jpg"));
        try {
            // The result of mkdirs is not checked; a missing directory surfaces as the IOException
            // from opening the stream.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
        } catch (IOException e) {
            Logger.i("image not saved: " + e);
            return null;
        }
        // The scan runs only after the stream is closed, so the album sees the complete file.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        CommonUtil.toast(context, toast);
        return file.getPath();
    }
}
