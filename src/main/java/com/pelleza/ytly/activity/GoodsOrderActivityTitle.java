/*
 * Shows the logged-in user's gift orders in a paged, pull-to-refresh list, below a header with the
 * user's name, level background, points and avatar. initViewDate fills the header and starts the
 * first request. netData fetches ten orders per page for the current type and either replaces or
 * appends to listData, which getCount and initData read to draw rows. Tapping a tab in
 * onOrderClick resets page and listData and reloads. A row's confirm button opens a dialog whose
 * positive button calls netConfirmOrder, which marks the matching order completed locally on
 * success.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.GoodsOrder;
import com.pelleza.ytly.model.GoodsOrderPage;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GoodsOrderActivityTitle extends BaseTitleListActivity {

    /**
     * Null until the first successful response, and set back to null on a tab change; netData uses
     * null together with page 0 to decide whether to show the full-screen loading view.
     */
    List<GoodsOrder> listData;
    ImageView ivBg;
    TextView tvUserName;
    TextView tvIntegral;
    ImageView ivHead;
    TextView tvOrderNum;
    /**
     * Maps orderStatus codes 1, 2 and 3 to their row labels; it is filled in initDate, so rows
     * must not be bound before that.
     */
    Map<Integer, String> mapOrderStatus;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_goods_order;
    }


    @Override
    protected void initView() {
        super.initView();
        rlContent.setBackgroundColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        // The shared layout's tvOrder view is hidden on this screen.
        findViewById(R.id.tvOrder).setVisibility(View.GONE);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        ivBg = (ImageView) findViewById(R.id.ivBg);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvOrderNum= (TextView) findViewById(R.id.tvOrderNum);
    }

    @Override
    protected void initDate() {
        super.initDate();
        mapOrderStatus=new HashMap<>();
        mapOrderStatus.put(1,"待发货");
        mapOrderStatus.put(2,"待收货");
        mapOrderStatus.put(3,"已完成");

        // 5 dp in pixels is used for the list's top and bottom padding and for the divider height,
        // so rows sit 5 dp apart on the bg color.
        int padding = DensityUtil.dip2px(this, 5);
        lvData.setPadding(0, padding, 0, padding);
        // With clipping off, rows scroll through the padding instead of being cut at its edge.
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);
        setLoad(true);
        setRefresh(true);
        mErrorViewUtil.setPadding(DensityUtil.dip2px(this, 10));
    }

    @Override
    protected void initViewDate() {
        UserInfo userInfo = mMainApplication.getLoginUser();
        // When userName is null the masked phone is shown; if both are null the name view keeps
        // whatever text the layout gave it.
        if (userInfo.userName == null) {
            if (userInfo.phone != null) {
                // A 3+4+4 digit run has its middle four digits masked, e.g. 12345678901 becomes
                // 123****8901; a phone not matching that pattern is shown unchanged.
                String phone = userInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                tvUserName.setText(phone);
            }
        } else {
            tvUserName.setText(userInfo.userName);
        }
        // vipLevel 2 and 3 pick other backgrounds; every other level keeps this default.
        int iconID = R.mipmap.img_jinka;
        switch (userInfo.vipLevel) {
            case 2:
                iconID = R.mipmap.img_bojin;
                break;
            case 3:
                iconID = R.mipmap.img_zuanshi;
                break;
        }
        ivBg.setImageResource(iconID);
        tvIntegral.setText("积分：" + userInfo.score);
        GlideUtil.loadCircular(this, ivHead, userInfo.iconUrl);
        setTitleDate("我的礼品订单", R.mipmap.icon_back_white, 0);
        netData();
    }


    /**
     * Current order tab, 0 to 3, sent with every list request; 0 is the first tab and the starting
     * value.
     */
    int type = 0;

    /**
     * Ids other than the four tabs leave temp at 0, so they act like the first tab.
     */
    public void onOrderClick(View view) {
        int temp = 0;
        if (view.getId() == R.id.llOrder1) {
            temp = 0;
        } else if (view.getId() == R.id.llOrder2) {
            temp = 1;
        } else if (view.getId() == R.id.llOrder3) {
            temp = 2;
        } else if (view.getId() == R.id.llOrder4) {
            temp = 3;
        }
        // Re-tapping the active tab does nothing; otherwise page 0 and a null listData make
        // netData show the loading view and treat the reply as a fresh first page.
        if (temp != type) {
            page = 0;
            listData = null;
            type = temp;
            netData();
        }
    }

    /**
     * getItem returns null and getItemId returns 0 for every row; rows are drawn straight from
     * listData in initData instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        if (listData == null) return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initData(convertView, position);
    }

    /**
     * convertView is reused, so every text and the click state of tvState must be set on each
     * bind. position must be within listData.
     */
    public View initData(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_goods_order, null);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);//礼品名称
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvScore = (TextView) convertView.findViewById(R.id.tvIntegral);
        TextView tvExpress = (TextView) convertView.findViewById(R.id.tvExpress);
        TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
        GoodsOrder goodsOrder = listData.get(position);
        tvName.setText(goodsOrder.goodName == null ? "" : goodsOrder.goodName);
        tvAddress.setText("收货地址:" + (goodsOrder.acceptAddress == null ? "" : goodsOrder.acceptAddress));
        tvDate.setText("收货人:" + (goodsOrder.acceptUser == null ? "" : goodsOrder.acceptUser));
        tvScore.setText("积分:" + (goodsOrder.goodScore == null ? "" : goodsOrder.goodScore));
        String strExpress = goodsOrder.expressCompany == null ? "" : goodsOrder.expressCompany;
        // Company and number are joined with a colon, e.g. company "A" and number "123" give
        // "A:123", a number alone gives ":123", and no number leaves just the company.
        strExpress += goodsOrder.expressNo == null ? "" : ":" + goodsOrder.expressNo;
        tvExpress.setText(strExpress == null ? "" : strExpress);
        // Status codes outside 1 to 3 show an empty label.
        tvState.setText(mapOrderStatus.get(goodsOrder.orderStatus)==null?"":mapOrderStatus.get(goodsOrder.orderStatus));
        GlideUtil.loadCorners(this, ivImage, goodsOrder.goodUrl, 5, RoundedCornersTransformation.CornerType.ALL);

        // Resetting both here means only rows whose order is currently at status 2 end up with the
        // button background and listener.
        tvState.setOnClickListener(null);
        tvState.setBackgroundColor(Color.WHITE);
        // Status 2 turns the label into a confirm button; the order travels in the view's tag so
        // the shared btnClickListener knows which order was tapped.
        if(goodsOrder.orderStatus==2){//待收货
            tvState.setTag(goodsOrder);
            tvState.setText(("确认收货"));
            tvState.setBackgroundResource(R.drawable.shape_btn_sky_blue);
            tvState.setOnClickListener(btnClickListener);
        }
        return convertView;
    }

    /**
     * One listener serves every row; it reads the GoodsOrder from the tag set in initData, and
     * only the positive dialog button sends the confirmation with that order's orderId.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final GoodsOrder mGoodsOrder = (GoodsOrder) view.getTag();
            MyDialog.Builder builder = new MyDialog.Builder(GoodsOrderActivityTitle.this);
            builder.setTitle("提示");
            builder.setMessage("是否确认收货?");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    netConfirmOrder(mGoodsOrder.orderId);
                }
            });
            builder.create().show();
        }
    };


    @Override
    public void netData() {
        // Only a reset state (first load or tab change) shows the full-screen loading view;
        // refresh and load-more keep the current rows visible.
        if (page == 0 && listData == null) {
            mErrorViewUtil.showLoadding();
        }
        // page is incremented before the request, so the first call asks for page 1 with 10 orders
        // per page; error() decrements it again so a failed page is requested again next time.
        HttpManage.request(HttpManage.createApi().integralGoodOrderList(mMainApplication.getToken(), type, ++page, 10), this, false, new HttpManage.ResultListener<GoodsOrderPage>() {
            @Override
            public void success(GoodsOrderPage obj) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }
                TextView status = null;
                // Page 1 replaces the list and reports on the refresh header; any later page
                // appends and reports on the load-more footer.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    status = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    status = (TextView) LoadView.findViewById(R.id.ivText);
                }
                if (obj.orderList != null) {
                    listData.addAll(obj.orderList);
                }
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // An empty list shows the error view, and a later page that brought orders just
                // ends loading; otherwise the header or footer says refresh succeeded (page 1) or
                // that there is no more data, e.g. page 3 returning no orders while 20 are shown
                // gives "没有更多数据".
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page != 1 && obj.orderList != null && obj.orderList.size() != 0) {
                    lvData.onCompleted();
                } else {
                    String text = page == 1 ? "刷新成功" : "没有更多数据";
                    lvData.onAnimCompleted();
                    status.setText(text);
                }
                if(obj!=null){
                    // Each response's totalCount replaces the header count, e.g. "共计12笔订单".
                    tvOrderNum.setText("共计"+obj.totalCount+"笔订单");
                }
            }

            @Override
            public void error(int code, String error) {
                lvData.onAnimCompleted();
                // The error view only replaces the list when nothing is shown; existing rows stay
                // on screen after a failed refresh or load-more.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(error);
                }
                page--;
            }
        });
    }

    /**
     * 确认收货
     */
    public void netConfirmOrder(final String orderNo) {
        // The loading dialog is kept in mLoadDialog and cancelled in both callbacks, so it closes
        // whether or not the server accepts the confirmation.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求取消订单");
        HttpManage.request(HttpManage.createApi().integralGoodConfirmReceipt(mMainApplication.getToken(), orderNo), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType obj) {
                // On success the first order with the same orderId is set to status 3 and the list
                // is redrawn, which turns its confirm button back into the completed label;
                // listData must be non-null here.
                for (GoodsOrder g : listData) {
                    if (g.orderId.equals(orderNo)) {
                        g.orderStatus = 3;
                        Adapter.notifyDataSetChanged();
                        break;
                    }
                }
                showToast("确认收货成功");
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String error) {
              mLoadDialog.cancel();
            }
        });
    }
}
