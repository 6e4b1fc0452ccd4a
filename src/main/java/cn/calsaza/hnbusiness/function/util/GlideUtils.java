package cn.calsaza.hnbusiness.function.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtils {

    /**
     * Loads a drawable at size x size pixels with the given corners rounded; placeholderResId
     * shows while it loads, -1 for none.
     */
    public static void load(Context context, int resId, int radius, RoundedCornersTransformation.CornerType cornerType,
                            int size, int placeholderResId, ImageView view) {
        // Margin 0; override(size) sets both sides, so 96 gives 96 x 96.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius, 0, cornerType)).override(size);
        // -1 means no placeholder.
        if (placeholderResId != -1) {
            options = options.placeholder(placeholderResId);
        }
        Glide.with(context).load(resId).apply(options).into(view);
    }
}
