/*
 * Lets the user ask for a refund on one order. It shows the OrderInfo from the "orderInfo" intent
 * extra as a read-only order card plus a price summary. The title bar's right action, "确定",
 * submits the reason typed into etReason. On success the refund request goes out through
 * HttpManage, status 5 is posted on EventBus for that order id, and the screen closes. On error
 * only the loading dialog is dismissed. The status map built in initDate must exist before
 * initOrderView reads it.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.OrderInfo;
import com.pelleza.ytly.model.UpdateOrderStatus;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ViewMapItemUtil;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * 售后
 */
@SuppressWarnings("ALL")
public class OrderAfterSaleActivity extends BaseTitleActivity {


    OrderInfo mOrderInfo;
    /**
     * Maps an order status code to its display label. Only codes 1 to 6 have entries.
     */
    Map<Integer, String> mapOrderStatus;

    /**
     * Reassigned on each submit and cancelled in both request callbacks.
     */
    LoadDialog mLoadDialog;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_after_sale;
    }


    /**
     * Holds the three summary rows. It is cleared before rows are added, so a repeated
     * initOrderView does not stack duplicates.
     */
    LinearLayout llOrderPrice;
    // 订单的item
    View viewOrder;
    TextView tvSponsor; //举办方
    TextView tvStatus;
    TextView tvName;
    TextView tvAddress;
    TextView tvDate;
    TextView tvPrice;
    TextView tvNumber;
    TextView tvNumber2;
    TextView tvPriceCount;
    ImageView ivHead;
    ImageView ivImage;

    EditText etReason;

    @Override
    protected void initView() {
        rlContent.setBackgroundColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        llOrderPrice = (LinearLayout) findViewById(R.id.llOrderPrice);

        viewOrder = findViewById(R.id.viewOrder);
        // Hides the item layout's button bar, since this card only displays the order.
        viewOrder.findViewById(R.id.llBtn).setVisibility(View.GONE);
        tvSponsor = (TextView) viewOrder.findViewById(R.id.tvSponsor);
        tvStatus = (TextView) viewOrder.findViewById(R.id.tvStatus);
        tvName = (TextView) viewOrder.findViewById(R.id.tvName);
        tvAddress = (TextView) viewOrder.findViewById(R.id.tvAddress);
        tvDate = (TextView) viewOrder.findViewById(R.id.tvDate);
        tvPrice = (TextView) viewOrder.findViewById(R.id.tvPrice);
        tvNumber = (TextView) viewOrder.findViewById(R.id.tvNumber);
        tvNumber2 = (TextView) viewOrder.findViewById(R.id.tvNumber2);
        tvPriceCount = (TextView) viewOrder.findViewById(R.id.tvPriceCount);
        ivHead = (ImageView) viewOrder.findViewById(R.id.ivHead);
        ivImage = (ImageView) viewOrder.findViewById(R.id.ivImage);

        etReason = (EditText) findViewById(R.id.etReason);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Stays null if the extra is missing, and initOrderView then leaves the card as laid out.
        mOrderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");
    }

    @Override
    protected void initDate() {
        mapOrderStatus = new HashMap<>();
        mapOrderStatus.put(1, "待付款");
        mapOrderStatus.put(2, "待参与");
        mapOrderStatus.put(3, "已完成");
        mapOrderStatus.put(4, "已取消");
        mapOrderStatus.put(5, "退款申请中");
        mapOrderStatus.put(6, "已退款");
    }

    @Override
    protected void initViewDate() {
        setTitleDate("申请售后", R.mipmap.icon_back_white, "确定");
        initOrderView();

    }

    public void initOrderView() {
        if (mOrderInfo == null) {
            return;
        }

        tvSponsor.setText(mOrderInfo.sponsorName == null ? "" : mOrderInfo.sponsorName);

        // A code with no entry, such as 0 or 7, gives null here, and the card shows an empty
        // status.
        String status = mapOrderStatus.get(mOrderInfo.orderStatus);
        tvStatus.setText(status == null ? "" : status);
        tvName.setText(mOrderInfo.goodName == null ? "" : mOrderInfo.goodName);
        tvAddress.setText(mOrderInfo.goodAddress == null ? "" : mOrderInfo.goodAddress);
        tvDate.setText(mOrderInfo.goodTime == null ? "" : mOrderInfo.goodTime);
        // Prices arrive as strings and only get the ￥ prefix. For example "58.00" becomes
        // "￥58.00", and a null price shows "￥0.00".
        tvPrice.setText(mOrderInfo.goodPrice == null ? "￥0.00" : "￥" + mOrderInfo.goodPrice);
        tvNumber.setText("x" + mOrderInfo.goodNum);
        // For goodNum 2 the two lines read "x2" and "共2张票".
        tvNumber2.setText("共" + mOrderInfo.goodNum + "张票");
        tvPriceCount.setText(mOrderInfo.payMoney == null ? "￥0.00" : "￥" + mOrderInfo.payMoney);

        GlideUtil.loadCircular(this, ivHead, mOrderInfo.sponsorUrl);
        // 15 is the corner value handed to GlideUtil, and it applies to all four corners.
        GlideUtil.loadCorners(this, ivImage, mOrderInfo.goodUrl, 15, RoundedCornersTransformation.CornerType.ALL);


        llOrderPrice.removeAllViews();
        // The total row and the refund row both show payMoney, so the refund amount displayed
        // equals what was paid. The time row here uses goodTime.
        llOrderPrice.addView(ViewMapItemUtil.initPriceItem(this, "总价", mOrderInfo.payMoney == null ? "￥0.00" : "￥" + mOrderInfo.payMoney));
        llOrderPrice.addView(ViewMapItemUtil.initMapItem(this, "订单时间", mOrderInfo.goodTime == null ? "" : mOrderInfo.goodTime));
        // The last row also gets 10dp converted to pixels for the current screen density.
        llOrderPrice.addView(ViewMapItemUtil.initPriceItem(this, "退款金额", mOrderInfo.payMoney == null ? "￥0.00" : "￥" + mOrderInfo.payMoney, DensityUtil.dip2px(this, 10)));
    }

    // 确定
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);

        // An empty reason stops here with a toast. Whitespace alone still passes, because the
        // length is not trimmed.
        if (etReason.getText().length() == 0) {
            showToast("请输入退款说明");
            return;
        }

        // orderId is sent as the order number parameter of the refund call.
        this.netcancelOrder(mOrderInfo.orderId, etReason.getText().toString());

    }

    public void netcancelOrder(String orderNo, String userReasons) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求取消订单");
        // Uses the application's current token to authorise the refund application.
        HttpManage.request(HttpManage.createApi().orderRefundApply(mMainApplication.getToken(), orderNo, userReasons), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType mDate) {

                showToast("申请退款成功,等待工作人员审核后,将退款到支付渠道");
                // Status 5 is "退款申请中" in mapOrderStatus. OrderDetailsActivity's subscriber picks
                // this up and redraws the matching order.
                EventBus.getDefault().post(new UpdateOrderStatus(mOrderInfo.orderId, 5));
                mLoadDialog.cancel();
                finish();
            }

            @Override
            public void error(int code, String msg) {
                // On failure the screen stays open with the reason intact, so the user can submit
                // again.
                mLoadDialog.cancel();
            }
        });
    }

}
