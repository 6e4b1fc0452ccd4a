/*
 * Hosts a bridged WebView that loads the URL passed in through the intent, falling back to
 * Constant.BASE_URL, and decides whether each navigation opens a new LoadActivity or stays in this
 * one. Touch gestures arm or clear canLoadNewPage, and the web view client's onNewPage reads that
 * flag to either start another screen or just record the URL. Bridge actions registered on
 * ActionsCreator in onResume let page scripts ask for location, QR scans, image saving,
 * pull-to-refresh and back navigation; their callbacks are kept in fields and answered later from
 * permission results or onActivityResult. EventBus events, registered in onCreate and unregistered
 * in onDestroy, reload the page, show or hide a new-order notice, or recover from the offline view
 * shown by onPageError.
 */
package cn.calsaza.uikit.ui.home;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.calsaza.hnbusiness.HNInitial;
import cn.calsaza.hnbusiness.business.Constant;
import cn.calsaza.hnbusiness.business.actions.base.ActionsCreator;
import cn.calsaza.hnbusiness.business.event.EventOnForcePageReload;
import cn.calsaza.hnbusiness.business.event.EventOnPageRefresh;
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
import cn.calsaza.hnbusiness.nativeui.common.handler.HNWeakHandler;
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
import cn.calsaza.uikit.ui.permission.PermissionHelper;
import cn.calsaza.uikit.ui.permission.PermissionRequestHintView;
import cn.calsaza.uikit.ui.permission.RequestPermissionListener;
import cn.calsaza.uikit.ui.widget.OfflineView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;

import java.util.Hashtable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;

public class LoadActivity extends BaseActivity {

	/**
	 * Used as the log prefix in onCheckNewOrder.
	 */
	private final String TAG = LoadActivity.class.getSimpleName();

	private BridgeWebView			bwvContent				= null;
	private XRefreshView			refreshView				= null;
	private OrderNoticeView			orderNoticeView			= null;					//外卖新订单通知提示
	private RelativeLayout			rootContent				= null;
	/**
	 * Pending file-chooser callback from the WebView; answered and cleared in onActivityResult for
	 * request code 999.
	 */
	public ValueCallback<Uri[]>		mUploadMessage			= null;
	/**
	 * Callback handed over by the QR-scan bridge action; it receives the raw scan text in
	 * onActivityResult.
	 */
	private CallBackFunction		function				= null;
	private ActionsCreator			actionsCreator			= null;
	/**
	 * Bridge callbacks keyed by action name; only "getGeocoder" is stored, and a newer request
	 * replaces the older callback.
	 */
	private Hashtable<String, CallBackFunction> functionMap = new Hashtable<>();
	private LoadHandler				handler					= null;
	private GestureDetector 		mGestureDetector;
	private Context					context;
	private PermissionRequestHintView sendMsgPermissionRequestHintView;			//发送短信权限的提示
	private PermissionRequestHintView livePermissionRequestHintView;				//个播申请权限的提示
	private PermissionRequestHintView storagePermissionRequestHintView;		//保存图片申请权限的提示
	private PermissionRequestHintView recordPermissionRequestHintView;			//录制视频申请权限的提示
	private PermissionRequestHintView locatePermissionRequestHintView;			//定位申请权限的提示
	private String					locationPermissionHintModel;				//位置权限已被禁用的提示
	private String					mSendMsgPermissionHintModel;								//发送短信权限已被禁用的提示
	private String 					saveImageToAlbumToastModel;						//保存图片到相册的提示框
	private String					imageData;														//要保存的图片数据
	private String					sendMsgPermissionNeverAskModel;	//发送短信权限被永久拒绝的提示
	private String					livePermissionNeverAskModel;			//直播申请权限被永久拒绝的提示
	private String 					writeStoragePermissionNeverAskModel;	//存储权限被永久拒绝的提示
	private String					recordPermissionNeverAskModel;			//录制视频申请权限被永久拒绝的提示
	private String					locationPermissionNeverAskModel;		//定位权限被永久拒绝的提示
	private String					cameraPermissionHintModel;			//相机权限被永久拒绝的提示
	private String					toastSaveToAlbumModel;
	/**
	 * Set in initData: true when the intent carries no LoadUrl or its isAdvLoad() is false. With
	 * no extras at all it is false.
	 */
	private boolean					isHome;																		//是否是刚开启的第一个页面
	private boolean					canBack;																	//为true时返回键直接关闭当前页面
	private boolean 				isSavedBase64;													//要保存的图片是否是base64图片
	/**
	 * Armed by a touch-down in MainGestureDetectorListener and cleared by scroll, fling, long
	 * press, onPause and page finish; onNewPage opens a new screen only while it is true.
	 */
	private boolean 				canLoadNewPage = false;
	/**
	 * Cleared once load progress passes 20, so touches on a half-loaded page are swallowed.
	 */
	private boolean					isInterceptTouch = true;												//拦截点击事件
	/**
	 * ANDed with the base client's answer in shouldOverrideUrlLoading, so the WebView only cancels
	 * a navigation while this is true.
	 */
	private boolean					isLimitLoadInCurrentPage = false;
	/**
	 * Gates onPageRefresh so a paused screen ignores refresh events.
	 */
	private boolean					isPageActivated = true;													//当前webview是否已经激活
	/**
	 * Reload target for the offline view, reconnect and refresh events; onNewPage overwrites it
	 * when it does not open a new screen.
	 */
	private String					url;																			//当前访问的网址
	/**
	 * Number taken from onSendMsg and used once SEND_SMS is granted.
	 */
	private String     				mPhone = "";

