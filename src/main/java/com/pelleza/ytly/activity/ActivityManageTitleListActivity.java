/*
 * Paged list of the current user's sponsored activities, 10 per request, using the refresh and
 * load-more list from BaseTitleListActivity. The class also serves as the list's adapter: getCount
 * and getView read listData directly. netData advances page before each request, replaces the list
 * on page 1, appends on later pages and steps page back on failure. Tapping a row opens
 * ActivityManageActivity with that row's activity, and the inspect button opens QrCodeActivity.
 * isEnd compares the sign-up end date with the current time to label each row.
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
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.SponAcitvity;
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

//活动管理列表
public class ActivityManageTitleListActivity extends BaseTitleListActivity {


    /**
     * Null until the first successful response; getCount reports 0 until then.
     */
    List<SponAcitvity> listData;

    @Override
    protected void initDate() {
        super.initDate();
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void initViewDate() {
        // The same 5dp is used as top and bottom list padding and as the divider height. With
        // clipping off, rows scroll through the padding.
        int padding = DensityUtil.dip2px(this, 5);
        ((ListView) lvData.RefreshView).setPadding(0, padding, 0, padding);
        ((ListView) lvData.RefreshView).setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);

        setTitleDate("活动列表", R.mipmap.icon_back_white, 0);
         /*初始化刷新*/
        setLoad(true);
        setRefresh(true);
        // page starts at 0 here, so this first call requests page 1.
        netData();

    }

    @Override
    public int getCount() {
        if (listData == null) return 0;
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows take their data from listData in getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when nothing can be recycled; otherwise the row is reused. Every
        // field below is set again so a recycled row keeps no old values.
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_match_manage_list, null);
        }

        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        LinearLayout llData = (LinearLayout) convertView.findViewById(R.id.llDataInfo);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
        TextView tvEndDate = (TextView) convertView.findViewById(R.id.tvEndDate);
        Button btnStatus = (Button) convertView.findViewById(R.id.btnStatus);
        Button btnInspect = (Button) convertView.findViewById(R.id.btnInspect);
        View viewData = convertView.findViewById(R.id.rlData);
        SponAcitvity sponAcitvity = listData.get(position);
        tvName.setText(sponAcitvity.activityTitle == null ? "" : sponAcitvity.activityTitle);
        tvNumber.setText("报名人数：" + sponAcitvity.saleNum + "人");
        tvEndDate.setText("结束活动时间：" + (sponAcitvity.signEndTime == null ? "" : sponAcitvity.signEndTime));
        //加载封面
        GlideUtil.loadCorners(this, ivImage, sponAcitvity.coverPic, DensityUtil.dip2px(this, 5), RoundedCornersTransformation.CornerType.ALL);
        // isEnd returns 0 for ended, missing or unparseable dates, so those rows read 已结束.
        btnStatus.setText(isEnd(sponAcitvity.signEndTime) == 0 ? "已结束" : "进行中");
        // One shared listener serves both targets and tells them apart by view id.
        btnInspect.setOnClickListener(onClick);
        viewData.setOnClickListener(onClick);
        // The tag carries this row's activity to the click handler, so a recycled row always opens
        // the item it currently shows.
        viewData.setTag(sponAcitvity);
        return convertView;
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rlData) {
                Intent intent=new Intent(ActivityManageTitleListActivity.this,ActivityManageActivity.class);
                // The activity is passed under the key "sponAcitvity", which
                // ActivityManageActivity reads back with getSerializableExtra.
                intent.putExtra("sponAcitvity",(Serializable)v.getTag());
                startActivity(intent);
            } else if (v.getId() == R.id.btnInspect) {
                // Starts the QR screen with no extras.
                Intent intent=new Intent(ActivityManageTitleListActivity.this,QrCodeActivity.class);
                startActivity(intent);
            }
        }
    };

    //判断时间是否结束
    public int isEnd(String end) {
        // Returns 1 while the activity is still running and 0 otherwise; a null end date counts as
        // ended.
        if (end == null) {
            return 0;
        }
        // Only a leading year-month-day is parsed. Such a string becomes local midnight at the
        // start of that day, so the activity counts as ended from that midnight on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(end);
            Calendar endDay = Calendar.getInstance();
            endDay.setTimeInMillis(date.getTime());

            Calendar now = Calendar.getInstance();
            // Strictly before the end instant gives 1; being at or past it gives 0.
            if (now.getTimeInMillis() < endDay.getTimeInMillis()) {
                return 1;
            } else {
                return 0;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so bad dates also count as ended.
        return 0;
    }


    @Override
    public void netData() {
        // The full-screen loading state appears only on the very first load, never on later
        // refreshes or load-more calls.
        if (page == 0 && listData == null) {
            mErrorViewUtil.showLoadding();
        }
        // page is incremented before the request, so inside the callbacks it holds the page just
        // fetched. The token comes from the application and the page size is 10.
        HttpManage.request(HttpManage.createApi().mySponAcitvityList(mMainApplication.getToken(), ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<SponAcitvity>>>() {
            @Override
            public void success(Map<String, List<SponAcitvity>> map) {
                if (listData == null) listData = new ArrayList<>();
                TextView footTextView = null;
                // Page 1 is a refresh: removeAll with the list itself empties it, and the status
                // text goes to the refresh header instead of the load-more footer.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    footTextView = ((TextView) RefreshView.findViewById(R.id.ivText));
                } else {
                    footTextView = ((TextView) LoadView.findViewById(R.id.ivText));
                }
                // A response without "activityList" adds nothing but is still handled as a
                // success.
                if (map.get("activityList") != null) listData.addAll(map.get("activityList"));

                mErrorViewUtil.close();


                Adapter.notifyDataSetChanged();
                // Either shows an error for an empty list, or ends with a status text, or just
                // ends loading. For example, page 1 shows 刷新成功, and page 3 returning no items
                // shows 没有更多数据.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page == 1 || map.get("activityList") == null || map.get("activityList").size() == 0) {
                    String str = page == 1 ? "刷新成功" : "没有更多数据";
                    lvData.onAnimCompleted();
                    footTextView.setText(str);
                } else {
                    lvData.onCompleted();
                }

            }

            @Override
            public void error(int errorCode, String message) {
                lvData.onAnimCompleted();
                // Rows already loaded stay visible; the error message replaces the list only when
                // nothing is loaded.
                if (listData == null || listData.size() == 0) {

                    mErrorViewUtil.showError(message);
                }
                // Undoes the increment so the next refresh or load-more requests the same page
                // again.
                page--;
            }
        });
    }
}
