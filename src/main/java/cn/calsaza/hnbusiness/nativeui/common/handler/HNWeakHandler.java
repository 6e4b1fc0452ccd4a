package cn.calsaza.hnbusiness.nativeui.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A handler that holds its owner weakly and drops messages once the owner is gone. */
public abstract class HNWeakHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public HNWeakHandler(Looper looper, T owner) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    /**
     * Receives a strong reference, valid for this call only.
     */
    protected abstract void handleMessage(T owner, Message msg);
}
