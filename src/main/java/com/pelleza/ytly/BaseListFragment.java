/*
 * Fragment version of the pull-to-refresh list base: the layout holds a PullToRefreshListView, and
 * an adapter forwards each call to the fragment's abstract list methods. Refresh and error retry
 * reset page to 0 and call netData, load calls netData with page unchanged, and the header and
 * footer text track the pull state.
 */
package com.pelleza.ytly;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.ErrorViewUtil;
import com.pelleza.ytly.view.PullToRefreshListView;
import com.pelleza.ytly.view.PullToRefreshView;

/**
 *fragment基类带刷新带加载
 */
public abstract class BaseListFragment extends BaseFragmnet {
    protected PullToRefreshListView lvData;
    protected BaseAdapter Adapter;
    /**
     * Reset to 0 on refresh and retry only; the subclass's netData moves it forward for loads.
     */
    protected int page;

    protected View RefreshView;
    protected View LoadView;
    View errorLayout;

    protected ErrorViewUtil mErrorViewUtil;
    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    public void initView(View view) {
        // Views are looked up on the passed view because the fragment's own view is not set until
        // onCreateView returns, and getActivity is used since mContext is still null here.
        lvData = (PullToRefreshListView) view.findViewById(R.id.lvData);
        errorLayout = view.findViewById(R.id.errorLayout);
        mErrorViewUtil = new ErrorViewUtil(getActivity(), errorLayout);
        lvData.setAdapter(Adapter = new Adapter());
    }

    @Override
    public void initDate() {
        mErrorViewUtil.setErrorClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry drops back to the first page and shows loading in the error area while
                // netData runs.
                page=0;
                netData();
                mErrorViewUtil.showLoadding();
            }
        });
        // Two inflations of one layout give the header and footer separate text views.
        RefreshView = LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_layout, null);
        LoadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_layout, null);
        ((ListView)lvData.RefreshView).setSelector(new ColorDrawable(0));
        ((ListView)lvData.RefreshView).setDividerHeight(DensityUtil.dip2px(getActivity(),5));
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(0));
        lvData.setOnRefreshListener(monRefreshListener);
    }
    /**
     * Needs RefreshView, so it only works after initDate; passing false drops the header and
     * disables pulling down.
     */
    public void setRefresh(boolean ref){
        lvData.setIsPullRefresh(ref);
        lvData.setHeadView(ref?RefreshView:null);
    }

    public void setLoad(boolean ref){
        lvData.setIsPullLoad(ref);
        lvData.setFooterView(ref?LoadView:null);
    }


    /**
     * Maps pull states to header and footer text; only onRefresh and onLoad trigger a fetch.
     */
    PullToRefreshView.onRefreshListener monRefreshListener = new PullToRefreshView.onRefreshListener() {
        @Override
        public void onRefresh() {
            ((TextView) RefreshView.findViewById(R.id.ivText)).setText("正在刷新");
            page=0;
            netData();
        } //刷新

        @Override
        public void onLoad() {
            ((TextView) LoadView.findViewById(R.id.ivText)).setText("正在加载");
            netData();
        } //加载
        @Override
        public void onRefreshExceed() {
            ((TextView)RefreshView.findViewById(R.id.ivText)).setText("释放立即刷新");

        }

        @Override
        public void onLoadExceed() {
            ((TextView)LoadView.findViewById(R.id.ivText)).setText("释放立即加载");

        }

        @Override
        public void onRefreshLack() {
            ((TextView)RefreshView.findViewById(R.id.ivText)).setText("下拉刷新");

        }

        @Override
        public void onLoadLack() {
            ((TextView)LoadView.findViewById(R.id.ivText)).setText("上拉加载");

        }
    };

    public abstract void netData();

    public abstract View getView(int position, View view, ViewGroup viewGroup);

    public Object getItem(int i) {
        return null;
    }

    /**
     * Item ids default to positions and the list has one view type; override both for mixed rows.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public abstract int getCount();

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return BaseListFragment.this.getCount();
        }

        @Override
        public Object getItem(int i) {
            return BaseListFragment.this.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            return BaseListFragment.this.getItemId(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return BaseListFragment.this.getView(position, view, viewGroup);
        }

        @Override
        public int getViewTypeCount() {
            return BaseListFragment.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return BaseListFragment.this.getItemViewType(position);
        }
    }
}
