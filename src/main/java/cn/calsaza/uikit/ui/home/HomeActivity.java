/*
 * Shows the app's web pages in a bridge WebView and links them to native features such as
 * location, dialling, messaging, QR scanning, image saving and file picking. The launch intent
 * sets isHome. A home launch loads its url here; any other launch loads the base page underneath
 * and opens the target in LoadActivity. Gesture, swipe-edge and page-finished callbacks set and
 * clear canLoadNewPage, and onNewPage uses that flag to choose between opening LoadActivity and
 * just recording the url. Bridge handlers are rebuilt on every onResume, and some of them store a
 * callback or data in fields that later permission or activity-result callbacks use. EventBus
 * events, subscribed between onCreate and onDestroy, drive the new-order notice, reloads and
 * recovery after the network comes back.
 */
package cn.calsaza.uikit.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.hnbusiness.business.API;
import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.actions.base.ActionsCreator;
import cn.calsaza.hnbusiness.business.event.EventOnForcePageReload;
import cn.calsaza.hnbusiness.business.event.EventOnPageRefresh;
import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.business.store.AppStore;
import cn.calsaza.hnbusiness.business.store.WeChatStore;
import cn.calsaza.hnbusiness.function.cookie.CookieUtils;
import cn.calsaza.hnbusiness.function.event.EventOnViewDetail;
import cn.calsaza.hnbusiness.function.listener.StatusListener;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.function.util.CookieRealmHelper;
import cn.calsaza.hnbusiness.function.util.LocationUtils;
import cn.calsaza.hnbusiness.function.util.Logger;
import cn.calsaza.hnbusiness.function.util.MultiLanguageUtils;
import cn.calsaza.hnbusiness.nativeui.common.callback.HNCallback;
import cn.calsaza.hnbusiness.nativeui.common.error.HNError;
import cn.calsaza.hnbusiness.nativeui.server.HNClientFactory;
import cn.calsaza.hnbusiness.uiplatform.headview.CustomHeadView;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebChromeClient;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebView;
import cn.calsaza.hnbusiness.uiplatform.webview.BridgeWebViewClient;
import cn.calsaza.hnbusiness.uiplatform.webview.CallBackFunction;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;
import cn.calsaza.uikit.common.event.EventOnRefreshAfterConnectNetwork;
import cn.calsaza.uikit.common.helper.AlbumUtils;
import cn.calsaza.uikit.location.LocationHelper;
import cn.calsaza.uikit.model.EventOnCheckNewOrder;
import cn.calsaza.uikit.model.EventOnCloseNotice;
import cn.calsaza.uikit.model.LoadUrl;
import cn.calsaza.uikit.model.LocationInfo;
import cn.calsaza.uikit.model.OrderInfo;
import cn.calsaza.uikit.service.CheckNewOrderService;
import cn.calsaza.uikit.ui.permission.PermissionHelper;
import cn.calsaza.uikit.ui.permission.PermissionRequestHintView;
import cn.calsaza.uikit.ui.permission.RequestPermissionListener;
import cn.calsaza.uikit.ui.widget.OfflineView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;

import java.net.URI;
import java.util.Hashtable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;

public class HomeActivity extends BaseActivity {

    /**
     * Used only as a log prefix in onCheckNewOrder.
     */
    private final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Key under which openHome and openFromPopupPush store a LoadUrl parcelable, which initData
     * reads back.
     */
    private static final String EXTRA_LOAD_URL = "cn.calsaza.uikit.ui.loadUrl";

    private BridgeWebView bwvContent = null;
    private XRefreshView refreshView = null;

    private RelativeLayout rootContent = null;

    private Context context;
    /**
     * File-chooser callback kept by onShowFileChooser until onActivityResult answers request 999
     * and clears it.
     */
    public ValueCallback<Uri[]> mUploadMessage = null;
    /**
     * Bridge callback captured by register_qr_scan; onActivityResult passes it the raw scan text.
     */
    private CallBackFunction function = null;

    private ActionsCreator actionsCreator = null;

