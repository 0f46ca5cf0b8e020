/*
 * Lists matches grouped by category labels, one ViewPager page per label, each hosting a
 * MatchListFragment for that label's id. initDate builds the tab bar and the error view before
 * initViewDate attaches the adapter and starts two independent requests. The label request fills
 * listData, which drives the tab titles and the page count. The banner request stores the banner
 * list and posts it on the default EventBus.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.MatchListFragment;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.Label;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.view.ErrorViewUtil;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MatchListActivity extends BaseActivity {

    ViewPager ViewPager;
    View viewType, errorLayout;
    LinearLayout llSearch;
    TextView etSearch;


    HorizontalTabUtil<Label> mHorizontalTabUtil;

    @Override
    protected void initView() {
        viewType = findViewById(R.id.viewTabType);
        ViewPager = findViewById(R.id.ViewPager);
        errorLayout = findViewById(R.id.errorLayout);

        llSearch = findViewById(R.id.llSearch);
        etSearch = findViewById(R.id.etSearch);

    }

    @Override
    protected void initDate() {
        initTabUtil();
        errorViewUtil = new ErrorViewUtil(this, errorLayout);
    }

    /**
     * 单独对初始化页面控件
     */
    @Override
    protected void initViewDate() {
        etSearch. setHint("搜索赛事");
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        ViewPager.setAdapter(mAdapter);
        netData();
        netBander();
    }

    ErrorViewUtil errorViewUtil;

    List<Label> listData;

    ViewPagerAdapter mAdapter;

    /**
     * 初始化顶部Tab选项
     */
    public void initTabUtil() {
        // Binds the tab strip to the pager. Tab titles come from each Label's labelName, and a
        // null label shows an empty title.
        mHorizontalTabUtil = new HorizontalTabUtil<Label>(viewType, ViewPager);
        mHorizontalTabUtil.setOnSetTextListener(new HorizontalTabUtil.OnSetTextListener<Label>() {
            @Override
            public String setText(Label data) {
                if (data != null) {
                    return data.labelName;
                }
                return "";
            }
        });
    }


    public static void starAction(Context mContext) {
        mContext.startActivity(new Intent(mContext, MatchListActivity.class));
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onClick(View v) {

        if (v.getId() == R.id.llSearch) {
            // Opens the shared search screen with type 2, the same category value passed to the
            // label and banner requests here.
            Intent mIntent = new Intent(this, SearchActivity.class);
            mIntent.putExtra("type", 2);
            startActivity(mIntent);
        }
    }

    /**
     * 查询分类标签
     */
    public void netData() {
        // The loading state covers the page until the label reply arrives. Both a failed request
        // and an empty "labelList" end in the same error message, and only a non-empty list closes
        // it.
        errorViewUtil.showLoadding();
        HttpManage.request(HttpManage.createApi().lableList(2, 1, 100), this, false, new HttpManage.ResultListener<Map<String, List<Label>>>() {
            @Override
            public void success(Map<String, List<Label>> data) {
                listData = data.get("labelList");
                if (listData == null || listData.size() == 0) {
                    errorViewUtil.showError("没有获取到分类");
                    return;
                }
                errorViewUtil.close();
                // The tab list is set before notifying the adapter, since getCount and getItem
                // read listData directly.
                mHorizontalTabUtil.setTabList(listData);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String msg) {
                errorViewUtil.showError("没有获取到分类");
            }
        });
    }

    List<Banner> listBanner;

    public void netBander() {
        // The reply may arrive before or after pages exist. Pages built later receive the list
        // through getItem, and it is also posted on the default EventBus for any subscriber.
        HttpManage.request(HttpManage.createApi().homestayBannerList(2), this, false, new HttpManage.ResultListener<Map<String, List<Banner>>>() {
            @Override
            public void success(Map<String, List<Banner>> data) {
                if (data == null) {
                    return;
                }
                listBanner = data.get("banners");
                EventBus.getDefault().post(listBanner);
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }



    @Override
    protected int getLayoutID() {
        return R.layout.activity_match;
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a page it has not created yet. A page
            // therefore gets banners this way only if it is first built after netBander has
            // succeeded.
            MatchListFragment mFragment = new MatchListFragment();
            mFragment.setType(listData.get(position).labelId);
            if (listBanner != null) {
                mFragment.setListBinner(listBanner);
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            // Reports no pages until labels arrive, so getItem is never asked for an index into a
            // null listData.
            return listData == null ? 0 : listData.size();
        }
    }
}
