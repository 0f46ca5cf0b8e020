/*
 * Lists the signed-in user's fans, requested ten per page from fansList with the token from the
 * application object. Each row shows a round avatar, a user name and a signature. initViewDate
 * styles the title bar and the list padding and divider, enables refresh and load-more, then
 * starts the first request. netData pre-increments the shared page counter. The success callback
 * clears the list on page 1 and appends the "fansList" entries otherwise, and the error callback
 * rolls page back by one.
 */
package com.pelleza.ytly.activity;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的粉丝
 */

public class FansListActivity extends BaseTitleListActivity {
    @Override
    protected void initViewDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("我的粉丝",R.mipmap.icon_back_white,0);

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

        GlideUtil.loadCircular(FansListActivity.this,ivHead,item.icoUrl);
        // Null names and signatures fall back to empty strings, so a recycled row never keeps the
        // previous user's text.
        tvUserName.setText(item.userName == null?"":item.userName);
        tvSignature.setText(item.underwrite == null?"":item.underwrite);
        return convertView;
    }

    @Override
    public void netData() {
        // The loading indicator is shown only on the very first load, when no page has been
        // requested and no list exists yet.
        if (this.page == 0 && listData == null){
            mErrorViewUtil.showLoadding();
        }
        HttpManage.request(HttpManage.createApi().fansList(mMainApplication.getToken(), ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<UserInfo>>>() {
            @Override
            public void success(Map<String, List<UserInfo>> data) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }
                TextView view;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // A refresh lands on page 1, so the old rows are cleared before the new page
                    // is added.
                    listData.removeAll(listData);
                    view = RefreshView.findViewById(R.id.ivText);
                } else {
                    view = LoadView.findViewById(R.id.ivText);
                }

                if (data.get("fansList") != null) listData.addAll(data.get("fansList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();

                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else{
                    // Page 1 (a refresh) and an empty or missing "fansList" (no more fans) both
                    // set the header or footer label. Any other page just completes loading.
                    if (page == 1 || data.get("fansList") == null || data.get("fansList").size() == 0) {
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
                // The error message replaces the content only when nothing is on screen yet; rows
                // that are already loaded stay visible.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                }
                // Steps page back so a retry requests the same page again.
                page--;
            }
        });
    }
}