    /**
     * Holds the pending getGeocoder bridge callback under its name until a location result (or the
     * fallback coordinates) is ready; a newer request overwrites it.
     */
    private Hashtable<String, CallBackFunction> functionMap = new Hashtable<>();
    /**
     * Set by the first onPageError so the offline view is shown only once; cleared on retry, on
     * pull-down refresh and on network reconnect. While it is true, onPageFinished leaves the
     * offline view visible.
     */
    private boolean isShowErrorPage = false;
    /**
     * True only after a fresh touch-down (or a left-edge touch on a non-home screen) with no
     * scroll, fling or long press since. onNewPage reads it to tell a user tap from a page-driven
     * navigation.
     */
    private boolean canLoadNewPage = false;
    /**
     * Swallows every touch on the WebView until load progress passes 20, so no gesture can reach
     * the page before it is usable.
     */
    private boolean isInterceptTouch = true;
    /**
     * Makes shouldOverrideUrlLoading return true only while set. It is set after a page is handed
     * to LoadActivity and on dial and message actions, and cleared on resume, on in-page opens and
     * on retry.
     */
    private boolean isLimitLoadInCurrentPage = false;
    /**
     * True between onResume and onPause; onPageRefresh reloads only while it is set.
     */
    private boolean isPageActivated = true;
    /**
     * Makes the new-order polling service start once, after the first page finishes.
     */
    private boolean isFirstLoad = true;
    /**
     * Page to reload. It starts as the launch target and is replaced by each url that onNewPage
     * does not open in a new screen.
     */
    private String url;
    private String locationPermissionHintModel;
    private String mSendMsgPermissionHintModel;
    private String saveImageToAlbumToastModel;
    private String sendMsgPermissionNeverAskModel;
    private String livePermissionNeverAskModel;
    private String cameraPermissionHintModel;
    private String writeStoragePermissionNeverAskModel;
    private String recordPermissionNeverAskModel;
    private String locationPermissionNeverAskModel;
    private String toastSaveToAlbumModel;
    private PermissionRequestHintView sendMsgPermissionRequestHintView;
    private PermissionRequestHintView livePermissionRequestHintView;
    private PermissionRequestHintView storagePermissionRequestHintView;
    private PermissionRequestHintView recordPermissionRequestHintView;
    private PermissionRequestHintView locatePermissionRequestHintView;
    private OfflineView offlineView;
    /**
     * Number from the last onSendMsg, kept until the CALL_PHONE grant lets
     * requestSendMsgPermission use it.
     */
    private String mPhone = "";
    /**
     * Notice view, created on the first new-order event and set back to null whenever it is
     * dismissed, viewed or closed, so the next order creates a new one.
     */
    private OrderNoticeView orderNoticeView;
    /**
     * True for a normal launch; false for a push launch or one without extras. It decides
     * back-press handling, swipe-back and what initView loads first.
     */
    private boolean isHome;

