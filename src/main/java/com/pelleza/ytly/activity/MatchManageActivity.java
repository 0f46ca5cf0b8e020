/*
 * Shows the management page for one sponsored match passed in the intent as "sponMatch". A header
 * card shows its title, sign-up count, end time and cover image. Below it, four fixed tabs sit
 * over a ViewPager. Every page is a RegistrationFragment given the tab index as its type, the
 * match id and interface type 1. The tab labels and page count both come from listData, so its
 * size fixes the number of pages.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.RegistrationFragment;
import com.pelleza.ytly.model.SponMatch;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MatchManageActivity extends BaseTitleActivity {
    View viewData, viewTabType, viewType;
    ViewPager viewPager;

    HorizontalTabUtil mHorizontalTabUtil;
    ViewPagerAdapter mAdapter;

    List<String> listData;


    SponMatch sponMatch;


    @Override
    protected void initView() {
        viewData = findViewById(R.id.viewData);
        viewTabType = findViewById(R.id.viewTabType);
        viewPager = findViewById(R.id.viewPager);
        viewType = findViewById(R.id.viewTabType);
        // The title bar uses the app title color with white text, matching the white back icon set
        // in initViewDate.
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void initDate() {

        mHorizontalTabUtil = new HorizontalTabUtil<String>(viewType,viewPager);
        listData = new ArrayList<>();
        // The order matters: each label's index becomes the type of its page in getItem, from 0
        // for the first tab to 3 for the last.
        listData.add("全部");
        listData.add("未使用");
        listData.add("已验票");
        listData.add("售后");
        mHorizontalTabUtil. setFill(true);
        mHorizontalTabUtil. setTabList(listData);

    }

    @Override
    protected void initIntent(Intent mIntent) {
        super.initIntent(mIntent);
        sponMatch = (SponMatch) mIntent.getSerializableExtra("sponMatch");
    }

    @Override
    protected void initViewDate() {
        // The header is filled before the adapter is attached. It needs only the intent data and
        // no network reply.
        initActivityView();
        setTitleDate("赛事管理", R.mipmap.icon_back_white, 0);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
    }


    public void initActivityView() {
        ImageView ivImage = viewData.findViewById(R.id.ivImage);
        LinearLayout llDataInfo = viewData.findViewById(R.id.llDataInfo);
        TextView tvName = viewData.findViewById(R.id.tvName);
        TextView tvNumber = viewData.findViewById(R.id.tvNumber);
        TextView tvEndDate = viewData.findViewById(R.id.tvEndDate);
        Button btnStatus = viewData.findViewById(R.id.btnStatus);
        Button btnInspect = viewData.findViewById(R.id.btnInspect);
        View viewDiving = viewData.findViewById(R.id.viewDiving);

        // The status, inspect and divider views of the reused item layout are hidden before the
        // null check, so they stay hidden even when no match was passed.
        btnStatus.setVisibility(View.GONE);
        btnInspect. setVisibility(View.GONE);
        viewDiving. setVisibility(View.GONE);

        if (sponMatch  == null){
            return;
        }
        tvName.setText(sponMatch.matchTitle == null ? "" : sponMatch.matchTitle);
        tvNumber.setText("报名人数：" + sponMatch.saleNum + "人");
        tvEndDate.setText("结束活动时间：" + (sponMatch.endTime == null ? "" : sponMatch.endTime));
        // The cover is drawn with all four corners rounded by 5dp, converted to pixels for the
        // current screen density.
        GlideUtil.loadCorners(this, ivImage, sponMatch.coverPic, DensityUtil.dip2px(this, 5.0F), RoundedCornersTransformation.CornerType.ALL);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_activity_manage;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created per page. Its type is the tab position and its interface
            // type is fixed at 1.
            RegistrationFragment mRegistrationFragment = new RegistrationFragment();
            mRegistrationFragment.setType(position);
            // Without "sponMatch" in the intent the page gets no id.
            if (sponMatch != null) mRegistrationFragment.setId(sponMatch.matchId);
            mRegistrationFragment.setInterfacetype(1);
            return mRegistrationFragment;
        }

        @Override
        public int getCount() {
            return listData == null ? 0 : listData.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so a notifyDataSetChanged call makes the pager
            // re-place each page instead of keeping the old positions.
            return POSITION_NONE;
        }
    }

}
