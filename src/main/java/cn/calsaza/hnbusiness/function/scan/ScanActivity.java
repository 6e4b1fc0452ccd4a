/*
 * Has no layout of its own. onCreate starts the camera app at once, and the single
 * onActivityResult turns whatever comes back into this activity's result, then finishes.
 * ACTION_IMAGE_CAPTURE is started without an output uri, so the camera returns only a small bitmap
 * in the "data" extra, and that bitmap is what gets decoded. The caller reads the text under
 * EXTRA_RESULT, or gets RESULT_CANCELED with a toast.
 */
package cn.calsaza.hnbusiness.function.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.calsaza.hnbusiness.R;
import cn.calsaza.hnbusiness.function.util.CommonUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The QR scanner: the camera app takes the picture, ZXing reads the code in it, and the text goes
 * back as the "result" extra.
 */
public class ScanActivity extends Activity {

    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } catch (ActivityNotFoundException e) {
            // With no camera app, this takes the same path as a cancelled capture: a toast and
            // RESULT_CANCELED.
            onActivityResult(1, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
        String result = bitmap == null ? null : decode(bitmap);
        // null covers a cancelled capture, a missing picture and a picture with no readable QR
        // code alike.
        if (result == null) {
            CommonUtil.toast(this, getString(R.string.scan_no_code));
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // QRCodeReader reads QR codes only, not other barcode formats. Not finding or failing
            // to read a code raises ReaderException, which becomes null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