	/**
	 * Intent extra keys read back in initData.
	 */
	private final static String 	EXTRA_LOAD_URL			= "LoadActivity.loadUrl";
	private final static String		EXTRA_CAN_BACK			= "LoadActivity.canBack";

	/**
	 * Runs through the PermissionsDispatcher helper only after SEND_SMS is granted, texting the
	 * number stored in mPhone.
	 */
	@NeedsPermission(Manifest.permission.SEND_SMS)
	void requestSendMsgPermission() {
		CommonUtil.sendMsg(this, mPhone);
	}

	/**
	 * Denial and never-ask-again both show the same send-SMS hint.
	 */
	@OnPermissionDenied(Manifest.permission.SEND_SMS)
	void showSendMsgPermissionDenied() {
		PermissionHelper.showPermissionDialog(this, mSendMsgPermissionHintModel);
	}

	@OnNeverAskAgain(Manifest.permission.SEND_SMS)
	void showSendMsgPermissionNeverAskAgain() {
		PermissionHelper.showPermissionDialog(this, mSendMsgPermissionHintModel);
	}

	/**
	 * Answers the stored "getGeocoder" bridge callback with {"point":{"lng":..,"lat":..}}; on
	 * failure it sends the coordinates LocationUtils currently holds instead, so the page gets a
	 * reply either way.
	 */
	@NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
	void requestLocationPermission() {
		// context is only assigned in onCreate.
		if(context == null) {
			return;
		}
		LocationHelper locationHelper = new LocationHelper(context);
		locationHelper.startLocate(new HNCallback<LocationInfo, HNError>() {

			@Override
			public void onFail(HNError pErr) {
				if(context == null) {
					return;
				}
				JSONObject point = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("lng", LocationUtils.getCurrentLongitude(context));
				data.put("lat", LocationUtils.getCurrentLatitude(context));
				point.put("point", data);
				CallBackFunction function = functionMap.get("getGeocoder");
				if(function != null) {
					function.onCallBack(point.toJSONString());
				}
			}

			@Override
			public void onSuccess(LocationInfo pData) {
				if(context == null) {
					return;
				}
				JSONObject point = new JSONObject();
				JSONObject data = new JSONObject();
				data.put("lng", pData.getLongitude());
				data.put("lat", pData.getLatitude());
				point.put("point", data);
				CallBackFunction function = functionMap.get("getGeocoder");
				if(function != null) {
					function.onCallBack(point.toJSONString());
				}
			}

		});
	}

	@OnPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
	void showLocationDenied() {
		PermissionHelper.showPermissionDialog(this, locationPermissionHintModel);
	}

	@OnNeverAskAgain(Manifest.permission.ACCESS_COARSE_LOCATION)
	void showLocationNeverAskAgain() {
		PermissionHelper.showPermissionDialog(this, locationPermissionHintModel);
	}

	/**
	 * Set by onPageError so repeated errors do nothing and onPageFinished leaves the offline view
	 * showing; cleared before every retry.
	 */
	private boolean isShowErrorPage = false;

