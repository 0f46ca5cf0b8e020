/*
 * Paged match list that requests ten matches per page for the application's current city and the
 * set type. Each page is appended to listData, and a MatchListAdapter that also shows a banner
 * list is refreshed. The page counter is pre-incremented for each request and decremented on
 * failure, so a failed page is asked for again. Banners start as one local placeholder unless
 * supplied first, and are later replaced by List<Banner> events from EventBus. The fragment
 * registers for these in onCreate and leaves in onDestroy.
 */
package com.pelleza.ytly.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.adapter.MatchListAdapter;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.net.HttpManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有赛事列表
 */

public class MatchListFragment extends BaseListFragment {


    List<Banner> listBinner;//banner链接
    List<Match> listData;//赛事列表数据
    MatchListAdapter mAdapter;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unregistering in onDestroy, so banner events stop reaching
        // the fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The type string is sent unchanged as the filter of every list request.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void initDate() {
        super.initDate();
        // A list passed through setListBinner before this point is kept; otherwise a single banner
        // showing a local image is used.
        if (listBinner == null) {
            listBinner = new ArrayList<>();
            Banner banner = new Banner();
            banner.resIcon = R.mipmap.image_home_banner;
            listBinner.add(banner);
        }
        listData = new ArrayList<>();
        // The adapter receives the banner list only here at construction; after this, new banners
        // reach it only through getBanner.
        mAdapter = new MatchListAdapter(getActivity(), listBinner);
        setLoad(true);
        setRefresh(true);
    }

    @Override
    public void initViewDate(View view) {
        mAdapter.setListData(listData);
        lvData.setAdapter(mAdapter);
        // Resetting to 0 makes the pre-increment in netData request page 1 first.
        page = 0;
        netData();
    }


    public void setListBinner(List<Banner> listBinner) {
        this.listBinner = listBinner;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    //加载数据  page表示页数  page==1表示加载或刷新
    @Override
    public void netData() {
        if (page == 0 && listData == null) mErrorViewUtil.showLoadding();
        String city = mMainApplication.getCity();
        // Pre-increment: page 0 becomes 1 before the call, so the first request asks for page 1
        // with a page size of 10.
        HttpManage.request(HttpManage.createApi().matchList(city, type, ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<Match>>>() {
            @Override
            public void success(Map<String, List<Match>> data) {
                if (listData == null) listData = new ArrayList<>();
                final TextView view;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // A page-1 result replaces the list rather than appending to it, which is how
                    // a refresh discards old rows.
                    listData.removeAll(listData);
                    view = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    view = (TextView) LoadView.findViewById(R.id.ivText);
                }
                if (data.get("matchList") != null) listData.addAll(data.get("matchList"));
                mErrorViewUtil.close();
                mAdapter.notifyDataSetChanged();
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else {
                    // A later page that returned rows ends loading normally. A first page, or an
                    // empty later page, falls through to show a status text; for example, with 20
                    // rows shown, an empty page 3 shows the no-more-data text.
                    if (page != 1 && data.get("matchList") != null && data.get("matchList").size() != 0) {
                        lvData.onCompleted();
                    } else {
                        String text;
                        if (page == 1) {
                            text = "刷新成功";
                        } else {
                            text = "没有更多数据";
                        }
                        lvData.onAnimCompleted();
                        view.setText(text);
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                } else {
                    if (page == 1) {
                        ((TextView)
                                RefreshView
                                        .findViewById(R.id.ivText))
                                .setText("刷新失败");
                        lvData.onAnimCompleted();
                    } else {
                        ((TextView)
                                LoadView
                                        .findViewById(R.id.ivText))
                                .setText("加载失败");
                        lvData.onAnimCompleted();
                    }
                }
                // Undo the pre-increment so the next call asks for the same page again; a failed
                // page 3 leaves page at 2.
                page--;
            }
        });
    }

    //获取banner链接
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBanner(List<Banner> banners) {
        this.listBinner = banners;
        mAdapter.setListBinner(banners);
    }
}
