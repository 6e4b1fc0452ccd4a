/*
 * A white vertical panel built in code, with a black title above a dark grey description, for
 * PermissionHelper to lay over the screen.
 */
package cn.calsaza.uikit.ui.permission;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Says, above the system's permission dialog, what a permission is asked for. */
public class PermissionRequestHintView extends LinearLayout {

    public PermissionRequestHintView(Context context, String title, String description) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels, e.g. 48 px at density 3.0; the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        // With one argument, setTextSize is in sp.
        titleView.setTextSize(16);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.DKGRAY);
        addView(titleView);
        addView(descriptionView);
    }
}