    /**
     * Runs once CALL_PHONE is granted and messages the number stored by onSendMsg.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void requestSendMsgPermission() {
        CommonUtil.sendMsg(this, mPhone);
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showSendMsgPermissionDenied() {
        PermissionHelper.showPermissionDialog(this, mSendMsgPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void showSendMsgPermissionNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, mSendMsgPermissionHintModel);
    }

    /**
     * Starts a location fix and answers the stored getGeocoder callback with JSON shaped like
     * {"point":{"lng":..,"lat":..}}.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void requestLocationPermission() {

        if (context == null) return;

        LocationHelper helper = new LocationHelper(context);
        helper.startLocate(new HNCallback<LocationInfo, HNError>() {
            @Override
            public void onSuccess(LocationInfo locationInfo) {

                if (context == null) return;

                JSONObject json = new JSONObject();
                JSONObject point = new JSONObject();
                point.put("lng", locationInfo.getLongitude());
                point.put("lat", locationInfo.getLatitude());

                json.put("point", point);

                CallBackFunction function = functionMap.get("getGeocoder");
                if (function != null) {
                    function.onCallBack(json.toJSONString());
                }
            }

            @Override
            public void onFail(HNError error) {
                // On failure it falls back to the coordinates LocationUtils last stored, so the
                // page still gets a reply in the same JSON shape.
                if (context == null) return;
                JSONObject json = new JSONObject();
                JSONObject point = new JSONObject();
                point.put("lng", LocationUtils.getCurrentLongitude(context));
                point.put("lat", LocationUtils.getCurrentLatitude(context));

                json.put("point", point);

                CallBackFunction function = functionMap.get("getGeocoder");
                if (function != null) {
                    function.onCallBack(json.toJSONString());
                }
            }
        });
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showLocationDenied() {
        PermissionHelper.showPermissionDialog(this, locationPermissionHintModel);
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showLocationNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this, locationPermissionHintModel);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void requestWriteStoragePermission() {
        // Hides the storage hint before saving. isSavedBase64 chooses between decoding imageData
        // as base64 and downloading it as a URL.
        PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
        if (isSavedBase64) {
            AlbumUtils.saveBase64Bitmap(context, imageData, saveImageToAlbumToastModel, null);
        } else {
            AlbumUtils.saveOnlineBitmap(context, imageData, saveImageToAlbumToastModel);
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionDenied() {
        PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showWriteStoragePermissionNeverAskAgain() {
        PermissionHelper.showPermissionNeverAskHint(this, writeStoragePermissionNeverAskModel, storagePermissionRequestHintView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the dispatcher so that the matching annotated method above runs.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public static void openHome(Activity activity, String loadUrl) {
        if (activity == null) return;
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extra = new Bundle();
        // The advert flag is false, so initData sets isHome true and this screen loads loadUrl
        // itself.
        LoadUrl url = new LoadUrl(loadUrl, false);
        extra.putParcelable(EXTRA_LOAD_URL, url);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    public static void openFromPopupPush(Context context, String loadUrl) {
        if (context == null) return;
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK is added because the caller's context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extra = new Bundle();
        // The advert flag is true, so isHome is false: this screen loads the base page and opens
        // loadUrl in LoadActivity.
        LoadUrl url = new LoadUrl(loadUrl, true);
        extra.putParcelable(EXTRA_LOAD_URL, url);
        intent.putExtras(extra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData and initView so events have a subscriber once the page starts
        // loading; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        context = this;
        locationPermissionHintModel = getString(R.string.permission_hint_location);
        mSendMsgPermissionHintModel = getString(R.string.permission_hint_send_msg);
        saveImageToAlbumToastModel = getString(R.string.toast_save_to_album);
        sendMsgPermissionNeverAskModel = getString(R.string.send_msg_permission_never_ask_hint);
        livePermissionNeverAskModel = getString(R.string.video_live_permission_never_ask_hint);
        cameraPermissionHintModel = getString(R.string.image_capture_permission_never_ask_hint);
        writeStoragePermissionNeverAskModel = getString(R.string.file_storage_permission_never_ask_hint);
        recordPermissionNeverAskModel = getString(R.string.record_permission_never_ask_hint);
        locationPermissionNeverAskModel = getString(R.string.location_permission_never_ask_hint);
        toastSaveToAlbumModel = getString(R.string.toast_save_to_album);
        setContentView(R.layout.activity_load);
        registerStores();
        // initData must run before initView, which reads url and isHome to choose the first load.
        initData();
        initView();
        refreshText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPageActivated = true;
        isLimitLoadInCurrentPage = false;
        // Rebuilds the bridge handlers on every resume, bound to the WebView that initView
        // created.
        initWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here stops a tap made before pausing from opening a page after
        // returning.
        canLoadNewPage = false;
        isPageActivated = false;
        if (loadingView != null) {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The WebView is torn down and set to null, which turns load() and later refresh events
        // into no-ops.
        if (bwvContent == null) return;
        bwvContent.stopLoading();
        bwvContent.clearCache(true);
        bwvContent.clearHistory();
        bwvContent.removeAllViews();
        bwvContent.destroy();
        bwvContent = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Checks for updates, then fetches remote app config.
        super.checkUpdate();

        HNClientFactory client = new HNClientFactory();
        client.getAppConfigInfo(new HNCallback<AppConfigModel, HNError>() {
            @Override
            public void onSuccess(AppConfigModel model) {

                String androidIndex = model.getAndroidIndex();
                URI uri = URI.create(androidIndex);
                API.HTTP = uri.getScheme() + "://";

                // 设置地图类型
                String mapType = model.getCurrentMapType();
                LocationUtils.setCurrentMapType(getApplicationContext(), mapType);
                AppInfoUtils.updateAppConfigs(getApplicationContext(), model);
            }

            @Override
            public void onFail(HNError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the home screen back calls exit(); any other screen closes normally.
        if (isHome) {
            exit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // With no extras the base URL is loaded and the screen is treated as non-home.
        if (intent == null || intent.getExtras() == null) {
            url = Constant.BASE_URL;
            isHome = false;
            return;
        }

        LoadUrl ld = intent.getExtras().getParcelable(EXTRA_LOAD_URL);
        // A missing LoadUrl counts as home. For example, LoadUrl("", true) gives isHome false and
        // url falls back to BASE_URL.
        isHome = ld == null ? true : !ld.isAdvLoad();
        url = ld == null ? "" : ld.getUrl();
        if (TextUtils.isEmpty(url))
            url = Constant.BASE_URL;
    }

    @Override
    protected void initView() {
        super.initView();

        // Swipe-back is disabled on home; elsewhere it is enabled from the left edge.
        if (isHome) {
            getSwipeBackLayout().setEnableGesture(false);
        } else {
            getSwipeBackLayout().setEnableGesture(true);
            getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }

        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                // A left-edge touch on a non-home screen counts like a tap, so the next onNewPage
                // opens a new screen.
                canLoadNewPage = !isHome;
            }

            @Override
            public void onScrollOverThreshold() {

            }
        });

        // Hint views are built up front; only the storage view is used in the save-image flow
        // shown here.
        sendMsgPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
                getString(R.string.send_msg_request_permission_title),
                getString(R.string.send_msg_request_permission_desc));
        livePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
                getString(R.string.video_live_request_permission_title),
                getString(R.string.video_live_request_permission_desc));
        storagePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
                getString(R.string.file_storage_request_permission_title),
                getString(R.string.file_storage_request_permission_desc));
        recordPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
                getString(R.string.record_request_permission_title),
                getString(R.string.record_request_permission_desc));
        locatePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
                getString(R.string.location_request_permission_title),
                getString(R.string.location_request_permission_desc));

        offlineView = getView(R.id.view_offline);
        // Retry after an error: reset the navigation flags, show the WebView again and reload the
        // stored url.
        offlineView.setOnClickListener((view) -> {
            isShowErrorPage = false;
            isLimitLoadInCurrentPage = false;
            canLoadNewPage = false;
            if (bwvContent != null) {
                bwvContent.setVisibility(View.VISIBLE);
                load(url);
            }
        });

        rootContent = getView(R.id.rl_content);
        refreshView = getView(R.id.refreshLayout);
        bwvContent = getView(R.id.bwv_content);

        mGestureDetector = new GestureDetector(this, new MainGestureDetectorListener());
        // Until isInterceptTouch clears, touches are consumed. After that the detector result,
        // false in every case, is returned, so the WebView still gets each event while the
        // detector updates canLoadNewPage.
        bwvContent.setOnTouchListener((v, event) -> {
            if (isInterceptTouch) {
                return true;
            } else {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        bwvContent.setLinearLayout(refreshView);

        // Loading spinner, 50dp square, centred over the content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.hn_50dp), (int) getResources().getDimension(R.dimen.hn_50dp));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootContent.addView(loadingView, params);

        CustomHeadView headerView = new CustomHeadView(this);
        refreshView.setCustomHeaderView(headerView);
        refreshView.setPullLoadEnable(false);
        refreshView.setMoveFootWhenDisablePullLoadMore(false);
        // Reporting "never at bottom" keeps load-more from ever triggering.
        refreshView.setOnBottomLoadMoreTime(() -> false);
        // Pull-to-refresh starts disabled until the page turns it on through setDragRefresh.
        disableRefresh();
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down reloads the WebView's current URL, not the stored url field, and hides
                // the navigation bar; the other direction shows it.
                if (isPullDown) {
                    canLoadNewPage = false;
                    isShowErrorPage = false;
                    actionsCreator.do_hideNavigationBar();
                    load(bwvContent.getUrl());
                } else {
                    actionsCreator.do_showNavigationBar();
                }
            }
        });
        bwvContent.setWebViewClient(new BridgeWebViewClient(bwvContent) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load cancels any pending tap, and the offline view is hidden unless
                // an error page is showing.
                canLoadNewPage = false;
                if (!isShowErrorPage) offlineView.setVisibility(View.GONE);
                if (isFirstLoad) {
                    isFirstLoad = false;
                    new CheckNewOrderService().startCheckNewOrder(HomeActivity.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true only when the bridge client would override and
                // isLimitLoadInCurrentPage is set; otherwise the WebView handles the URL itself.
                return super.shouldOverrideUrlLoading(view, url) && isLimitLoadInCurrentPage;
            }

            @Override
            public void onNewPage(String url) {
                if (TextUtils.isEmpty(url)) return;
                // For example, a tap fires onDown (flag true), then the link reaches here:
                // LoadActivity opens, the flag is cleared and in-page loads stay limited until the
                // next resume. Without a tap, the url is only recorded as the page to reload.
                if (canLoadNewPage) {
                    isLimitLoadInCurrentPage = true;
                    LoadActivity.open(HomeActivity.this, url);
                    canLoadNewPage = false;
                } else {
                    HomeActivity.this.url = url;
                }
            }

            @Override
            public void onCurrentPageOpen(String url) {
                // A request to open in the current page lifts the limit and loads here.
                isLimitLoadInCurrentPage = false;
                if (bwvContent != null) {
                    load(url);
                }
            }

            @Override
            public void onCallPhone(String action, String url) {
                if (TextUtils.isEmpty(url)) return;
                // Setting the limit before dialling keeps the WebView from also trying to load the
                // tel link.
                isLimitLoadInCurrentPage = true;
                CommonUtil.goToDial(HomeActivity.this, url);
            }

            @Override
            public void onSendMsg(String action, String url) {
                if (TextUtils.isEmpty(url)) return;
                isLimitLoadInCurrentPage = true;
                // The number is stored first, because the permission callback runs later and reads
                // mPhone.
                mPhone = url;
                HomeActivityPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(HomeActivity.this);
            }

            @Override
            public void onPageError(String errorUrl) {
                // Only the first error swaps the WebView for the offline view; later errors do
                // nothing until the flag is cleared.
                if (isShowErrorPage) return;
                isShowErrorPage = true;
                if (bwvContent != null) {
                    bwvContent.setVisibility(View.GONE);
                }
                if (offlineView != null) {
                    offlineView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Downloads are handed to an external app; if none can handle the URL, the URL is shown in
        // a toast.
        bwvContent.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonUtil.toast(this, url);
            }
        });

        bwvContent.setWebChromeClient(new BridgeWebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                this.openFileChooser(filePathCallback);
                return true;
            }

            private void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
                mUploadMessage = uploadMsg;
                // Request code 999 must match the check in onActivityResult.
                CommonUtil.openFunction(HomeActivity.this, 999);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress thresholds: above 20 touches reach the page; above 70 the load is
                // treated as done (refresh stopped, loaded flag set, spinner hidden). At 50, for
                // example, touch works but the spinner stays.
                if (newProgress > 20) {
                    isInterceptTouch = false;
                }
                if (newProgress > 70) {
                    refreshView.stopRefresh();
                    appInfo.isLoadFinish = true;
                    hideLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Cookies are synced for the target url before the first load.
        CookieUtils.syncCookie(getApplicationContext(), url);
        if (isHome) {
            load(url);
        } else {
            // On a non-home screen the base page loads underneath while the target opens in
            // LoadActivity.
            load(Constant.BASE_URL);
            LoadActivity.open(this, url);
        }
    }

    private void load(String url) {
        // Does nothing after onDestroy has released the WebView.
        if (bwvContent == null) return;
        bwvContent.loadUrl(url);
    }

    private void refreshText() {
        if (MultiLanguageUtils.getMultiTextConfig(context) == null) return;

    }

    private void initWebView() {
        // Status callbacks are not used here.
        StatusListener listener = new StatusListener() {
            @Override
            public void start() {
            }

            @Override
            public void end() {
            }
        };
        // A new ActionsCreator is built on each call, bound to the current WebView and the WeChat
        // app ID and secret from HNInitial.
        actionsCreator = new ActionsCreator(this, bwvContent, listener).withWechatAppID(HNInitial.getSingleton().getWxAppID()).withWechatSecret(HNInitial.getSingleton().getWxAppSecret());
        actionsCreator.init_location();
        actionsCreator.register_getAppInfo();
        actionsCreator.register_getPushStatus();
        actionsCreator.register_setPushStatus();
        actionsCreator.register_getCacheSize();
        actionsCreator.register_clearCache();
        actionsCreator.register_appLogout();
        actionsCreator.register_appLoginFinish();
        actionsCreator.register_to_map();
        actionsCreator.register_qr_scan(data -> {
            // Stores the callback so onActivityResult can return the scan text.
            function = data;
        });
        actionsCreator.register_setDragRefresh(data -> {
            // Only the exact value "on" enables pull-down; any other value disables it.
            if (data.equals("on")) { //启动下拉
                enableRefresh();
            } else { //关闭下拉
                disableRefresh();
            }

        });
        actionsCreator.register_getGeocoder((data) -> {
            // The callback is stored before the permission check because requestLocationPermission
            // answers it later, possibly after a permission dialog.
            functionMap.put("getGeocoder", data);
            HomeActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(this);
        });
        actionsCreator.register_changeLanguage();
        actionsCreator.register_back(data -> onBackPressed());
        actionsCreator.register_pageReload();
        actionsCreator.register_pageClose();
        actionsCreator.register_skipAppNavi();
        actionsCreator.register_redirectWXMiniProgram();
        actionsCreator.register_saveImage((data) -> {
            // A null payload becomes empty and nothing is shown.
            imageData = data == null ? "" : data.getImageData();
            if (TextUtils.isEmpty(imageData)) return;
            showSaveImage(false, imageData);
        });
    }

    private void showSaveImage(boolean isBase64, String imageData) {
        SaveAlbumDialogFragment fragment = SaveAlbumDialogFragment.newInstance(getApplicationContext(), 1, imageData);
        // When save is clicked the listener's data replaces imageData. If the privacy policy has
        // not been accepted it is shown first, and the save continues only through its callback.
        fragment.setOnClickSaveListener(data -> {
            this.isSavedBase64 = isBase64;
            this.imageData = data;
            if (AppInfoUtils.isAgreePrivacy(getApplicationContext())) {
                requestSaveImage();
            } else {
                showPrivacyPolicy(this::requestSaveImage);
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().add(fragment, "").commitAllowingStateLoss();
    }

    private String imageData;
    private boolean isSavedBase64;
    private void requestSaveImage() {
        // On denial the storage hint is shown before the dispatcher asks the system; either way
        // requestWriteStoragePermission does the save once access is granted.
        PermissionHelper.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new RequestPermissionListener() {
                    @Override
                    public void onPermissionDenied() {
                        PermissionHelper.showRequestPermission(HomeActivity.this, storagePermissionRequestHintView);
                        HomeActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(HomeActivity.this);
                    }

                    @Override
                    public void onPermissionAgree() {
                        HomeActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(HomeActivity.this);
                    }
                });
    }

    @Override
    public void registerStores() {
        super.registerStore("store_app_config", new AppStore());
        super.registerStore("store_wechat", new WeChatStore());
    }

    /**
     * onDown arms canLoadNewPage, and scroll, fling or long press disarm it, so only a plain tap
     * followed by navigation opens LoadActivity. Each method returns false so the WebView keeps
     * handling the gesture.
     */
    private class MainGestureDetectorListener implements GestureDetector.OnGestureListener {

