/*
 * Shows one order. It first renders the OrderInfo from the "orderInfo" extra, then fetches a fresh
 * copy by order id and renders again from that. The single action button, btn2, depends on the
 * status code: paying opens PayActivity, and after-sale opens OrderAfterSaleActivity with the
 * current order. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 * While registered, any UpdateOrderStatus for the same order id changes the stored status and
 * redraws the card, so a refund request made on the after-sale screen shows here.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ALL")
public class OrderDetailsActivity extends BaseTitleActivity {


    /**
     * The server copy in netOrder replaces this object wholesale, while updateStatus changes only
     * its orderStatus field.
     */
    OrderInfo mOrderInfo;
    Map<Integer, String> mapOrderStatus;

    LoadDialog mLoadDialog;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets updateStatus receive posts for the whole life of the screen. The
        // unregister in onDestroy keeps the bus from holding a destroyed activity.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    LinearLayout llUser;
    LinearLayout llOrderInfo;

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

    Button btn2;

    @Override
    protected void initView() {
        rlContent.setBackgroundColor(Color.WHITE);

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        llUser = (LinearLayout) findViewById(R.id.llUser);
        llOrderInfo = (LinearLayout) findViewById(R.id.llOrderInfo);


        viewOrder = findViewById(R.id.viewOrder);
        // Hides the embedded item's own button bar, because btn2 is the screen's only action.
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


        btn2 = (Button) findViewById(R.id.btn2);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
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
        setTitleDate("订单详情", R.mipmap.icon_back_white, 0);
        initOrderView();


        // Reads orderId from the intent's order, so this step needs that extra to be present.
        this.netOrder(mOrderInfo.orderId);
    }

    public void initOrderView() {
        if (mOrderInfo == null) {
            return;
        }

        tvSponsor.setText(mOrderInfo.sponsorName == null ? "" : mOrderInfo.sponsorName);

        String status = mapOrderStatus.get(mOrderInfo.orderStatus);
        tvStatus.setText(status == null ? "" : status);
        tvName.setText(mOrderInfo.goodName == null ? "" : mOrderInfo.goodName);
        tvAddress.setText(mOrderInfo.goodAddress == null ? "" : mOrderInfo.goodAddress);
        tvDate.setText(mOrderInfo.goodTime == null ? "" : mOrderInfo.goodTime);
        tvPrice.setText(mOrderInfo.goodPrice == null ? "￥0.00" : "￥" + mOrderInfo.goodPrice);
        tvNumber.setText("x" + mOrderInfo.goodNum);
        tvNumber2.setText("共" + mOrderInfo.goodNum + "张票");
        tvPriceCount.setText(mOrderInfo.payMoney == null ? "￥0.00" : "￥" + mOrderInfo.payMoney);


        // Both containers are cleared first, because this method runs again after the fetch and on
        // each status update.
        llUser.removeAllViews();
        llOrderInfo.removeAllViews();

        // Only the first signed-up user is shown, through its toString(). A null or empty list
        // shows an empty value.
        if (mOrderInfo.signUpUser == null || mOrderInfo.signUpUser.size() == 0) {
            llUser.addView(ViewMapItemUtil.initMoreLayout(this, "报名人信息", ""));
        } else {
            llUser.addView(ViewMapItemUtil.initMoreLayout(this, "报名人信息", mOrderInfo.signUpUser.get(0).toString()));
        }


        llOrderInfo.addView(ViewMapItemUtil.initPriceItem(this, "票总价", mOrderInfo.payMoney == null ? "￥0.00" : "￥" + mOrderInfo.payMoney, DensityUtil.dip2px(this, 10)));
        // The time row here uses createTime, not goodTime as on the after-sale screen.
        llOrderInfo.addView(ViewMapItemUtil.initMapItem(this, "订单时间", mOrderInfo.createTime == null ? "" : mOrderInfo.createTime));

        GlideUtil.loadCircular(this, ivHead, mOrderInfo.sponsorUrl);
        GlideUtil.loadCorners(this, ivImage, mOrderInfo.goodUrl, 15, RoundedCornersTransformation.CornerType.ALL);

        // Status 1 (待付款) shows btn2 as a pay button and status 2 (待参与) as an after-sale button,
        // as the order list does. A code outside 1 to 6 leaves btn2 as it was.
        switch (mOrderInfo.orderStatus) {
            case 1:
                btn2.setVisibility(View.VISIBLE);
                btn2.setText("去支付");
                break;
            case 2:
                btn2.setVisibility(View.VISIBLE);
                btn2.setText("申请售后");
                break;
            case 3:
                btn2.setVisibility(View.GONE);

                break;
            case 4:
                btn2.setVisibility(View.GONE);
                break;
            case 5:
                btn2.setVisibility(View.GONE);
                break;
            case 6:
                btn2.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Handles clicks by view id, and only btn2 is acted on.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn2:
                // Status 1 leads to payment. Any other status that reaches here opens the
                // after-sale screen, which matches the text btn2 shows for status 2.
                if (mOrderInfo.orderStatus == 1) {

                    try {
                        // payMoney is a string, so "120.5" gives 120.5. A value that does not
                        // parse, null included, throws and falls into the catch, which opens
                        // payment with 0.
                        double money = Double.parseDouble(mOrderInfo.payMoney);
                        // goodType is lowered by one before it is passed, so goodType 1 becomes 0.
                        PayActivity.startAction(this, mOrderInfo.goodType - 1, money, mOrderInfo.orderId);
                    } catch (Exception e) {
                        PayActivity.startAction(this, mOrderInfo.goodType - 1, 0, mOrderInfo.orderId);
                    }

                } else {

                    Intent mIntent = new Intent(OrderDetailsActivity.this, OrderAfterSaleActivity.class);
                    // Passes the current order, including any status already changed by
                    // updateStatus, as the serializable extra that OrderAfterSaleActivity reads.
                    mIntent.putExtra("orderInfo", mOrderInfo);
                    startActivity(mIntent);

                }

                break;

        }
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, which this method needs because it
     * redraws views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStatus(UpdateOrderStatus data) {
        // Matches on order id, so an update for any other order is ignored.
        if (data.orderNo.equals(mOrderInfo.orderId)) {
            // For example, status 5 from the refund screen turns the status text into "退款申请中" and
            // hides btn2.
            mOrderInfo.orderStatus = data.type;
            initOrderView();
        }
    }


    // 获取订单
    public void netOrder(String orderNo) {
        mLoadDialog = LoadDialog.showDialog(this, "正在获取订单详情");
        HttpManage.request(HttpManage.createApi().defirendOrderDetail(mMainApplication.getToken(), orderNo), this, true, new HttpManage.ResultListener<OrderInfo>() {
            @Override
            public void success(OrderInfo mDate) {
                // The server object replaces the intent copy, so later clicks and status updates
                // act on it.
                mOrderInfo = mDate;
                initOrderView();
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                // On failure the intent copy stays on screen.
                mLoadDialog.cancel();
            }
        });
    }


}
