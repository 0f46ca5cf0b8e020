/*
 * Shows a paged, pull-to-refresh list of SponTicket entries requested from mySponNoteList with the
 * session token, ten per page. Each row shows a title, sign-up count, end date, rounded cover and
 * an ended or ongoing label. netData raises page before each request; its callback replaces the
 * list when page is 1, appends otherwise, and rolls page back on error. listData is shared between
 * the adapter methods and that callback. Tapping a row opens TicketManageActivity with that row's
 * SponTicket, and the inspect button opens QrCodeActivity.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.SponTicket;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 门票管理列表
 */

public class TicketManangeTitleListActivity extends BaseTitleListActivity {

    /**
     * Stays null until the first successful response. getCount treats null as empty, and netData
     * uses null to decide whether to show the first-load spinner.
     */
    List<SponTicket> listData;

    @Override
    protected void initDate() {
        super.initDate();
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void initViewDate() {
        // The 5dp padding, with clipToPadding off, lets rows scroll through the top and bottom
        // padding, and the same 5dp is the background-coloured gap between rows.
        int dp = DensityUtil.dip2px(this, 5);
        ((ListView) lvData.RefreshView).setPadding(0, dp, 0, dp);
        ((ListView) lvData.RefreshView).setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(dp);

        setTitleDate("门票列表", R.mipmap.icon_back_white, 0);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled view can be passed back, so every field below is set again for each
            // position.
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_match_manage_list, null);
        }
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        LinearLayout llDataInfo = (LinearLayout) view.findViewById(R.id.llDataInfo);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        TextView tvEndDate = (TextView) view.findViewById(R.id.tvEndDate);
        Button btnStatus = (Button) view.findViewById(R.id.btnStatus);
        Button btnInspect = (Button) view.findViewById(R.id.btnInspect);
        RelativeLayout rlData = (RelativeLayout) view.findViewById(R.id.rlData);

        SponTicket mData = listData.get(position);

        tvName.setText(mData.noteTitle == null ? "" : mData.noteTitle);
        tvNumber.setText("报名人数：" + mData.saleNum + "人");
        tvEndDate.setText("结束时间：" + (mData.endTime == null ? "" : mData.endTime));
        GlideUtil.loadCorners(this, ivImage, mData.coverPic, DensityUtil.dip2px(this, 5), RoundedCornersTransformation.CornerType.ALL);
        // isEnd returns 0 for ended, missing or unparsable dates, so all three cases show the
        // ended label.
        btnStatus.setText(isEnd(mData.endTime) == 0 ? "已结束" : "进行中");

        btnInspect.setOnClickListener(onClick);
        rlData.setOnClickListener(onClick);
        // The click handler reads this tag to know which SponTicket to open.
        rlData.setTag(mData);
        return view;
    }

    /**
     * Returns 1 only while the current time is before midnight at the start of endTime's date, and
     * 0 otherwise. The date is parsed without a time, so a note ending on the current day already
     * returns 0. A null or unparsable string also gives 0.
     */
    public int isEnd(String endTime) {
        if (endTime == null) {
            return 0;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parse = simpleDateFormat.parse(endTime);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(parse.getTime());
            if (Calendar.getInstance().getTimeInMillis() < mCalendar.getTimeInMillis()) {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void netData() {
        // Only the very first load, with nothing fetched yet, shows the full-screen spinner. Later
        // loads rely on the list's own indicators.
        if (page == 0 && listData == null) {
            mErrorViewUtil.showLoadding();
        }
        String token = mMainApplication.getToken();
        // page is raised before the request, so the callback sees the number of the page just
        // requested, 1 for the first load.
        page++;
        HttpManage.request(HttpManage.createApi().mySponNoteList(token, page, 10), this, false, new HttpManage.ResultListener<Map<String, List<SponTicket>>>() {
            @Override
            public void success(Map<String, List<SponTicket>> result) {
                if (listData == null) {
                    listData = new ArrayList<>();
                }
                TextView ivHint;

                // Page 1 drops the old rows and reports through the refresh header's hint. Later
                // pages report in the load-more footer.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivHint = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    ivHint = (TextView) LoadView.findViewById(R.id.ivText);
                }
                // A missing noteList adds nothing instead of failing.
                if (result.get("noteList") != null) listData.addAll(result.get("noteList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // An empty list shows the error view. On later pages, an empty batch marks the end
                // of the data and shows a no-more-data hint.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page != 1) {
                    if (result.get("noteList") == null || result.get("noteList").size() == 0) {
                        lvData.onAnimCompleted();
                        ivHint.setText("没有更多数据");
                    } else {
                        lvData.onCompleted();
                    }
                } else {
                    lvData.onAnimCompleted();
                    ivHint.setText("刷新成功");
                }
            }

            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(msg);
                }
                // Undoes the earlier increment, so the next call asks for the same page again.
                page--;
            }
        });
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row container and the inspect button share this listener. TicketManageActivity
            // receives the row's SponTicket along with an Interfacetype of 2.
            if (v.getId() == R.id.rlData) {
                Intent intent = new Intent(TicketManangeTitleListActivity.this, TicketManageActivity.class);
                intent.putExtra("sponTicket", (Serializable) v.getTag());
                intent.putExtra("Interfacetype", 2);
                startActivity(intent);
            } else if (v.getId() == R.id.btnInspect) {
                Intent intent = new Intent(TicketManangeTitleListActivity.this, QrCodeActivity.class);
                startActivity(intent);
            }
        }
    };
}
