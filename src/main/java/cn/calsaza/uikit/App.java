/*
 * Initializes the business layer when the process starts and watches the default network. After a
 * loss, the next time a network becomes available it posts a refresh event on the EventBus for the
 * screens.
 */
package cn.calsaza.uikit;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.uikit.common.event.EventOnRefreshAfterConnectNetwork;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {

    /**
     * Set on a loss and cleared when the refresh is posted, so an onAvailable with no earlier loss
     * posts nothing.
     */
    private boolean isNetworkLost = false;

    @Override
    public void onCreate() {
        super.onCreate();
        HNInitial.getSingleton().init(this);
        // The screens reload their page when the network comes back after a loss.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                isNetworkLost = true;
            }

            @Override
            public void onAvailable(Network network) {
                if (!isNetworkLost) return;
                isNetworkLost = false;
                EventBus.getDefault().post(new EventOnRefreshAfterConnectNetwork());
            }
        });
    }
}
