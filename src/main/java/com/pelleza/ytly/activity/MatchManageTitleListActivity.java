/*
 * Shows the signed-in user's sponsored matches as a list that can be refreshed and paged. Rows are
 * fetched from the server ten at a time. initViewDate styles the list, turns on pull-to-refresh
 * and load-more, and requests the first page through netData. Each successful response adds its
 * "matchList" entries to listData, clearing it first when the page is 1, and then tells the
 * adapter to redraw. A failed request rolls back the page counter. getView binds each row: tapping
 * the row opens MatchManageActivity with the tapped SponMatch, and the inspect button opens
 * QrCodeActivity.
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
import com.pelleza.ytly.model.SponMatch;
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

public class MatchManageTitleListActivity extends BaseTitleListActivity {

    /**
     *    设置标题颜色
     */
    @Override
    protected void initDate() {
        super.initDate();
        setTitleColor( getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
    }

    /**
     *    初始化控件
     */
    @Override
    protected void initViewDate() {
        // space is 5dp in pixels and is used both as the top and bottom padding and as the divider
        // height, so the gaps between rows match the gaps at the ends. With clipToPadding off,
        // rows can still scroll into the padding.
        int space=DensityUtil.dip2px(this,5);
        ((ListView) lvData.RefreshView).setPadding(0, space, 0, space);
        ((ListView) lvData.RefreshView).setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(space);

        setTitleDate("赛事列表",R.mipmap.icon_back_white,0);
        setLoad(true);
        setRefresh(true);

        // The first page is requested as soon as the views are set up.
        netData();
    }

    /**
     *   获取列表数量
     */
    @Override
    public int getCount() {
        // listData stays null until the first successful response, so the list reports no rows
        // before then.
        return listData==null?0:listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * click事件
     */
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag holds the SponMatch set in getView. It is sent on as the "sponMatch"
            // extra, with Interfacetype set to 1.
            if(v.getId()==R.id.rlData){
                Intent mIntent=new Intent(MatchManageTitleListActivity.this,MatchManageActivity.class);
                mIntent.putExtra("sponMatch",(Serializable) v.getTag());
                mIntent.putExtra("Interfacetype",1);
                startActivity(mIntent);
            }else if(v.getId()==R.id.btnInspect){
                // The inspect button starts QrCodeActivity with no extras, so no data from the row
                // is passed along.
                Intent mIntent=new Intent(MatchManageTitleListActivity.this,QrCodeActivity.class);
                startActivity(mIntent);
            }
        }
    };

    /**
     *    初始化列表控件填充数据
     */
    List<SponMatch>listData;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse their inflated view. Every text, tag and listener below is set again
        // on each call, so nothing from an earlier position stays on the row.
        if(convertView==null){
            convertView=LayoutInflater.from(this).inflate(R.layout.item_activity_match_manage_list,null);
        }
              ImageView ivImage= (ImageView) convertView.findViewById(R.id.ivImage);
        LinearLayout llDataInfo= (LinearLayout) convertView.findViewById(R.id.llDataInfo);
        TextView tvName= (TextView) convertView.findViewById(R.id.tvName);
        TextView tvNumber= (TextView) convertView.findViewById(R.id.tvNumber);
        TextView tvEndDate= (TextView) convertView.findViewById(R.id.tvEndDate);
        Button btnStatus= (Button) convertView.findViewById(R.id.btnStatus);
        Button btnInspect= (Button) convertView.findViewById(R.id.btnInspect);
        RelativeLayout rlData= (RelativeLayout) convertView.findViewById(R.id.rlData);

        SponMatch mSponMatch=listData.get(position);
        tvName.setText(mSponMatch.matchTitle==null?"":mSponMatch.matchTitle);
        tvNumber.setText("报名人数："+mSponMatch.saleNum+"人");
        tvEndDate.setText("结束活动时间："+(mSponMatch.endTime==null?"":mSponMatch.endTime));
        // isEnd returns 1 only when the end time is strictly in the future. A null end time, an
        // unparseable one, or one that has already passed all show "已结束".
        btnStatus.setText(isEnd(mSponMatch.endTime)==0?"已结束":"进行中");

        GlideUtil.loadCorners(this,ivImage,mSponMatch.coverPic,DensityUtil.dip2px(this,5), RoundedCornersTransformation.CornerType.ALL);

        btnInspect.setOnClickListener(onClick);
        rlData.setOnClickListener(onClick);
        // The tag is reset on every bind, so a recycled row always points at the match it
        // currently shows.
        rlData.setTag(mSponMatch);
        return convertView;
    }

    /**
     *  判断赛事是否结束
     */
    public int isEnd(String end){
        // A missing end time counts as ended.
        if(end==null){
            return 0;
        }
        SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设定输入的时间格式
        try {
            Date date=mSimpleDateFormat.parse(end);  //parse(字符串)以字符串的内容为标准进行格式化
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(date.getTime());
            // Example: if the end time parses to T millis, this returns 1 while now < T, and
            // returns 0 once now equals or passes T.
            if(Calendar.getInstance().getTimeInMillis()<d.getTimeInMillis()){
                return 1;
            }else{
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 网络数据
     */
    @Override
    public void netData() {
            // The full-screen loading view appears only on the very first load, before any data
            // exists. Later loads rely on the list's own header and footer.
            if(page==0&&listData==null){
            mErrorViewUtil.showLoadding();
            }



        // page is incremented before the request, so the first call asks for page 1 with a page
        // size of 10. The error path undoes the increment.
        HttpManage.request(HttpManage.createApi().mySponMatchList(mMainApplication.getToken(),++page,10), this, false, new HttpManage.ResultListener<Map<String,List<SponMatch>>>() {
            @Override
            public void success(Map<String,List<SponMatch>> mSponMatch) {

  // The list is created lazily on the first successful response.
  if(listData==null){
      listData=new ArrayList<>();
  }

                TextView tvText=null;
// A page-1 response comes from the first load or a refresh. It ends the refresh animation, takes
// its hint text from the refresh header and clears the old rows before new ones are added. Later
// pages use the footer's text instead.
if(page==1){
 lvData.onAnimCompleted();
    tvText=(TextView)RefreshView.findViewById(R.id.ivText);
    listData.removeAll(listData);
}else{
    tvText=(TextView)LoadView.findViewById(R.id.ivText);
}
                // If the "matchList" key is missing, nothing is added, but the response is still
                // treated as a success.
                if(mSponMatch.get("matchList")!=null) listData.addAll(mSponMatch.get("matchList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // If the list is still empty after merging, the error view asks the user to
                // refresh.
                if(listData!=null&&listData.size()==0){
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else if(page!=1&&mSponMatch.get("matchList")!=null&&mSponMatch.get("matchList").size()!=0){
                    lvData.onCompleted();
                }else {
                    String hint=page==1?"刷新成功":"没有更多数据";
                    lvData.onAnimCompleted();
                    tvText.setText(hint);
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                // The error message takes over the screen only when no rows are shown. Otherwise
                // the existing rows stay visible.
                if(listData==null||listData.size()==0){
                mErrorViewUtil.showError(message);
                }
                // Rolls back the increment so that the next attempt requests the same page again.
                page--;
            }
        });
    }
}
