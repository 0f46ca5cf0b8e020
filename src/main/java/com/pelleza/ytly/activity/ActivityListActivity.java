/*
 * Shows event categories as tabs over a swipeable pager, with one ActivityListFragment per
 * category label fetched from the server. initView finds the views, initDate builds the tab helper
 * and the error view, and initViewDate attaches an empty adapter and then calls netData. On
 * success netData stores the labels in listData, which the tab helper and the pager adapter both
 * read, and refreshes both. initDate must run before initViewDate because netData uses
 * errorViewUtil at once.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.fragment.ActivityListFragment;
import com.pelleza.ytly.model.Label;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.view.ErrorViewUtil;
import com.pelleza.ytly.view.HorizontalTabUtil;

import java.util.List;
import java.util.Map;

//赛事列表
public class ActivityListActivity extends BaseActivity {

    ViewPagerAdapter mAdapter;

    ViewPager ViewPager;

    /**
     * Category labels from the last successful response; null until then, which getCount turns
     * into zero pages.
     */
    List<Label> listData;

    HorizontalTabUtil<Label> mHorizontalTabUtil;


    View viewType;

    View errorLayout;

    ErrorViewUtil errorViewUtil;

    @Override
    protected void initView() {
        viewType = findViewById(R.id.viewTabType);
        ViewPager = (ViewPager) findViewById(R.id.ViewPager);
        errorLayout = findViewById(R.id.errorLayout);

    }

    @Override
    protected void initDate() {
        initTabUtil();
        errorViewUtil = new ErrorViewUtil(this, errorLayout);
    }

    @Override
    protected void initViewDate() {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        ViewPager.setAdapter(mAdapter);
        netData();
    }

    public void initTabUtil() {
        // Binds the tab row to the pager by passing the pager field explicitly.
        mHorizontalTabUtil = new HorizontalTabUtil<>(viewType, this.ViewPager);
        mHorizontalTabUtil.setOnSetTextListener(new HorizontalTabUtil.OnSetTextListener<Label>() {
            @Override
            public String setText(Label item) {
                // A null label gets an empty tab title instead of a NullPointerException.
                if (item != null) {
                    return item.labelName;
                }
                return "";
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.llSearch) {
            Intent intent=new Intent(this, SearchActivity.class);
            // Opens search with type 1.
            intent.putExtra("type",1);
            startActivity(intent);
        }
    }

    public void onBackClick(View v) {
        finish();
    }

    public static void starAction(Context context) {
        context.startActivity(new Intent(context, ActivityListActivity.class));
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment for the page and passes it that label's labelId. The pager only
         * asks for positions below getCount, so listData is non-null here.
         */
        public Fragment getItem(int position) {
            ActivityListFragment matchFragment = new ActivityListFragment();
            matchFragment.setType(listData.get(position).labelId);
            return matchFragment;
        }

        public int getCount() {
            if (listData == null) return 0;
            return listData.size();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_match;
    }


    public void netData() {
        // The loading state stays until the response either closes it or replaces it with an error
        // message.
        errorViewUtil.showLoadding();
        // The response map is read under the key "labelList", with 1, 1 and 100 passed as the
        // request arguments.
        HttpManage.request(HttpManage.createApi().lableList(1, 1, 100), this, false, new HttpManage.ResultListener<Map<String, List<Label>>>() {
            @Override
            public void success(Map<String, List<Label>> map) {
                listData = map.get("labelList");
                // A missing or empty list shows the same message as a failed request, and the
                // pager keeps zero pages.
                if (listData == null || listData.size() == 0) {
                    errorViewUtil.showError("没有获取到分类");
                } else {
                    errorViewUtil.close();
                    // Tabs and pages are both refreshed from the same listData, so tab i lines up
                    // with page i.
                    mHorizontalTabUtil.setTabList(listData);
                    mAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void error(int errorCode, String message) {
                errorViewUtil.showError("没有获取到分类");
            }
        });
    }


}
