/*
 * Base for list screens with pull-to-refresh and pull-to-load: it binds a PullToRefreshView to an
 * adapter that forwards every call to abstract methods on the activity, so subclasses supply rows
 * by overriding getCount and getView here. Refresh and error retry reset page to 0 and call
 * netData; load calls netData without touching page, leaving paging to the subclass. The header
 * and footer text follows the pull state reported to monRefreshListener.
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
import com.pelleza.ytly.view.PullToRefreshView;

/**
 * 列表基类带刷新带加载
 */
public abstract class BaseListActivity extends BaseActivity {
    protected PullToRefreshView lvData;
    protected BaseAdapter Adapter;
    /**
     * Set to 0 on refresh and error retry; never advanced here, so netData owns its increments.
     */
    protected int page;

    protected View RefreshView;
    protected View LoadView;
    View errorLayout;
    protected ErrorViewUtil mErrorViewUtil;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initView() {
        lvData = (PullToRefreshView) findViewById(R.id.lvData);
        errorLayout = findViewById(R.id.errorLayout);
        mErrorViewUtil = new ErrorViewUtil(this, errorLayout);
        // The protected Adapter field holds the same instance the list uses, so
        // notifyDataSetChanged on it redraws the rows.
        lvData.setAdapter(Adapter = new Adapter());
    }

    @Override
    protected void initDate() {
        mErrorViewUtil.setErrorClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from the first page and swaps the error layout for the loading
                // state.
                page=0;
                netData();
                mErrorViewUtil.showLoadding();
            }
        });
        // Header and footer come from the same layout but are separate inflated instances, so each
        // keeps its own text.
        RefreshView = LayoutInflater.from(this).inflate(R.layout.view_refresh_layout, null);
        LoadView = LayoutInflater.from(this).inflate(R.layout.view_refresh_layout, null);
        ((ListView)lvData.RefreshView).setSelector(new ColorDrawable(0));
        ((ListView)lvData.RefreshView).setDividerHeight(DensityUtil.dip2px(this,5));
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(0));
        lvData.setOnRefreshListener(monRefreshListener);
    }
    /**
     * Uses RefreshView, which initDate creates, so call it after initDate, for example from
     * initViewDate; false removes the header and the pull gesture.
     */
    public void setRefresh(boolean ref){
        lvData.setIsPullRefresh(ref);
        lvData.setHeadView(ref?RefreshView:null);
    }

    /**
     * Same as setRefresh, for the footer and pull-to-load.
     */
    public void setLoad(boolean ref){
        lvData.setIsPullLoad(ref);
        lvData.setFooterView(ref?LoadView:null);
    }


    /**
     * Each callback updates the header or footer text; only onRefresh and onLoad also fetch data.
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

    /**
     * Defaults for a single-type list whose item ids are their positions; override them for richer
     * adapters.
     */
    public Object getItem(int i) {
        return null;
    }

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
            return BaseListActivity.this.getCount();
        }

        @Override
        public Object getItem(int i) {
            return BaseListActivity.this.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            return BaseListActivity.this.getItemId(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return BaseListActivity.this.getView(position, view, viewGroup);
        }

        @Override
        public int getViewTypeCount() {
            return BaseListActivity.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return BaseListActivity.this.getItemViewType(position);
        }
    }
}
