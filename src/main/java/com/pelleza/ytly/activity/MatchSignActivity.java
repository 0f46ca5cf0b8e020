/*
 * Shows a match's details and its sub-projects, and lets the user start signing up for one
 * project. The Match from the "mMatch" extra is drawn at once, while netData fetches fresh details
 * by its matchId. On success the field is replaced, the view is rebuilt and matchStatus is
 * computed. Each project's sign button carries its MatchProject as a tag. onClick allows sign-up
 * only while matchStatus is 1 and the login check passes, then opens MatchSignEntryActivity with
 * the match and the project.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.MatchProject;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.LoadWebContentUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MatchSignActivity extends BaseTitleActivity implements View.OnClickListener {
    LinearLayout llMatchList,rlDateOfBirth;
    TextView tvMatchTitle,tvTime,tvAddress;
    WebView wvDetails;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_match_sign;
    }

    @Override
    protected void initView() {
        llMatchList=(LinearLayout)findViewById(R.id.llMatchList);

        tvMatchTitle= (TextView) findViewById(R.id.tvMatchTitle);
        tvTime= (TextView) findViewById(R.id.tvTime);
        tvAddress= (TextView) findViewById(R.id.tvAddress);
        wvDetails= (WebView) findViewById(R.id.wvDetails);
    }

    @Override
    protected void initDate() {
        setTitleDate("赛事报名",0,0);
        // Content loaded into the WebView is decoded as UTF-8 by default, and text is narrowed to
        // fit the screen width.
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    Match mMatch;
    /**
     *    接收传入的赛事
     */
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        mMatch= (Match) intent.getSerializableExtra("mMatch");

    }

    @Override
    protected void initViewDate() {
        // The detail request runs asynchronously, so the data from the intent is shown until it
        // returns. netData reads mMatch.matchId, so the extra must be present.
        netData();//请求数据
        initMatchView();
    }

    /**
     * 初始化UI
     */
    public void initMatchView(){
        if(mMatch!=null){
            tvMatchTitle.setText(mMatch.matchTitle==null?"":mMatch.matchTitle);
            tvTime.setText(mMatch.startTime==null?"":mMatch.startTime);
            tvAddress.setText(mMatch.matchPlace==null?"":mMatch.matchPlace);
            LoadWebContentUtil.loadContent(wvDetails,mMatch.matchContent);
            addMathcItem();
        }
    }

    /**
     * Stays 0 until the detail response arrives, so any earlier tap on a sign button reports that
     * sign-up has not started.
     */
    int matchStatus=0;
    /**
     * Compares now with three times in order: sign-up start, sign-up end and contest start.
     * Example: if sign-up has started but its end is still ahead, this returns 1. A null or
     * unparseable time throws, the exception is caught, and the result is 0.
     */
    public int initMatchStatus(){
        long current=Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat mFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long start=mFormat.parse(mMatch.signStartTime).getTime();
            if(start>current){//报名未开始
                return 0;
            }
            long end=mFormat.parse(mMatch.signEndTime).getTime();
            if(end>current){//报名中
                return 1;
            }
            long contestStart=mFormat.parse(mMatch.startTime).getTime();
            if(contestStart>current){//比赛未开始
                return 2;
            }
            return 3;//比赛开始
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     *    添加赛事子项目
     */
    public void addMathcItem(){
        // Old rows are cleared first because this runs again after the network response, and
        // without it the projects would be listed twice.
        llMatchList.removeAllViews();
        if(mMatch.matchProject!=null){
            for (MatchProject mMatchProject : mMatch.matchProject) {
                llMatchList.addView(initMatchItem(mMatchProject));
            }
        }
    }

    /**
     *    初始化赛事子项目控件
     */
    public View initMatchItem(MatchProject mMatchProject){
       View v=LayoutInflater.from(this).inflate(R.layout.item_match_project_info,null);
        TextView tvProject=(TextView)v.findViewById(R.id.tvProject);
        TextView tvPrice=(TextView)v.findViewById(R.id.tvPrice);
        tvProject.setText(mMatchProject.projectName==null?"":mMatchProject.projectName);
        // A null price shows "￥0.00". Any other value is appended as it is, without formatting.
        tvPrice.setText(mMatchProject.projectMoney==null?"￥0.00":"￥"+mMatchProject.projectMoney);
        TextView btnSign=(TextView) v.findViewById(R.id.btnSign);
        btnSign.setTag(mMatchProject);
        // For an already signed-up project, the label changes and the listener is removed, so
        // tapping does nothing. The tag is still set.
        if(mMatchProject.isSign==1){
            btnSign.setText("已报名");
            btnSign.setOnClickListener(null);
        }else{
            btnSign.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnSign){
            // Status 0 shows the not-yet-started message, and 2 or 3 show the sign-up-ended
            // message.
            if(matchStatus!=1){//报名未开始或者报名已结束
                showToast(matchStatus==0?"报名还未开始":"报名已经结束");
                return;
            }
            // If showLoginDialog returns true, sign-up stops here.
            if(showLoginDialog())return;
            Intent mIntent=new Intent(MatchSignActivity.this,MatchSignEntryActivity.class);
            mIntent.putExtra("mMatch",mMatch);
            mIntent.putExtra("mMatchProject",(Serializable)v.getTag());
            startActivity(mIntent);
        }
    }

    /**
     * 网络数据
     */
    public void netData() {
        HttpManage.request(HttpManage.createApi().matchDetail(mMainApplication.getToken(),mMatch.matchId), MatchSignActivity.this, false, new HttpManage.ResultListener<Match>() {
            @Override
            public void success(Match mMatch) {
                // The parameter shadows the field, so the outer reference is needed to replace the
                // stored match. The view is rebuilt before the status is computed from the new
                // times.
                MatchSignActivity.this.mMatch=mMatch;
                initMatchView();
                matchStatus=initMatchStatus();
            }

            // On error, the match from the intent stays on screen and matchStatus remains 0.
            @Override
            public void error(int code, String message) {

            }
        });
    }
}
