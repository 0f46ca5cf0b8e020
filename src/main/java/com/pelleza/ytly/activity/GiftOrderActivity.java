/*
 * Shows gift card orders in two tabs, electronic and physical, with HorizontalTabUtil linking the
 * tab strip to a ViewPager. Callers choose the initial tab through the type extra of startAction.
 * The same listData both labels the tabs and sets the page count, so tab and page indices line up.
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
import com.pelleza.ytly.fragment.CardOrderForElectronicFragment;
import com.pelleza.ytly.fragment.CardOrderForEntityFragment;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftOrderActivity extends BaseTitleActivity {

    View viewType;
    HorizontalTabUtil mHorizontalTabUtil;
    ViewPager viewPager;
    ViewPagerAdapter mAdapter;

    List<String> listData;
    /**
     * This is a page index: 0 is electronic and 1 is physical, matching getItem. It is 0 when the
     * extra is missing.
     */
    int type; //默认打开的类型

    @Override
    protected void initView() {

        rlContent.setBackgroundColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        viewType = findViewById(R.id.viewTabType);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initDate() {

        mHorizontalTabUtil = new HorizontalTabUtil(viewType, viewPager);
        listData = new ArrayList<>();
        listData.add("电子卡");
        listData.add("实体卡");
        mHorizontalTabUtil.setFill(true);
        mHorizontalTabUtil.setTabList(listData);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);

        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected void initViewDate() {

        setTitleDate("礼品卡订单", R.mipmap.icon_back_white, 0);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

    }

    @Override
    public void initViewSC() {
        super.initViewSC();
        // Selects the requested page. This needs the adapter set in initViewDate to be in place,
        // otherwise the pager has no pages to move to.
        viewPager.setCurrentItem(type);
    }

    public static void startAction(Context context, int type) {

        Intent intent = new Intent(context, GiftOrderActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_order;
    }

    /**
     * viewPager适配器
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            // Position 1 gets the physical card orders, and any other position gets the electronic
            // ones.
            if (position == 1) {

                fragment = new CardOrderForEntityFragment();
            } else {

                fragment = new CardOrderForElectronicFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {

            // The count follows the tab labels, so two pages exist once initDate has run.
            return listData == null ? 0 : listData.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // With POSITION_NONE, every existing page counts as moved when notifyDataSetChanged is
            // called, so the ViewPager rebuilds pages rather than keeping old ones.
            return POSITION_NONE;
        }
    }

}