        public boolean onDown(MotionEvent event) {
            canLoadNewPage = true;
            return false;
        }


        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            canLoadNewPage = false;
            return false;
        }

        public void onLongPress(MotionEvent e) {
            canLoadNewPage = false;
        }

        public void onShowPress(MotionEvent e) {
        }


        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            canLoadNewPage = false;
            return false;
        }
    }

    private GestureDetector mGestureDetector;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the file chooser, a picked URI is returned as a one-element array; a cancel or empty
        // result returns null. The callback is cleared in both cases so the next chooser can store
        // a new one.
        if (requestCode == 999) {
            if (mUploadMessage != null) {
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    mUploadMessage.onReceiveValue(new Uri[]{uri});
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        } else if (requestCode == ActionsCreator.REQUEST_QR_SCAN && data != null) {
            if (data.getExtras() == null) return;
            final String result = data.getStringExtra("result");
            // Scan results with "http" that point at the app's host load here, other links open
            // externally, and text without "http" is shown in a toast. The stored bridge callback
            // then gets the raw text.
            if (result.contains("http")) {
                if (isAppPage(result)) {
                    load(result);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
                    } catch (ActivityNotFoundException e) {
                        CommonUtil.toast(this, result);
                    }
                }
            } else {
                CommonUtil.toast(this, result);
            }

            if (function != null) {
                Logger.i("scan result : " + result);
                function.onCallBack(result);
            }
        }
    }

    private boolean isAppPage(String pageUrl) {
        String baseHost = Uri.parse(Constant.BASE_URL).getHost();
        Uri page = Uri.parse(pageUrl);
        String scheme = page.getScheme();
        return baseHost != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && baseHost.equalsIgnoreCase(page.getHost());
    }

    private void enableRefresh() {
        refreshView.setPullRefreshEnable(true);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Pull-down can start only when the WebView is scrolled to the very top.
        refreshView.setOnTopRefreshTime(() -> {
            return bwvContent.getScrollY() == 0;
        });
    }

    private void disableRefresh() {
        refreshView.setPullRefreshEnable(false);
        refreshView.setMoveHeadWhenDisablePullRefresh(false);
        // Never reporting "at top" blocks pull-down even if the view is dragged.
        refreshView.setOnTopRefreshTime(() -> false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckNewOrder(EventOnCheckNewOrder order) {

        // Orders are ignored while the stored url is a login page.
        if (url.contains("login.html")) return;

        OrderInfo orderInfo = order.getOrderInfo();
        String orderUrl = orderInfo.getUrl();
        Logger.i(TAG + ", 收到新外卖订单，url:" + orderUrl);
        // The first order creates a full-width notice pinned to the bottom; later orders update
        // the same view. The dismiss listener is reset on every event and drops the reference.
        if (orderNoticeView == null) {
            orderNoticeView = new OrderNoticeView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootContent.addView(orderNoticeView, params);
            orderNoticeView.show(order.getOrderInfo());
        } else {
            orderNoticeView.refresh(order.getOrderInfo());
        }
        orderNoticeView.setOnOrderDismissListener(() -> {
            orderNoticeView = null;
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewDetail(EventOnViewDetail view) {
        if (orderNoticeView != null) {
            orderNoticeView.hide();
            orderNoticeView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseNotice(EventOnCloseNotice notice) {
        if (orderNoticeView != null) {
            orderNoticeView.hide();
            orderNoticeView = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageReload(EventOnForcePageReload reload) {
        // A language switch syncs only the language cookie; otherwise all cookies for url are
        // synced. Both cases then reload url.
        if (!reload.isSwitchLang()) {
            CookieUtils.syncCookie(getApplicationContext(), url);
        } else {
            String language = CookieRealmHelper.getAppLanguage(getApplicationContext());
            CookieUtils.syncCookieLanguage(getApplicationContext(), language);
        }
        load(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageRefresh(EventOnPageRefresh refresh) {
        // Refreshes only a resumed screen that still has its WebView.
        if (isPageActivated && bwvContent != null) {
            load(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAfterConnectNetwork(EventOnRefreshAfterConnectNetwork refresh) {
        // Resets the error and navigation flags, reloads url and swaps the offline view back to
        // the WebView.
        isShowErrorPage = false;
        isLimitLoadInCurrentPage = false;
        canLoadNewPage = false;
        load(url);
        if (offlineView != null) offlineView.setVisibility(View.GONE);
        if (bwvContent != null) bwvContent.setVisibility(View.VISIBLE);
    }
}
