/*
 * Shows VIP tiers as tabs above a ViewPager, where each page is a WebViewFragment that renders one
 * tier's remark content. initDate binds HorizontalTabUtil to the tab view and the pager and labels
 * tabs by discountName. initViewDate attaches an adapter that starts empty and calls netReceive.
 * On success, listData is replaced by the "vipExplain" list and handed to the tab util, and the
 * adapter is notified so the pages are built.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.fragment.WebViewFragment;
import com.pelleza.ytly.model.VipExplain;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.List;
import java.util.Map;

public class VipPrivilegeActivity extends BaseTitleActivity {

    View viewType;
    ViewPager viewPager;
    HorizontalTabUtil<VipExplain> mHorizontalTabUtil;
    /**
     * Shared by the tab strip and the pager adapter, so tab i and page i describe the same tier;
     * null until the request succeeds.
     */
    List<VipExplain> listData;
    ViewPagerAdapter mAdapter;

    @Override
    protected void initView() {
        viewType = findViewById(R.id.viewTabType);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("星野会",R.mipmap.icon_back_white,0);
        mHorizontalTabUtil = new HorizontalTabUtil<>(viewType,viewPager);
        mHorizontalTabUtil.setFill(true);
        mHorizontalTabUtil.setOnSetTextListener(new HorizontalTabUtil.OnSetTextListener<VipExplain>() {
            @Override
            public String setText(VipExplain obj) {
                // A null entry gets an empty tab label rather than a crash.
                if (obj!=null)return obj.discountName;
                return "";
            }
        });
    }

    /**
     * Every click routed here opens the login screen, whatever view was tapped.
     */
    public void onClick(View view){
        startActivity(new Intent(this,LoginActivity.class));
    }

    @Override
    protected void initViewDate() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        netReceive();
    }

    public void netReceive(){
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        HttpManage.request(HttpManage.createApi().getVipDisCountExplain(null), this, true, new HttpManage.ResultListener<Map<String, List<VipExplain>>>() {

            @Override
            public void success(Map<String, List<VipExplain>> obj) {
                mLoadDialog.cancel();
                if (obj!=null){
                    // This may be null if the key is missing; getCount then reports no pages.
                    listData = obj.get("vipExplain");
                    mHorizontalTabUtil.setTabList(listData);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(int errorNo, String strMsg) {
                // On failure only the dialog closes, and the tabs and pager stay empty.
                mLoadDialog.cancel();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_vip_privilege;
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment yet, so a page
     * keeps the remark it was first built with.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            WebViewFragment webViewFragment = new WebViewFragment();
            // The fragment shows the remark of the tier at the same index as its tab.
            webViewFragment.setContent(listData.get(position).remark);
            return webViewFragment;
        }

        @Override
        public int getCount() {
            if (listData==null)return 0;
            return listData.size();
        }
    }
}
