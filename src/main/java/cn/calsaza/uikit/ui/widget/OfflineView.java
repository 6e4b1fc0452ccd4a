package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.calsaza.uikit.R;

/** Stands in for the page when it failed to load; a tap retries. */
public class OfflineView extends TextView {

    /**
     * The two-argument constructor lets layouts inflate it. It sets no click listener; the retry
     * tap comes from outside.
     */
    public OfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.offline_retry);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.rgb(242, 242, 242));
    }
}
