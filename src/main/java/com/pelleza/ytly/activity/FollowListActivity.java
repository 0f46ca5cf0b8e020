/*
 * Lists the users the signed-in user follows, requested ten per page from focusList with the
 * application's token. Tapping a row opens that user's home page. initViewDate styles the title
 * bar and list, enables refresh and load-more, and starts the first request. netData
 * pre-increments the shared page counter. On success the "userList" entries replace the list on
 * page 1 or are appended after it, and on error page is rolled back by one.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的关注
 */

public class FollowListActivity extends BaseTitleListActivity {
    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("我的关注",R.mipmap.icon_back_white,0);
        int Space = DensityUtil.dip2px(this,5);
        // With clipping off, rows scroll through the 5dp top and bottom padding instead of being
        // cut off at the padded edge.
        lvData.RefreshView.setClipToPadding(false);
        lvData.RefreshView.setPadding(0,Space,0,Space);
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.diving)));
        ((ListView)lvData.RefreshView).setDividerHeight(1);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    /**
     * Null until the first successful response; getCount returns 0 until then.
     */
    List<UserInfo> listData;

    @Override
    public int getCount() {
        if (listData == null){
            return 0;
        }
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_follow_list, null);
        }
        ImageView ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
        TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
        TextView tvSignature = (TextView) convertView.findViewById(R.id.tvSignature);
        UserInfo item = listData.get(position);

        GlideUtil.loadCircular(FollowListActivity.this,ivHead,item.icoUrl);
        tvUserName.setText(item.userName == null?"":item.userName);
        tvSignature.setText(item.underwrite == null?"":item.underwrite);
        // The row's UserInfo is stored as the tag, so the listener below passes the user currently
        // bound to this recycled view.
        convertView.setTag(item);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowListActivity.this,UserHomePageActivity.class);
                // The tag is sent as a Serializable extra under "userinfo", so UserInfo has to
                // stay serializable for this hand-off to work.
                intent.putExtra("userinfo", (Serializable) v.getTag());
                startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void netData() {
        // The full-screen loading view is used only for the very first load.
        if (this.page == 0 && listData == null){
            mErrorViewUtil.showLoadding();
        }
        HttpManage.request(HttpManage.createApi().focusList(mMainApplication.getToken(), ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<UserInfo>>>() {
            @Override
            public void success(Map<String, List<UserInfo>> data) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }
                TextView view;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // A refresh lands on page 1, so existing rows are cleared before the fresh
                    // page is added.
                    listData.removeAll(listData);
                    view = RefreshView.findViewById(R.id.ivText);
                } else {
                    view = LoadView.findViewById(R.id.ivText);
                }

                if (data.get("userList") != null) listData.addAll(data.get("userList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();

                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else{
                    // A refresh, or a later page with an empty or missing "userList", sets the
                    // refresh or no-more label. A non-empty later page only completes loading so
                    // that more can be fetched.
                    if (page == 1 || data.get("userList") == null || data.get("userList").size() == 0) {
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
                // The error is shown full-screen only when no rows are loaded; otherwise the
                // current list stays.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                }
                // Rolls back the pre-increment, so the failed page is requested again next time.
                page--;
            }
        });
    }
}
