/*
 * Shows a paged list of activity entries for one type and the app's current city. initDate styles
 * the list and builds an ActivityListAdapter over listData. initViewDate binds that adapter,
 * resets page and starts the first netData. Each netData call fetches the next page of 10 through
 * HttpManage, then either replaces or extends listData.
 */
package com.pelleza.ytly.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.adapter.ActivityListAdapter;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityListFragment extends BaseListFragment {

    /**
     * Sent as the activity filter on every request, so it should be set through setType before
     * initViewDate starts the first load.
     */
    String type;
    List<ActivityInfo> listData;
    ActivityListAdapter mAdapter;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initDate() {
        super.initDate();
        listData = new ArrayList<ActivityInfo>();
        // Lets rows scroll into the 10dp top and bottom padding instead of being cut off there;
        // the same 10dp is reused as the white divider height.
        lvData.RefreshView.setClipToPadding(false);
        int px = DensityUtil.dip2px(getContext(),10);
        lvData.RefreshView.setPadding(0,px,0,px);
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(0xffffffff));
        ((ListView)lvData.RefreshView).setDividerHeight(px);
        mAdapter = new ActivityListAdapter(getActivity());
        setLoad(true);
        setRefresh(true);
    }

    @Override
    public void initViewDate(View view) {
        mAdapter.setListActivityInfo(listData);
        lvData.setAdapter(mAdapter);
        // Page 0 here means the first netData call raises it to 1, which the success handler
        // treats as a full refresh.
        page = 0;
        netData();
    }

    @Override
    public void netData() {
        if(page == 0 && listData == null){
            mErrorViewUtil.showLoadding();
        }
        // Page is raised before the call, so requests go 1, 2, 3 and so on; error lowers it again
        // so that the failed page is requested on the next try.
        HttpManage.request(HttpManage.createApi().activityList(mMainApplication.getCity(),null,type,++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<ActivityInfo>>>() {
            @Override
            public void success(Map<String, List<ActivityInfo>> map) {
                if (listData == null) {
                    listData = new ArrayList<ActivityInfo>();
                }
                TextView tv;
                if(page == 1) {
                    lvData.onAnimCompleted();
                    // On page 1 the list empties itself in place before the new batch is added.
                    listData.removeAll(listData);
                    tv= (TextView) RefreshView.findViewById(R.id.ivText);
                }else{
                    tv= (TextView) LoadView.findViewById(R.id.ivText);
                }
                if (map.get("activityList") != null) listData.addAll(map.get("activityList"));
                mErrorViewUtil.close();
                mAdapter.notifyDataSetChanged();
                if(listData.size()==0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                    return;
                }
                // A later page that brought rows just ends loading. Page 1, or a later page with
                // an empty or missing batch, shows "refresh succeeded" or "no more data" in the
                // header or footer label.
                if (page != 1 && (map.get("activityList") != null && map.get("activityList").size() != 0))
                    lvData.onCompleted();
                else{
                    String s=page==1?"刷新成功":"没有更多数据";
                    lvData.onAnimCompleted();
                    tv.setText(s);
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                }
                page--;
            }
        });
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

}
