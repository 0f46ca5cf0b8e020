/*
 * Shows the user's orders as a tab strip over a ViewPager, with one OrderFragment per tab label.
 * The label list built in initDate sets both the number of tabs and the adapter's page count. The
 * intent extra "type" picks the page shown first. When PayActivity returns its result code with an
 * order number, a status update is posted on EventBus so other screens that show that order can
 * refresh it.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.OrderFragment;
import com.pelleza.ytly.model.UpdateOrderStatus;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ALL")
public class OrderActivity extends BaseTitleActivity {

    View viewType;
    ViewPager viewPager;
    /**
     * Built in initDate from the tab view and the pager, so it needs both fields from initView to
     * be set already.
     */
    HorizontalTabUtil<String> mHorizontalTabUtil;
    ViewPagerAdapter mAdapter;

    // 初始显示的页面下标
    int type;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        rlContent.setBackgroundColor(Color.WHITE);

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        viewType = findViewById(R.id.viewTabType);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Tab labels. Their count is also the adapter's page count, so getCount returns 0 until
     * initDate fills this list.
     */
    List<String> listData;

    @Override
    protected void initDate() {
        mHorizontalTabUtil = new HorizontalTabUtil<>(viewType, viewPager);

        listData = new ArrayList<>();
        // The order of the labels matters. Each label's index is the position passed to
        // OrderFragment.setType, and a "type" extra of 0 to 3 selects one of these four tabs.
        listData.add("全部");
        listData.add("待付款");
        listData.add("已支付");
        listData.add("售后");

        mHorizontalTabUtil.setFill(true);
        mHorizontalTabUtil.setTabList(listData);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Defaults to 0, the first tab, when the caller used the one-argument starAction.
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void initViewDate() {
        setTitleDate("我的订单", R.mipmap.icon_back_white, 0);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void initViewSC() {
        super.initViewSC();

        // Needs the adapter set in initViewDate so the pager has pages. ViewPager clamps an index
        // past the last page, so a type of 9 with four tabs opens the fourth tab.
        viewPager.setCurrentItem(type);
    }


    /**
     * Opens on the first tab, because no "type" extra is set.
     */
    public static void starAction(Context mContext) {
        mContext.startActivity(new Intent(mContext, OrderActivity.class));
    }

    /**
     * type is a tab index, for example 1 for the second label.
     */
    public static void starAction(Context mContext, int type) {
        Intent mIntent = new Intent(mContext, OrderActivity.class);
        mIntent.putExtra("type", type);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the pay screen's request and result codes are handled. It broadcasts status 2 ("待参与"
        // in the status tables) for the returned order number so subscribers can redraw that order.
        if (requestCode == PayActivity.REQ_CODE) {
            if (resultCode == PayActivity.RES_CODE) {

                if (data != null) {

                    String orderNo = data.getStringExtra("orderNo");

                    EventBus.getDefault().post(new UpdateOrderStatus(orderNo, 2));
                }

            }
        }
    }

    /**
     * 订单页的adapter
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only calls getItem when the fragment manager holds no fragment
            // for that position, so a new fragment here is not created on every swipe.
            OrderFragment mOrderFragment = new OrderFragment();
            // The page position is passed on as the fragment's type, which keeps it equal to the
            // tab index in listData.
            mOrderFragment.setType(position);
            return mOrderFragment;
        }

        @Override
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }

        /**
         * 返回POSITION_NONE，使notifyDataSetChanged时页面全部重建
         * @param object
         * @return
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

}
