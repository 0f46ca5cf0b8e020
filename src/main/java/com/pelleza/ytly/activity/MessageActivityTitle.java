/*
 * Shows system messages in a paged list with pull-to-refresh and load-more. initViewDate clears
 * the push message count, styles the list, enables both gestures and requests the first page.
 * netData fetches ten messages per page with the application token, and getView renders each item
 * from listData. The page counter goes up before each request and back down on error.
 */
package com.pelleza.ytly.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.SysMessage;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.receiver.JpushReceiver;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageActivityTitle extends BaseTitleListActivity {

    /**
     * Null until the first successful response; getCount reports 0 until then.
     */
    List<SysMessage> listData;

    @Override
    protected void initViewDate() {
        //清除消息
        JpushReceiver.setMessageNum(this,0);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitleDate("我的消息", R.mipmap.icon_back_white, 0);

        // With clip-to-padding off, items scroll into the 5dp padding at the top and bottom.
        lvData.RefreshView.setClipToPadding(false);
        lvData.RefreshView.setPadding(0, DensityUtil.dip2px(this,5), 0, DensityUtil.dip2px(this,5));
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        ((ListView)lvData.RefreshView).setDividerHeight(DensityUtil.dip2px(this,5));


        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        if (listData == null) return 0;
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses recycled rows, but the id lookups below still run on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_message, null);
        }

        TextView tvMessage=(TextView)convertView.findViewById(R.id.tvMessage);
        TextView tvDate=(TextView)convertView.findViewById(R.id.tvDate);
        TextView tvWeek=(TextView)convertView.findViewById(R.id.tvWeek);
        ImageView ivHead=(ImageView)convertView.findViewById(R.id.ivHead);

        SysMessage mSysMessage=listData.get(position);
        tvMessage.setText(mSysMessage.pushContent==null?"":mSysMessage.pushContent);

        tvDate.setText(mSysMessage.pushTime==null?"":mSysMessage.pushTime);

        GlideUtil.loadCircular(this,ivHead, mSysMessage.coverPic);
        return convertView;
    }

    @Override
    public void netData() {
        // The full-screen loading view appears only for the very first load, before any data
        // exists.
        if (page == 0 && listData == null)
            mErrorViewUtil.showLoadding();

        // ++page makes the request ask for the next page number, so a counter at 0 fetches page 1,
        // with ten items per page.
        HttpManage.request(HttpManage.createApi().getSysMessage(mMainApplication.getToken(),++page, 10),this, false, new HttpManage.ResultListener<List<SysMessage>>() {
            @Override
            public void success(List<SysMessage> list) {
                if (listData == null) listData = new ArrayList<>();
                TextView ivText;
                // Page 1 replaces the list, because removeAll with the list itself empties it. The
                // status text then goes into the refresh header instead of the load footer.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    ivText = (TextView) LoadView.findViewById(R.id.ivText);
                }

                if (list != null) listData.addAll(list);
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else {
                    // 首页刷新或没有更多数据时显示提示文字
                    if (page == 1 || list == null || list.size() == 0) {
                        // A first page shows "刷新成功" and a later empty page shows "没有更多数据"; a later
                        // non-empty page just completes loading.
                        String state = page == 1 ? "刷新成功" : "没有更多数据";
                        lvData.onAnimCompleted();
                        ivText.setText(state);
                    } else {
                        lvData.onCompleted();
                    }
                }
            }

            @Override
            public void error(int code, String error) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(error);

                }
                // Undoing the increment makes the next attempt request the same page again.
                page--;
            }
        });
    }
}
