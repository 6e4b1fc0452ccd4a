package cn.calsaza.uikit.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.uikit.model.EventOnCheckNewOrder;
import cn.calsaza.uikit.model.OrderInfo;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;

/** Asks the server for the newest takeaway order while the app runs, and posts each new one. */
public class CheckNewOrderService implements Runnable, HNCallback<String, HNError> {

    /**
     * The next poll is scheduled 10 s after each answer, not at fixed times.
     */
    public static final long INTERVAL_MS = 10_000;

    /** The url of the last order posted, so that one order is posted once. */
    public static String lastOrderUrl = "";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void startCheckNewOrder(Context context) {
        // Each call starts its own chain of polls on the main thread.
        handler.post(this);
    }

    @Override
    public void run() {
        new HNClientFactory().getNewestOrder(this);
    }

    @Override
    public void onSuccess(String json) {
        OrderInfo order = JSON.parseObject(json, OrderInfo.class);
        // An order without url, or with the last posted url, is not posted again.
        if (order != null && !TextUtils.isEmpty(order.getUrl()) && !order.getUrl().equals(lastOrderUrl)) {
            lastOrderUrl = order.getUrl();
            EventBus.getDefault().post(new EventOnCheckNewOrder(order));
        }
        handler.postDelayed(this, INTERVAL_MS);
    }

    @Override
    public void onFail(HNError error) {
        // A failure keeps the chain going with the same delay.
        handler.postDelayed(this, INTERVAL_MS);
    }
}
