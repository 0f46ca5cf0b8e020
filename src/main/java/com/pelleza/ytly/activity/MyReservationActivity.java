/*
 * Tabbed screen of reservations with three pages: enterprise outreach, car rental and custom
 * travel. Each page is a fragment. initDate builds the three tab labels and hands them to
 * HorizontalTabUtil together with the tab view and the ViewPager. initViewDate then attaches the
 * pager adapter. The adapter's page count is taken from the same label list, so the number of
 * labels and the number of pages stay equal.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.CarRentingReservationFragment;
import com.pelleza.ytly.fragment.CustomTravelReservationFragment;
import com.pelleza.ytly.fragment.MyReservationFragment;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

public class MyReservationActivity extends BaseTitleActivity {

    ViewPager viewPager;
    View viewType;
    HorizontalTabUtil mHorizontalTabUtil;
    List<String> listData;
    ViewPagerAdapter mAdapter;
    @Override
    protected void initView() {
        // Sets the content background to white and the title bar colors before the tab and pager
        // views are looked up.
        rlContent.setBackgroundColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        viewType=findViewById(R.id.viewTabType);
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        // The title is first set without a back icon; initViewDate sets it again with the white
        // back icon.
        setTitleDate("我的预约",0,0);
    }

    @Override
    protected void initDate() {
        // The helper is given both the tab strip and the pager, so it can work with them together.
        mHorizontalTabUtil=new HorizontalTabUtil(viewType,viewPager);
        // The label order must match the fragment order in getItem: index 0 is enterprise
        // outreach, 1 is car rental, 2 is custom travel.
        listData=new ArrayList<>();
        listData.add("企业拓展预约");
        listData.add("租车预约");
        listData.add("定制旅游预约");
        mHorizontalTabUtil.setFill(true);
        mHorizontalTabUtil.setTabList(listData);
    }

    @Override
    protected void initViewDate() {
        setTitleDate("我的预约",R.mipmap.icon_back_white,0);
        mAdapter=new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
    }
    /**
     * FragmentPagerAdapter asks getItem for a page only when the FragmentManager has no fragment
     * for that position yet.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment itemFragment = null;
            // Positions 0 to 2 map to the three reservation fragments. Any other position falls
            // back to the enterprise outreach fragment.
            switch (position) {
                case 0:
                    itemFragment=new MyReservationFragment();
                    break;
                case 1:
                    itemFragment=new CarRentingReservationFragment();
                    break;
                case 2:
                    itemFragment=new CustomTravelReservationFragment();
                    break;
                default:
                    itemFragment=new MyReservationFragment();
                    break;
            }
            return itemFragment;
        }

        @Override
        public int getCount() {
            // The page count follows the label list, three here, and is 0 if initDate has not run.
            if (listData==null)return 0;
            return listData.size();
        }
    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_reservation;
    }
}
