/*
 * Management screen for one sponsored activity: a header card built from the SponAcitvity passed
 * in the Intent, above four fixed status tabs. Each tab is a RegistrationFragment that gets its
 * tab index, the activity's id and the Interfacetype extra. initIntent reads the extras, initView
 * finds the views, initDate builds the tab labels and initViewDate fills the header and attaches
 * the adapter. The adapter depends on sponAcitvity from initIntent and listData from initDate, so
 * both must be set before the pager asks for pages.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import com.pelleza.ytly.model.SponAcitvity;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

//活动管理
public class ActivityManageActivity extends BaseTitleActivity {


    ViewPager viewPager;

    /**
     * Looked up by the same id as viewType, so both fields refer to the same tab row.
     */
    View viewTabType;

    View viewType;

    HorizontalTabUtil mHorizontalTabUtil;

    ViewPagerAdapter mAdapter;

    /**
     * Fixed tab titles; their count sets the number of pages and each index becomes a fragment
     * type.
     */
    List<String> listData;

    View viewData;

    SponAcitvity sponAcitvity;

    /**
     * Taken from the "Interfacetype" extra, 0 when absent, and passed unchanged to every page.
     */
    int Interfacetype;


    @Override
    protected void initView() {
        viewData = findViewById(R.id.viewData);
        viewTabType = findViewById(R.id.viewTabType);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewType = findViewById(R.id.viewTabType);

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void initDate() {

        // The tab helper is built before the adapter exists, and the adapter is attached later in
        // initViewDate.
        mHorizontalTabUtil = new HorizontalTabUtil<>(viewType, viewPager);
        listData = new ArrayList<>();
        listData.add("全部");
        listData.add("未使用");
        listData.add("已验票");
        listData.add("售后");
        mHorizontalTabUtil.setFill(true);
        mHorizontalTabUtil.setTabList(listData);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Null when the extra is missing, in which case the header card stays blank.
        sponAcitvity = (SponAcitvity) intent.getSerializableExtra("sponAcitvity");
        Interfacetype = intent.getIntExtra("Interfacetype", 0);

    }

    @Override
    protected void initViewDate() {
        initActivityView();
        setTitleDate("活动管理", R.mipmap.icon_back_white, 0);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

    }


    public void initActivityView() {

        ImageView ivImage = (ImageView) viewData.findViewById(R.id.ivImage);
        LinearLayout llData = (LinearLayout) viewData.findViewById(R.id.llDataInfo);
        TextView tvName = (TextView) viewData.findViewById(R.id.tvName);
        TextView tvNumber = (TextView) viewData.findViewById(R.id.tvNumber);
        TextView tvEndDate = (TextView) viewData.findViewById(R.id.tvEndDate);
        Button btnStatus = (Button) viewData.findViewById(R.id.btnStatus);
        Button btnInspect = (Button) viewData.findViewById(R.id.btnInspect);
        View viewDiving = viewData.findViewById(R.id.viewDiving);


        // These controls are hidden before the null check, so they stay hidden even when there is
        // no activity to show.
        btnStatus.setVisibility(View.GONE);
        btnInspect.setVisibility(View.GONE);
        viewDiving.setVisibility(View.GONE);
        if (sponAcitvity == null) {
            return;
        }
        tvName.setText(sponAcitvity.activityTitle == null ? "" : sponAcitvity.activityTitle);
        // Shows the sign-up count with a unit; for example, saleNum 12 reads 报名人数：12人.
        tvNumber.setText("报名人数：" + sponAcitvity.saleNum + "人");
        // A null end time leaves the label with no value after the colon.
        tvEndDate.setText("结束活动时间：" + (sponAcitvity.signEndTime == null ? "" : sponAcitvity.signEndTime));
        //加载封面
        GlideUtil.loadCorners(this, ivImage, sponAcitvity.coverPic, DensityUtil.dip2px(this, 5), RoundedCornersTransformation.CornerType.ALL);

    }


    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            RegistrationFragment orderListFragment = new RegistrationFragment();
            // The tab index is the fragment's type; for example, the third tab "已验票" gives type 2.
            orderListFragment.setType(position);
            // Reads activityId from the activity taken from the Intent.
            orderListFragment.setId(sponAcitvity.activityId);
            orderListFragment.setInterfacetype(Interfacetype);
            return orderListFragment;

        }

        @Override
        public int getCount() {
            if (listData == null) return 0;
            return listData.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager treat every current page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_activity_manage;
    }


}
