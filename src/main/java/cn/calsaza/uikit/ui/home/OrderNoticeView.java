/*
 * Banner that shows one new order's title, item count and amount, and starts the push notice while
 * visible. show animates it in and calls refresh, which stores the OrderInfo, rewrites the three
 * text views and starts the notice. The close icon and the view-detail text both stop the notice
 * and go through dismissView. dismissView hides the banner, calls the optional
 * OnOrderDismissListener and posts an EventOnCloseNotice on the default EventBus. The view-detail
 * path also opens the order URL in LoadActivity when there is one and clears
 * CheckNewOrderService.lastOrderUrl.
 */
package cn.calsaza.uikit.ui.home;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsaza.hnbusiness.business.model.AppConfigModel;
import cn.calsaza.hnbusiness.function.util.AppInfoUtils;
import cn.calsaza.hnbusiness.function.util.GlideUtils;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.EventOnCloseNotice;
import cn.calsaza.uikit.model.OrderInfo;
import cn.calsaza.uikit.service.CheckNewOrderService;
import cn.calsaza.uikit.service.PushNoticeHelper;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class OrderNoticeView extends FrameLayout {
    private final String TAG = OrderNoticeView.class.getSimpleName();

    public static final String BUNDLE_ORDER_INFO = "NewOrderNoticeDialogFragment.orderInfo";

    private OrderInfo orderInfo;
    private TextView titleTV, itemCountTV, amountTV, viewDetailTV;
    private OnOrderDismissListener listener;
    /**
     * Format patterns built once in the constructor. For amountModel, symbol "$" and amount
     * "12.50" give "$ 12.50".
     */
    private String countModel, amountModel;

    private Context context;
    private AppConfigModel appConfigModel;

    public OrderNoticeView(Context context) {
        super(context);
        this.context = context;
        countModel = context.getString(R.string.takeout_count);
        appConfigModel = AppInfoUtils.getAppConfigs(context);
        // The size span later covers only character 0, so only the first character of the currency
        // symbol is shrunk.
        amountModel = appConfigModel.getCurrency().getSymbol() + ' ' + "%1$s";
        // View.inflate with this as root attaches the layout to this view, and initView looks up
        // the child views in that layout.
        initView(View.inflate(context, R.layout.dialog_order_notice, this));
    }

    private void initView(View rootView) {
        ImageView closeIV = rootView.findViewById(R.id.iv_close);
        GlideUtils.load(context, R.drawable.img_notice_close, 15, RoundedCornersTransformation.CornerType.TOP_LEFT, 21, -1, closeIV);
        closeIV.setOnClickListener(v -> {
            PushNoticeHelper.closePlayNotice(context);
            dismissView();
        });

        viewDetailTV = rootView.findViewById(R.id.tv_view_detail);
        viewDetailTV.setOnClickListener(v -> {
            PushNoticeHelper.closePlayNotice(context);
            // With no bound order or an empty URL, the detail page is not opened, but the notice
            // is still stopped and the banner still dismissed.
            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getUrl()))
                LoadActivity.open(context, orderInfo.getUrl());
            // lastOrderUrl is cleared only on this path; closing with the icon leaves it as it
            // was.
            CheckNewOrderService.lastOrderUrl = "";
            dismissView();
        });

        titleTV = rootView.findViewById(R.id.tv_title);
        itemCountTV = rootView.findViewById(R.id.tv_item_count);

        // initView runs from the constructor before refresh can set orderInfo, so count and amount
        // start at 0 until show or refresh fills them.
        itemCountTV.setText(String.format(countModel, orderInfo == null ? "0" : String.valueOf(orderInfo.getCount())));

        amountTV = rootView.findViewById(R.id.tv_amount);
        String aStr = String.format(amountModel, orderInfo == null ? "0" : orderInfo.getAmount());
        SpannableString styledAmountStr = new SpannableString(aStr);
        // Shrink the leading currency symbol
        styledAmountStr.setSpan(new RelativeSizeSpan(0.8462f), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        amountTV.setText(styledAmountStr);

    }

    /**
     * The animation is attached before the view becomes visible. refresh then binds the data and
     * starts the notice, so every show restarts the notice.
     */
    public void show(OrderInfo data) {
        setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_translate_bottom_in));
        setVisibility(VISIBLE);
        refresh(data);
    }

    /**
     * hide does not stop the notice itself; both click handlers call closePlayNotice before
     * dismissView.
     */
    public void hide() {
        setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_translate_bottom_out));
        setVisibility(GONE);
    }

    public void setOnOrderDismissListener(OnOrderDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Runs in a fixed order: hide first, then the listener if one is set, then the
     * EventOnCloseNotice broadcast.
     */
    private void dismissView() {
        hide();
        if (listener != null)
            listener.onDismiss();
        EventBus.getDefault().post(new EventOnCloseNotice());
    }

    /**
     * A null info shows an empty title and 0 for count and amount. The amount text is rebuilt with
     * the same shrunk first character as in initView. startNotice runs on every call, including
     * when info is null.
     */
    public void refresh(OrderInfo info) {
        this.orderInfo = info;
        titleTV.setText(info == null ? "" : info.getTitle());
        String aStr = String.format(amountModel, info == null ? "0" : info.getAmount());
        SpannableString styledAmountStr = new SpannableString(aStr);
        styledAmountStr.setSpan(new RelativeSizeSpan(0.8462f), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        amountTV.setText(styledAmountStr);
        itemCountTV.setText(String.format(countModel, info != null ? String.valueOf(info.getCount()) : "0"));
        PushNoticeHelper.startNotice(context);
    }

    /**
     * Fired from dismissView after the banner is hidden and before the close event is posted.
     */
    public interface OnOrderDismissListener {
        void onDismiss();
    }
}
