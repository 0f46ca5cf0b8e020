/*
 * Shows a paged, pull-to-refresh list of the user's orders of one kind, loading 10 orders per
 * page. The kind is set through setType before the list loads. netData advances the inherited page
 * counter before each request. It replaces the list when page 1 returns, appends for later pages,
 * and rolls the counter back on error. getView binds each OrderInfo into a recycled row, shows
 * action buttons by order status, and tags every clickable view with its OrderInfo so the two
 * shared click listeners can read the order back. Status changes arrive as UpdateOrderStatus
 * events on the main thread, including the one this fragment posts after a successful cancel, and
 * are patched into the loaded list in place.
 */
package com.pelleza.ytly.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.OrderAfterSaleActivity;
import com.pelleza.ytly.activity.OrderDetailsActivity;
import com.pelleza.ytly.activity.OrderTicketActivity;
import com.pelleza.ytly.activity.PayActivity;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.OrderInfo;
import com.pelleza.ytly.model.UpdateOrderStatus;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends BaseListFragment {
    /**
     * Passed unchanged as the filter argument of defirendOrderList, so it must be set before
     * initViewDate starts the first request.
     */
    int type;
    /**
     * Stays null until the first successful response; getCount reports 0 while it is null, so the
     * adapter asks for no rows before data exists.
     */
    List<OrderInfo> listData;
    /**
     * Filled in initDate; a status code outside 1 to 6 looks up null and the row shows an empty
     * status.
     */
    Map<Integer, String> mapOrderStatus;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps updateStatus receiving events for
        // the fragment's whole lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initDate() {
        super.initDate();
        mapOrderStatus = new HashMap<>();
        mapOrderStatus.put(1, "待付款");
        mapOrderStatus.put(2, "待参与");
        mapOrderStatus.put(3, "已完成");
        mapOrderStatus.put(4, "已取消");
        mapOrderStatus.put(5, "退款申请中");
        mapOrderStatus.put(6, "已退款");
    }

    @Override
    public void initViewDate(View view) {
        // The same 5dp value, converted to pixels, is used for the list's top and bottom padding
        // and for the divider height, so the outer gaps match the gaps between cards.
        int padding = DensityUtil.dip2px(getActivity(), 5);
        lvData.setPadding(0, padding, 0, padding);
        // With clipping off, rows scroll through the padding area instead of being cut off at its
        // edge.
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);

        // Turns on load-more paging and pull-to-refresh in the base list.
        setLoad(true);
        setRefresh(true);

        // On this first call page is still 0 and listData is null, so netData shows the loading
        // view.
        netData();

    }

    @Override
    public int getCount() {
        if (listData != null) {
            return listData.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an order across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows are reused, so each field and button below is set again on every bind.
        if (view == null) view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_order, null);
        LinearLayout llPrice = view.findViewById(R.id.llPrice);
        RelativeLayout rlMatchInfo = view.findViewById(R.id.rlMatchInfo);
        RelativeLayout rlSponsor = view.findViewById(R.id.rlSponsor);
        Button btnAfterSale = view.findViewById(R.id.btnAfterSale);
        Button btnBill = view.findViewById(R.id.btnBill);
        Button btnCancelOrder = view.findViewById(R.id.btnCancelOrder);
        Button btnPay = view.findViewById(R.id.btnPay);
        // All four buttons are hidden first so that a reused row does not keep buttons from a
        // different order; the switch below shows only the ones that apply.
        btnAfterSale.setVisibility(View.GONE);
        btnBill.setVisibility(View.GONE);
        btnCancelOrder.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);

        TextView tvSponsor = view.findViewById(R.id.tvSponsor);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvAddress = view.findViewById(R.id.tvAddress);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        TextView tvNumber2 = view.findViewById(R.id.tvNumber2);
        TextView tvPriceCount = view.findViewById(R.id.tvPriceCount);
        ImageView ivHead = view.findViewById(R.id.ivHead);
        ImageView ivImage = view.findViewById(R.id.ivImage);

        OrderInfo orderInfo = listData.get(position);
        tvSponsor.setText(orderInfo.sponsorName == null ? "" : orderInfo.sponsorName);
        String s = mapOrderStatus.get(orderInfo.orderStatus);
        tvStatus.setText(s == null ? "" : s);
        tvName.setText(orderInfo.goodName == null ? "" : orderInfo.goodName);
        tvAddress.setText(orderInfo.goodAddress == null ? "" : orderInfo.goodAddress);
        tvDate.setText(orderInfo.goodTime == null ? "" : orderInfo.goodTime);
        // The price string is shown as received after the currency sign, with no formatting; a
        // null price shows 0.00.
        tvPrice.setText(orderInfo.goodPrice == null ? "￥0.00" : "￥" + orderInfo.goodPrice);
        // goodNum is concatenated directly, so a quantity of 3 shows as "x3" and in the ticket
        // count text.
        tvNumber.setText("x" + orderInfo.goodNum);
        tvNumber2.setText("共" + orderInfo.goodNum + "张票");
        tvPriceCount.setText(orderInfo.payMoney == null ? "￥0.00" : "￥" + orderInfo.payMoney);

        // Only status 1 (pay and cancel) and status 2 (bill and after-sale) show buttons; statuses
        // 3 to 6 show none.
        switch (orderInfo.orderStatus) {
            case 1:
                btnPay.setVisibility(View.VISIBLE);
                btnCancelOrder.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnBill.setVisibility(View.VISIBLE);
                btnAfterSale.setVisibility(View.VISIBLE);// 售后
                break;
        }

        GlideUtil.loadCircular(getActivity(), ivHead, orderInfo.sponsorUrl);
        GlideUtil.loadCorners(getActivity(), ivImage, orderInfo.goodUrl, 15, RoundedCornersTransformation.CornerType.ALL);

        // One listener instance serves every row; the tag set below is what tells it which order
        // was tapped.
        llPrice.setOnClickListener(click);
        rlMatchInfo.setOnClickListener(click);
        rlSponsor.setOnClickListener(click);
        btnAfterSale.setOnClickListener(btnClick);
        btnBill.setOnClickListener(btnClick);
        btnCancelOrder.setOnClickListener(btnClick);
        btnPay.setOnClickListener(btnClick);

        // Tags are reset on every bind so a recycled view points at its current order, not the one
        // it showed before.
        llPrice.setTag(orderInfo);
        rlMatchInfo.setTag(orderInfo);
        rlSponsor.setTag(orderInfo);
        btnAfterSale.setTag(orderInfo);
        btnBill.setTag(orderInfo);
        btnCancelOrder.setTag(orderInfo);
        btnPay.setTag(orderInfo);


        return view;
    }

    /**
     * Opens the order details screen for taps on the price, match-info or sponsor area, passing
     * the tagged order as the "orderInfo" extra.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderInfo orderInfo = (OrderInfo) view.getTag();
            Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
            intent.putExtra("orderInfo", orderInfo);
            startActivity(intent);
        }
    };

    /**
     * Runs on the main thread, so the adapter can be refreshed directly. Every loaded order whose
     * orderId equals the event's orderNo takes the event's type as its new status, and the list is
     * redrawn after each match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStatus(UpdateOrderStatus updateOrderStatus) {
        if (listData == null) return;
        for (OrderInfo orderInfo : listData) {
            if (updateOrderStatus.orderNo.equals(orderInfo.orderId)) {
                orderInfo.orderStatus = updateOrderStatus.type;
                Adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dispatches on the tapped view's id; each branch reads the order from the tag that getView
     * set.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OrderInfo orderInfo = (OrderInfo) view.getTag();
            if (view.getId() == R.id.btnAfterSale) {
                Intent intent = new Intent(getActivity(), OrderAfterSaleActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                startActivity(intent);
            } else if (view.getId() == R.id.btnBill) {
                Intent intent = new Intent(getActivity(), OrderTicketActivity.class);
                intent.putExtra("orderInfo", orderInfo);
                // The order id is sent as its own extra as well as inside the order object.
                intent.putExtra("orderId", orderInfo.orderId);
                startActivity(intent);

            } else if (view.getId() == R.id.btnPay) {
                //付款
                try {
                    // Passes goodType minus one together with the parsed amount, for example
                    // "12.50" becomes 12.5. If payMoney is null or not a number, parseDouble
                    // throws and the catch below opens payment with an amount of 0.
                    PayActivity.startAction(getActivity(), orderInfo.goodType - 1, Double.parseDouble(orderInfo.payMoney), orderInfo.orderId);
                } catch (Exception e) {
                    PayActivity.startAction(getActivity(), orderInfo.goodType - 1, 0, orderInfo.orderId);
                }

            } else if (view.getId() == R.id.btnCancelOrder) {
                // The status is checked again here. Status 1 asks for confirmation before
                // cancelling; status 2 opens after-sale instead. Any other status does nothing.
                if (orderInfo.orderStatus == 1){
                    MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确定取消订单?");
                    builder.setNegativeButton("取消", (dialog, which) -> dialog.cancel());
                    // Confirming closes the dialog and only then sends the cancel request.
                    builder.setPositiveButton("确定", (dialog, which) -> {
                        dialog.cancel();
                        netcancelOrder(orderInfo.orderId);
                    });
                    builder.create().show();
                }else if (orderInfo.orderStatus == 2){
                    //进入售后
                    Intent intent = new Intent(getActivity(), OrderAfterSaleActivity.class);
                    intent.putExtra("orderInfo", orderInfo);
                    startActivity(intent);
                }

            }
        }
    };

    @Override
    public void netData() {
        // The full-screen loading view appears only for the very first load, not on refresh or
        // load-more.
        if (page == 0 && listData == null) mErrorViewUtil.showLoadding();
        // The pre-increment moves page to the page being requested, so the first call requests
        // page 1, with 10 orders per page.
        HttpManage.request(HttpManage.createApi().defirendOrderList(mMainApplication.getToken(), type, ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<OrderInfo>>>() {
            @Override
            public void success(Map<String, List<OrderInfo>> result) {
                if (listData == null) listData = new ArrayList<>();
                TextView ivText = null;
                // Page 1 means a first load or a refresh. The list is cleared and the header's
                // text view is used; later pages use the footer's text view.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // Removing the list from itself empties it before the fresh page is added.
                    listData.removeAll(listData);
                    ivText = RefreshView.findViewById(R.id.ivText);
                } else {
                    ivText = LoadView.findViewById(R.id.ivText);
                }
                // A response without an "orderList" entry adds nothing.
                if (result.get("orderList") != null) listData.addAll(result.get("orderList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // If nothing is loaded in total, the error view replaces the list.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page == 1 || (result.get("orderList") == null || result.get("orderList").size() == 0)) {
                    //提示没有更多数据
                    String content = "";
                    // Reached for a non-empty page 1, or for a later page that returned no orders;
                    // for example, an empty page 3 shows the no-more-data text in the footer.
                    if (page == 1) {
                        content = "刷新成功";
                    } else {
                        content = "没有更多数据";
                    }
                    lvData.onAnimCompleted();
                    ivText.setText(content);
                } else {
                    // A later page that brought orders simply ends the load-more state.
                    lvData.onCompleted();
                }
            }

            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0)
                    mErrorViewUtil.showError(msg);
                // Undoing the increment makes the next refresh or load-more request the same page
                // again.
                page--;
            }
        });
    }

    /**
     * Field so the request callbacks below can close the dialog opened in netcancelOrder.
     */
    LoadDialog mLoadDialog;

    /**
     * Shows a blocking progress dialog, then sends the cancel request. On error the dialog is only
     * closed and the list is left unchanged.
     */
    public void netcancelOrder(String orderNo) {
        mLoadDialog = LoadDialog.showDialog(getActivity(), "正在请求取消订单");
        HttpManage.request(HttpManage.createApi().cancleOrder(mMainApplication.getToken(), orderNo), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType result) {
                showToast("取消订单成功");
                // Posts status 4 for this order number; updateStatus in this fragment, and any
                // other subscriber, changes the row from this event.
                EventBus.getDefault().post(new UpdateOrderStatus(orderNo, 4));
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });
    }


}
