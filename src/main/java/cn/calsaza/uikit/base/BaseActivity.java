package cn.calsaza.uikit.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cn.calsaza.hnbusiness.business.actions.base.Dispatcher;
import cn.calsaza.hnbusiness.business.model.AppInfo;
import cn.calsaza.hnbusiness.business.store.Store;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.uikit.R;

import com.alibaba.fastjson.JSONObject;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** The screens' base: swipe-back, the loading spinner, the stores, the update check and exit. */
public abstract class BaseActivity extends FragmentActivity {

    private static final long EXIT_INTERVAL_MS = 2000;

    /** The loading spinner; the screen places it and hides it once the page has loaded. */
    protected ProgressBar loadingView;
    protected final AppInfo appInfo = AppInfo.INSTANCE;
    private SwipeBackLayout swipeBackLayout;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are made here, so hideLoading and getSwipeBackLayout need onCreate to have run.
        swipeBackLayout = new SwipeBackLayout(this);
        loadingView = new ProgressBar(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass has set its content view in onCreate, which the swipe layout
        // wraps.
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every store this screen registered.
        Dispatcher.unregister(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /** Reads what the screen was opened with. */
    protected void initData() {
    }

    /** Finds and sets up the screen's views. */
    protected void initView() {
    }

    /** Registers the stores that answer this screen's page calls. */
    public abstract void registerStores();

    protected void registerStore(String name, Store store) {
        Dispatcher.register(this, name, store);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    /** The first back asks for a second; a second within two seconds closes the screen. */
    protected void exit() {
        long now = System.currentTimeMillis();
        // Presses at 0 and 1500 ms close the screen; at 0 and 2500 ms the second press only toasts
        // again and restarts the wait.
        if (now - lastBackPressTime < EXIT_INTERVAL_MS) {
            finish();
        } else {
            lastBackPressTime = now;
            CommonUtil.toast(this, getString(R.string.press_again_to_exit));
        }
    }

    /** Offers the download when the server has a version newer than this one. */
    protected void checkUpdate() {
        // A failed check shows nothing.
        new HNClientFactory().getNewestVersion(new HNCallback<JSONObject, HNError>() {
            @Override
            public void onSuccess(JSONObject version) {
                // An equal or lower server versionCode shows no dialog.
                if (version.getIntValue("versionCode") <= AppInfoUtils.getPackageInfo(BaseActivity.this).versionCode) return;
                new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(R.string.new_version)
                        .setPositiveButton(R.string.update, (dialog, which) ->
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("url")))))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            @Override
            public void onFail(HNError error) {
            }
        });
    }

    /** Asks for privacy consent; on agreeing it is stored and the callback runs. */
    protected void showPrivacyPolicy(Runnable callback) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.privacy_policy)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    // Consent is stored before the callback runs; cancel stores nothing and skips
                    // the callback.
                    AppInfoUtils.setAgreePrivacy(this);
                    callback.run();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
