/*
 * Shows a management screen for one ticket listing: a header card built from the SponTicket in the
 * intent, and four tabbed pages of RegistrationFragment, one per status filter. HorizontalTabUtil
 * links the tab strip to the pager. Each tab's index in listData is the type passed to its page,
 * so the label order fixes which list each page loads. Every page also gets the listing's noteId
 * and interface type 2.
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
import com.pelleza.ytly.model.SponTicket;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Description: 门票管理
 */

public class TicketManageActivity extends BaseTitleActivity {
    View viewData;
    View viewTabType;
    ViewPager viewPager;
    View viewType;

    HorizontalTabUtil mHorizontalTabUtil;
    ViewPagerAdapter mAdapter;

    List<String> listData;

    @Override
    protected void initView() {
        viewData = findViewById(R.id.viewData);
        viewTabType = findViewById(R.id.viewTabType);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Looks up the same id as viewTabType, so both fields refer to one view, and that view is
        // the one handed to HorizontalTabUtil.
        viewType = findViewById(R.id.viewTabType);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void initDate() {
        mHorizontalTabUtil = new HorizontalTabUtil(viewType, viewPager);
        listData = new ArrayList<>();
        listData.add("全部");
        listData.add("未使用");
        listData.add("已验票");
        listData.add("售后");
        mHorizontalTabUtil.setFill(true);
        // listData must exist before initViewDate creates the adapter, because getCount reads it
        // to size the pager.
        mHorizontalTabUtil.setTabList(listData);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Null when the screen was started without the extra. initActivityView and getItem both
        // allow for that.
        sponTicket = (SponTicket) intent.getSerializableExtra("sponTicket");
    }

    @Override
    protected void initViewDate() {
        initActivityView();
        setTitleDate("门票管理", R.mipmap.icon_back_white, 0);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
    }

    public void initActivityView() {
        ImageView ivImage = (ImageView) viewData.findViewById(R.id.ivImage);
        LinearLayout llDataInfo = (LinearLayout) viewData.findViewById(R.id.llDataInfo);
        TextView tvName = (TextView) viewData.findViewById(R.id.tvName);
        TextView tvNumber = (TextView) viewData.findViewById(R.id.tvNumber);
        TextView tvEndDate = (TextView) viewData.findViewById(R.id.tvEndDate);
        Button btnStatus = (Button) viewData.findViewById(R.id.btnStatus);
        Button btnInspect = (Button) viewData.findViewById(R.id.btnInspect);
        View viewDiving = viewData.findViewById(R.id.viewDiving);
        // The buttons and divider are hidden before the null check, so the header never shows
        // them, with or without data.
        btnStatus.setVisibility(View.GONE);
        btnInspect.setVisibility(View.GONE);
        viewDiving.setVisibility(View.GONE);
        if (sponTicket == null) {
            return;
        }
        tvName.setText(sponTicket.noteTitle == null ? "" : sponTicket.noteTitle);
        tvNumber.setText("报名人数：" + sponTicket.saleNum + "人");
        // A null endTime leaves only the label.
        tvEndDate.setText("结束活动时间：" + (sponTicket.endTime == null ? "" : sponTicket.endTime));
        // The 5 dp corner radius is converted to pixels for the current screen density before
        // GlideUtil rounds all four corners.
        GlideUtil.loadCorners(this, ivImage, sponTicket.coverPic, DensityUtil.dip2px(this, 5.0f), RoundedCornersTransformation.CornerType.ALL);
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            RegistrationFragment registrationFragment = new RegistrationFragment();
            // Positions 0 to 3 follow the tab order in listData, so each page's type matches its
            // tab label.
            registrationFragment.setType(position);
            // Without a sponTicket in the intent the page gets no id.
            if (sponTicket != null) registrationFragment.setId(sponTicket.noteId);
            registrationFragment.setInterfacetype(2);
            return registrationFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged re-create every page instead of keeping the
            // current ones.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero pages until initDate builds listData.
            if (listData == null) {
                return 0;
            } else {
                return listData.size();
            }
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_activity_manage;
    }


    SponTicket sponTicket;

}
