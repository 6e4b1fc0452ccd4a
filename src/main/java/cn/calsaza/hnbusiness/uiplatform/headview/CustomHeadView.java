/*
 * A text-only pull-to-refresh header. XRefreshView calls onState on each state change and the text
 * is chosen from that state; the constructor sets the normal-state text up front.
 */
package cn.calsaza.hnbusiness.uiplatform.headview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.calsaza.hnbusiness.R;

import com.andview.refreshview.XRefreshView;

/** The pull-to-refresh header: says what letting go will do. */
public class CustomHeadView extends TextView implements XRefreshView.HeaderCallBack {

    public CustomHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        onState(XRefreshView.STATE_NORMAL);
    }

    @Override
    public void onState(int state) {
        // Any state other than ready or refreshing, including normal, shows the pull prompt.
        setText(state == XRefreshView.STATE_READY ? R.string.release_to_refresh
                : state == XRefreshView.STATE_REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
    }
}
