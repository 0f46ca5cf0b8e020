/*
 * Shows a paged, pull-to-refresh list of expansion entries, fetched ten at a time from expandList.
 * Each row is an image with a name and introduction, and tapping a row opens
 * ExpandDetailsActivity. The base list activity builds rows through getCount and getView. netData
 * and its callbacks share the page counter and listData: netData pre-increments page before each
 * request, the success callback replaces the list on page 1 and appends on later pages, and the
 * error callback steps page back.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.ExpandInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ExpandTitleListActivity extends BaseTitleListActivity {
    @Override
    protected void initViewDate() {
        setTitleDate("企业拓展",0,0);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    /**
     * Null until the first successful response; getCount reports 0 while it is null, so no rows
     * are drawn before data arrives.
     */
    List<ExpandInfo> listData;

    @Override
    public int getCount() {
        if (listData == null){
            return 0;
        }
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initExpandList(convertView,position);
    }
    private View initExpandList(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_expand_list, null);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        int screenWidth = DensityUtil.getScreenWidth(ExpandTitleListActivity.this);
        int Margin = DensityUtil.dip2px(ExpandTitleListActivity.this,10);
        // Height for a 16:9 box inside 10dp side margins, using integer division. A 1080px screen
        // at 3x density gives a margin of 30, then (1080 - 60) / 16 = 63, and 63 * 9 = 567.
        int Height = (screenWidth-Margin*2) / 16 * 9 ;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Height);
        params.setMargins(Margin,Margin,Margin,0);

        ExpandInfo item = listData.get(position);

        String name = "";
        name += (item.name == null)?"":item.name;
        tvName.setText(name+(item.introduction == null?"":item.introduction));
        if (ivImage != null){
            GlideUtil.loadCorners(this,ivImage,item.iconUrl,15,RoundedCornersTransformation.CornerType.ALL);
        }
        // The tag carries this row's item, so the click listener reads the entry currently bound
        // to the view even after the view is recycled for another position.
        convertView.setTag(item);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandInfo info = (ExpandInfo) v.getTag();
                Intent intent = new Intent(ExpandTitleListActivity.this, ExpandDetailsActivity.class);
                intent.putExtra("id",info.expandId);
                intent.putExtra("expandInfo",info);
                startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void netData() {
        // The full-screen loading view appears only on the very first load, before any page has
        // been requested or any list exists.
        if (this.page == 0 && listData == null){
            mErrorViewUtil.showLoadding();
        }
        HttpManage.request(HttpManage.createApi().expandList(++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<ExpandInfo>>>() {
            @Override
            public void success(Map<String, List<ExpandInfo>> data) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }
                TextView view;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // On page 1 the old rows are dropped before the new ones are added, so a
                    // refresh replaces the list instead of appending to it.
                    listData.removeAll(listData);
                    view = RefreshView.findViewById(R.id.ivText);
                } else {
                    view = LoadView.findViewById(R.id.ivText);
                }

                if (data.get("expandList") != null) listData.addAll(data.get("expandList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();

                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else{
                    // Page 1 is a refresh, and an empty or missing "expandList" on a later page
                    // means there is nothing more to load. Both cases call onAnimCompleted and set
                    // the header or footer label. A non-empty later page only calls onCompleted,
                    // so loading can continue.
                    if (page == 1 || data.get("expandList") == null || data.get("expandList").size() == 0) {
                        String text =page == 1?"刷新成功":"没有更多数据";
                        lvData.onAnimCompleted();
                        view.setText(text);
                    }else {
                        lvData.onCompleted();
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                }else {
                    if (page == 1){
                        ((TextView) RefreshView.findViewById(R.id.ivText)).setText("刷新失败");
                        lvData.onAnimCompleted();
                    }else {
                        ((TextView) LoadView.findViewById(R.id.ivText)).setText("加载失败");
                        lvData.onAnimCompleted();
                    }
                }
                // Undoes the pre-increment in netData, so the next refresh or load-more asks for
                // the page that failed.
                page--;
            }
        });
    }
}