	/**
	 * The hint view is dismissed first; isSavedBase64 picks between decoding imageData as base64
	 * and downloading it as a URL.
	 */
	@NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void requestWriteStoragePermission() {
		PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
		if(isSavedBase64) {
			AlbumUtils.saveBase64Bitmap(context, imageData, saveImageToAlbumToastModel, null);
		} else {
			AlbumUtils.saveOnlineBitmap(context, imageData, saveImageToAlbumToastModel);
		}
	}

	@OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showWriteStoragePermissionDenied() {
		PermissionHelper.dismissRequestPermission(storagePermissionRequestHintView);
	}

	/**
	 * On never-ask-again the storage hint view is reused to tell the user to enable the permission
	 * elsewhere.
	 */
	@OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void showWriteStoragePermissionNeverAskAgain() {
		PermissionHelper.showPermissionNeverAskHint(this, writeStoragePermissionNeverAskModel, storagePermissionRequestHintView);
	}

	/**
	 * Forwarding to the dispatcher is what makes the annotated permission methods above run.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LoadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	static class LoadHandler extends HNWeakHandler<LoadActivity> {

		public LoadHandler(Looper looper, LoadActivity loadActivity) {
			super(looper, loadActivity);
		}

		@Override
		protected void handleMessage(LoadActivity loadActivity, Message msg) {

		}
	}

	/**
	 * 在新的页面中打开地址
	 *
	 * @param context   上下文
	 * @param url       地址
	 */
	public static void open(Context context, String url) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent(context, LoadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, true));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 在新的页面中打开地址
	 * @param context   上下文
	 * @param url       地址
	 * @param canBack   为true时返回键直接关闭该页面
	 */
	public static void open(Context context, String url, boolean canBack) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, LoadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_LOAD_URL, new LoadUrl(url, true));
		bundle.putBoolean(EXTRA_CAN_BACK, canBack);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册Eventbus
		EventBus.getDefault().register(this);

		context = this;
		handler = new LoadHandler(Looper.myLooper(), this);
		locationPermissionHintModel = getString(R.string.permission_hint_location);
		mSendMsgPermissionHintModel = getString(R.string.permission_hint_send_msg);
		saveImageToAlbumToastModel = getString(R.string.toast_save_to_album);
		sendMsgPermissionNeverAskModel = getString(R.string.send_msg_permission_never_ask_hint);
		livePermissionNeverAskModel = getString(R.string.video_live_permission_never_ask_hint);
		cameraPermissionHintModel   = getString(R.string.image_capture_permission_never_ask_hint);
		writeStoragePermissionNeverAskModel = getString(R.string.file_storage_permission_never_ask_hint);
		recordPermissionNeverAskModel = getString(R.string.record_permission_never_ask_hint);
		locationPermissionNeverAskModel = getString(R.string.location_permission_never_ask_hint);
		toastSaveToAlbumModel = getString(R.string.toast_save_to_album);

		setContentView(R.layout.activity_load);

		//注册store
		registerStores();
		//初始化数据
		initData();
		//初始化控件、事件
		initView();
		//加载文本
		refreshText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPageActivated = true;
		isLimitLoadInCurrentPage = false;
		initWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		canLoadNewPage = false;
		isPageActivated = false;
		if(loadingView != null) {
			hideLoading();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册Eventbus
		EventBus.getDefault().unregister(this);

		if(bwvContent == null) {
			return;
		}
		bwvContent.stopLoading();
		bwvContent.clearCache(true);
		bwvContent.clearHistory();

		bwvContent.removeAllViews();
		bwvContent.destroy();
		bwvContent = null;
	}

	@Override
	protected void initData() {
		super.initData();

		Intent arguments = getIntent();
		if(arguments == null || arguments.getExtras() == null) {
			isHome = false;
			url = Constant.BASE_URL;
			return;
		}

		Bundle bundle = arguments.getExtras();
		LoadUrl lu = bundle.getParcelable(EXTRA_LOAD_URL);

		isHome = lu == null || !lu.isAdvLoad();
		url = lu == null ? "" : lu.getUrl();
		canBack = bundle.getBoolean(EXTRA_CAN_BACK, false);

		if(TextUtils.isEmpty(url)) {
			url = Constant.BASE_URL;
		}
	}

	@Override
	public void onBackPressed() {
		if(canBack) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		//由于覆盖了滑动事件，需要重新设置边界侧滑返回
		getSwipeBackLayout().setEnableGesture(true);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
				// An edge touch arms canLoadNewPage on screens other than the home one, and clears
				// it on the home screen.
				canLoadNewPage = !isHome;
			}

			@Override
			public void onScrollOverThreshold() {

			}

		});

		//发送消息的权限
		sendMsgPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
				getString(R.string.send_msg_request_permission_title),
				getString(R.string.send_msg_request_permission_desc));

		//个播申请权限的提示
		livePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
				getString(R.string.video_live_request_permission_title),
				getString(R.string.video_live_request_permission_desc));

		//存储权限的提示
		storagePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
				getString(R.string.file_storage_request_permission_title),
				getString(R.string.file_storage_request_permission_desc));

		//录制视频权限的提示
		recordPermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
				getString(R.string.record_request_permission_title), getString(R.string.record_request_permission_desc));

		//定位权限的提示
		locatePermissionRequestHintView = PermissionHelper.getRequestPermissionHint(this,
				getString(R.string.location_request_permission_title),
				getString(R.string.location_request_permission_desc));

		// Tapping the offline view resets all navigation flags, shows the WebView again and
		// reloads the last recorded url.
		offlineView = getView(R.id.view_offline);
		offlineView.setOnClickListener(v -> {
			isShowErrorPage = false;
			isLimitLoadInCurrentPage = false;
			canLoadNewPage = false;
			if(bwvContent != null) {
				bwvContent.setVisibility(View.VISIBLE);

				load(url);
			}
		});

		rootContent = getView(R.id.rl_content);
		refreshView = getView(R.id.refreshLayout);
		bwvContent = getView(R.id.bwv_content);
		mGestureDetector = new GestureDetector(this, new MainGestureDetectorListener());
		// While isInterceptTouch is true every touch is consumed here; afterwards the gesture
		// detector sees each event, and since its listener returns false from each boolean
		// callback the event usually still reaches the WebView.
		bwvContent.setOnTouchListener((v, event) -> {
			if(isInterceptTouch) {
				return true;
			}

			return mGestureDetector.onTouchEvent(event);
		});

		bwvContent.setLinearLayout(refreshView);

		// loadingView comes from BaseActivity and is centred in the content at 50dp square.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources()
				.getDimension(R.dimen.hn_50dp), (int) getResources().getDimension(R.dimen.hn_50dp));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootContent.addView(loadingView, layoutParams);
		refreshView.setCustomHeaderView(new CustomHeadView(this));
		// Pull-up loading is switched off entirely, and pull-down starts off until the page asks
		// for it through setDragRefresh.
		refreshView.setPullLoadEnable(false);
		refreshView.setMoveFootWhenDisablePullLoadMore(false);
		refreshView.setOnBottomLoadMoreTime(() -> false);
		disableRefresh();

		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				if(isPullDown) {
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

				canLoadNewPage = false;
				if (!isShowErrorPage) {
					offlineView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url) && isLimitLoadInCurrentPage;
			}

			@Override
			public void onNewPage(String url) {
				if(TextUtils.isEmpty(url)) {
					return;
				}

				if (canLoadNewPage) {
					isLimitLoadInCurrentPage = true;
					LoadActivity.open(LoadActivity.this, url);

					canLoadNewPage = false;
				} else {
					LoadActivity.this.url = url;
				}
			}

			@Override
			public void onCurrentPageOpen(String url) {
				isLimitLoadInCurrentPage = false;
				/* 在当前页面打开新地址 */
				if (bwvContent != null) {
					load(url);
				}
			}

			@Override
			public void onCallPhone(String title, String content) {
				if(TextUtils.isEmpty(content)) {
					return;
				}

				isLimitLoadInCurrentPage = true;
				CommonUtil.goToDial(LoadActivity.this, content);
			}

			@Override
			public void onSendMsg(String title, String msg) {
				if(TextUtils.isEmpty(msg)) {
					return;
				}

				isLimitLoadInCurrentPage = true;
				mPhone = msg;
				LoadActivityPermissionsDispatcher.requestSendMsgPermissionWithPermissionCheck(LoadActivity.this);
			}

			@Override
			public void onPageError(String url) {
				if(isShowErrorPage) {
					return;
				}

				isShowErrorPage = true;
				if(bwvContent != null) {
					bwvContent.setVisibility(View.GONE);
				}
				if(offlineView != null) {
					offlineView.setVisibility(View.VISIBLE);
				}
			}

		});

		//下载监听器
		bwvContent.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			Uri     uri    = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				CommonUtil.toast(this, url);
			}
		});

		bwvContent.setWebChromeClient(new BridgeWebChromeClient() {

			/**
			 *  网页选取文件
			 */
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				openFileChooser(filePathCallback);
				return true;
			}

			void openFileChooser(ValueCallback<Uri[]> valueCallback) {
				mUploadMessage = valueCallback;
				CommonUtil.openFunction(LoadActivity.this, 999);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress > 20) {
					isInterceptTouch = false;
				}

				if(newProgress > 70) {
					refreshView.stopRefresh();

					//APP加载网页成功
					appInfo.isLoadFinish = true;
					hideLoading();
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		// Cookies are synced before the first load so the initial request carries them.
		CookieUtils.syncCookie(getApplicationContext(), url);
		load(url);
	}

	/**
	 * Every load goes through here so calls after onDestroy are ignored.
	 */
	private void load(String url) {
		if(bwvContent == null) {
			return;
		}
		bwvContent.loadUrl(url);
	}

	private void refreshText() {
		MultiLanguageUtils.getMultiTextConfig(context);
	}

	private void initWebView() {
		StatusListener listener = new StatusListener() {

			@Override
			public void start() {
			}

			@Override
			public void end() {
			}
		};

		actionsCreator = new ActionsCreator(this, bwvContent, listener)
				.withWechatAppID(HNInitial.getSingleton().getWxAppID())
				.withWechatSecret(HNInitial.getSingleton().getWxAppSecret());
		actionsCreator.init_location();
		actionsCreator.register_getAppInfo();
		actionsCreator.register_getPushStatus();
		actionsCreator.register_setPushStatus();
		actionsCreator.register_getCacheSize();
		actionsCreator.register_clearCache();
		actionsCreator.register_appLogout();
		actionsCreator.register_appLoginFinish();
		actionsCreator.register_to_map();
		// The QR callback is kept and answered in onActivityResult.
		actionsCreator.register_qr_scan((CallBackFunction callBackFunction) -> LoadActivity.this.function = callBackFunction);
		// Only the exact mode "on" enables pull-to-refresh; any other value disables it.
		actionsCreator.register_setDragRefresh(mode -> {
			if(mode.equals("on")) {
				enableRefresh();
			} else {
				disableRefresh();
			}
		});

		// The callback is stored before the permission check because the location result is
		// delivered to it later from requestLocationPermission.
		actionsCreator.register_getGeocoder(callBackFunction -> {
			functionMap.put("getGeocoder", callBackFunction);
			LoadActivityPermissionsDispatcher.requestLocationPermissionWithPermissionCheck(LoadActivity.this);
		});
		actionsCreator.register_changeLanguage();

		// Routed through onBackPressed so the canBack rule also applies to page-initiated back.
		actionsCreator.register_back(pData -> {
            LoadActivity.this.onBackPressed();
        });

		actionsCreator.register_pageReload();
		actionsCreator.register_pageClose();
		actionsCreator.register_skipAppNavi();
		actionsCreator.register_redirectWXMiniProgram();
		// Null or empty image data is ignored without showing the dialog.
		actionsCreator.register_saveImage(pData -> {
			imageData = pData == null ? "" : pData.getImageData();
			if(TextUtils.isEmpty(imageData)) {
				return;
			}

			showSaveImage(imageData);
		});
	}

	/**
	 * The dialog's save click replaces imageData with the chosen URL and sets isSavedBase64 to
	 * false; if privacy consent is missing the policy is shown first and the save request runs
	 * after it.
	 */
	private void showSaveImage(String imageData) {
		SaveAlbumDialogFragment    fragment           = SaveAlbumDialogFragment.newInstance(getApplicationContext(), 1, imageData);
		fragment.setOnClickSaveListener(url -> {
			isSavedBase64 = false;
			LoadActivity.this.imageData = url;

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

	/**
	 * Both outcomes end in the dispatcher's storage check; on denial the request hint view is
	 * shown first.
	 */
	private void requestSaveImage() {
		PermissionHelper.requestPermission(LoadActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionListener() {
			@Override
			public void onPermissionDenied() {
				PermissionHelper.showRequestPermission(LoadActivity.this, storagePermissionRequestHintView);

				LoadActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(LoadActivity.this);
			}

			@Override
			public void onPermissionAgree() {
				LoadActivityPermissionsDispatcher.requestWriteStoragePermissionWithPermissionCheck(LoadActivity.this);
			}
		});
	}

	/**
	 * 【必须】业务层实现store的注册入口
	 */
	@Override
	public void registerStores() {
        registerStore("store_app_config", new AppStore());
		registerStore("store_wechat", new WeChatStore());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 999) {
			if (mUploadMessage != null) {
				if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
					Uri data = intent.getData();
					mUploadMessage.onReceiveValue(new Uri[]{data});
				} else {
					mUploadMessage.onReceiveValue(null);
				}

				mUploadMessage = null;
			}
		} else if(requestCode == ActionsCreator.REQUEST_QR_SCAN && intent != null) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}

			String result = intent.getStringExtra("result");
			if(result.contains("http") && isWebUrl(result)) {
				load(result);
			} else {
				CommonUtil.toast(this, result);
			}

			if(function != null) {
				Logger.i("scan result : " + result);
				function.onCallBack(result);
			}
		}
	}

	private static boolean isWebUrl(String value) {
		String scheme = Uri.parse(value.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * With refresh on, a pull only starts when the WebView is scrolled to the very top.
	 */
	private void enableRefresh() {
		refreshView.setPullRefreshEnable(true);
		refreshView.setMoveHeadWhenDisablePullRefresh(true);
		refreshView.setOnTopRefreshTime(() -> {
			return bwvContent.getScrollY() == 0;
		});
	}

	/**
	 * The top check always answers false so no pull can start.
	 */
	private void disableRefresh() {
		refreshView.setPullRefreshEnable(false);
		refreshView.setMoveHeadWhenDisablePullRefresh(false);
		refreshView.setOnTopRefreshTime(() -> {
			return false;
		});
	}

	/**
	 * Only onDown arms canLoadNewPage; any scroll, fling or long press cancels it, so only a plain
	 * tap can open a new screen.
	 */
	class MainGestureDetectorListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			canLoadNewPage = true;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			canLoadNewPage = false;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			canLoadNewPage = false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			canLoadNewPage = false;
			return false;
		}

	}

	private OfflineView offlineView;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCheckNewOrder(EventOnCheckNewOrder event) {
		if(url.contains("login.html")) {
			return;
		}

		OrderInfo info = event.getOrderInfo();
		Logger.i(TAG + ", 收到新外卖订单，url:" + info.getUrl());
        if (orderNoticeView == null) {
            orderNoticeView = new OrderNoticeView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootContent.addView(orderNoticeView, layoutParams);

            orderNoticeView.show(event.getOrderInfo());
        } else {
            orderNoticeView.refresh(event.getOrderInfo());
        }

		orderNoticeView.setOnOrderDismissListener(() -> {
			orderNoticeView = null;
		});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewDetail(EventOnViewDetail event) {
        if(orderNoticeView != null) {
            orderNoticeView.hide();
            orderNoticeView = null;
        }
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseNotice(EventOnCloseNotice closeNotice) {
		if(orderNoticeView != null) {
			orderNoticeView.hide();
			orderNoticeView = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPageReload(EventOnForcePageReload reload) {
		if(!reload.isSwitchLang()) {
			CookieUtils.syncCookie(getApplicationContext(), url);
		} else {
			String lang = CookieRealmHelper.getAppLanguage(getApplicationContext());
			CookieUtils.syncCookieLanguage(getApplicationContext(), lang);
		}
		load(url);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPageRefresh(EventOnPageRefresh event) {
		if(!isPageActivated) {
			return;
		}

		if(bwvContent != null) {
			load(url);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshAfterConnectNetwork(EventOnRefreshAfterConnectNetwork network) {
		isShowErrorPage = false;
		isLimitLoadInCurrentPage = false;
		canLoadNewPage = false;

		load(url);
		if(offlineView != null) {
			offlineView.setVisibility(View.GONE);
		}
		if(bwvContent != null) {
			bwvContent.setVisibility(View.VISIBLE);
		}
	}
}
