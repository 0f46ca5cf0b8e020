/*
 * Shows an order-processing screen whose five summary rows are fixed text built in initViewDate.
 * No intent data or network call feeds them.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.view.ViewMapItemUtil;

/**
 * 订单处理
 */
public class OrderProcessingActivity extends BaseTitleActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_order_processing;
    }

    LinearLayout llOrderDate;

    @Override
    protected void initView() {
        llOrderDate = (LinearLayout) findViewById(R.id.llOrderDate);
    }

    @Override
    protected void initDate() {
        // The title bar is set up in initDate here, unlike the other order screens, which do it in
        // initView.
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("订单处理", R.mipmap.icon_back_white, 0);


    }

    @Override
    protected void initViewDate() {
        // All five rows, including the time and reason rows, go through initPriceItem, and each
        // value is a literal string shown as is.
        llOrderDate.addView(ViewMapItemUtil.initPriceItem(this, "票总价", "$120"));
        llOrderDate.addView(ViewMapItemUtil.initPriceItem(this, "订单时间", "2018-12-22 18:11"));
        llOrderDate.addView(ViewMapItemUtil.initPriceItem(this, "退款申请", "个人原因-  -"));
        llOrderDate.addView(ViewMapItemUtil.initPriceItem(this, "退款金额", "$120"));
        llOrderDate.addView(ViewMapItemUtil.initPriceItem(this, "申请时间", "2018-12-23 18:11"));

    }


}
