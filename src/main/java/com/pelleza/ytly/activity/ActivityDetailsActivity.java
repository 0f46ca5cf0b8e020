/*
 * Shows one activity's details and starts date choice, sign-up, collecting, following the sponsor,
 * calling support and opening a map. The ActivityInfo passed in the intent is drawn first by
 * initDetails. onStart then fetches fresh details by id through netData, replaces mActivityInfo
 * and redraws, so the screen reloads each time it becomes visible. onClick routes clicks by view
 * id. The collect and follow requests show a load dialog and change the local flags only on
 * success. The date screen is started for a result with request code 1, and its chosen FiledInfo
 * comes back through onActivityResult.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.FiledInfo;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.Sponsor;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GPSUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class ActivityDetailsActivity extends BaseTitleActivity {
    View viewBinner,viewSponsor,viewComment;
    TextView tvActivityName,tvPrice,tvPeopleNum,tvDate,tvAddress,
            tvCollectionText,tvGoDate,tvFollow,tvLimitNum,tvStartDate;
    WebView wvDetails;
    CheckBox cbCollection;
    ActivityInfo mActivityInfo;
    String id;
    LinearLayout llScore,llSponsorOperation;
    View rlComment;
    BinnerViewPagerUtil mBinnerViewPagerUtil;
    FiledInfo mSelectFiled;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_activity_details;
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        viewSponsor = findViewById(R.id.viewSponsor);
        viewComment = findViewById(R.id.viewComment);
        tvActivityName = (TextView)findViewById(R.id.tvActivityName);
        tvPrice = (TextView)findViewById(R.id.tvPrice);
        tvPeopleNum = (TextView)findViewById(R.id.tvPeopleNum);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvGoDate = (TextView)findViewById(R.id.tvGoDate);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        tvCollectionText = (TextView)findViewById(R.id.tvCollectionText);
        tvFollow = (TextView)findViewById(R.id.tvFollow);
        wvDetails = (WebView)findViewById(R.id.wvDetails);
        llScore = (LinearLayout)findViewById(R.id.llScore);
        llSponsorOperation = (LinearLayout)findViewById(R.id.llSponsorOperation);
        rlComment = findViewById(R.id.rlComment);
        cbCollection = (CheckBox)findViewById(R.id.cbCollection);
        tvLimitNum = (TextView)findViewById(R.id.tvLimitNum);
        tvStartDate = (TextView)findViewById(R.id.tvStartDate);
    }

    @Override
    protected void initDate() {
        // Banner adapter that loads each image URL into its ImageView.
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String data,ImageView iv) {
                Glide.with(iv.getContext()).load(data).into(iv);
                GlideUtil.load(iv, data);
            }
        };

        // Banner height is three fifths of the screen width, with integer division first: a width
        // of 1080 gives 1080/5*3 = 648.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this)/5*3);
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
    @Override
    protected void initIntent(Intent mIntent) {
        super.initIntent(mIntent);
        // Without an intent, id and mActivityInfo stay null, and initDetails then draws nothing
        // until netData succeeds.
        if(mIntent != null) {
            id = mIntent.getStringExtra("id");
            mActivityInfo = (ActivityInfo)mIntent.getSerializableExtra("mActivityInfo");
        }
    }
    @Override
    protected void initViewDate() {
        setTitleDate("活动详情",0,R.mipmap.icon_share_gray);
        initDetails();
    }
    @Override
    public void onRightClick(View v) {
        ShareDialog.Builder builder = new ShareDialog.Builder(this);
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the date and sign-up screens, so the details
        // are refetched each time.
        netData();
    }
    public void initDetails(){
        // Nothing can be drawn before either the intent data or the network result is present.
        if(mActivityInfo == null){
            return;
        }

        initPager();

        tvActivityName.setText(mActivityInfo.activityTitle == null ? "":mActivityInfo.activityTitle);
        tvPrice.setText(mActivityInfo.minMoney == null ? "￥0.00":"￥"+mActivityInfo.minMoney);

        tvStartDate.setText(mActivityInfo.starEndTime == null ? "" :mActivityInfo.starEndTime);
        // A total of 0 shows the unlimited label; otherwise booked over total, for example 3/20.
        tvLimitNum.setText(mActivityInfo.totaPeople == 0 ? "无限制":mActivityInfo.buyPeople+"/"+mActivityInfo.totaPeople);
        tvAddress.setText(mActivityInfo.collectionPlace == null ? "集合地点：" : "集合地点："+mActivityInfo.collectionPlace);
        LoadWebContentUtil.loadContent(wvDetails, mActivityInfo.activityContent);


        // In this code isCollection 0 means already collected; netcollection keeps the same
        // convention when it toggles.
        tvCollectionText.setText(mActivityInfo.isCollection == 0 ? "已收藏":"收藏");
        cbCollection.setChecked(mActivityInfo.isCollection == 0);

        int starNum = 0;
        try{
            // The rating is truncated, so "4.7" gives 4 stars. A null or unparsable value throws,
            // is logged, and falls back to a full 5 stars.
            double dNum = Double.parseDouble(mActivityInfo.evaluateStar);
            starNum = (int)dNum;
        }catch(Exception e){
            Log.e(e.getClass().getName(),String.valueOf(e.getMessage()));
            starNum = 5;
        }
        ScoreViewUtil.addStar(llScore,5,starNum);


        // Only the first comment is previewed; the list screen opens from rlComment.
        if(mActivityInfo.evaluate == null || mActivityInfo.evaluate.size()==0){
            viewComment.setVisibility(View.GONE);
        }else{
            rlComment.setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.VISIBLE);
            CommentInfo.initCommentView(viewComment,mActivityInfo.evaluate.get(0));
        }

        // Without a sponsor, both the sponsor card and its follow actions are hidden.
        if(mActivityInfo.sponsor == null){
            llSponsorOperation.setVisibility(View.GONE);
            viewSponsor.setVisibility(View.GONE);
        }else {
            llSponsorOperation.setVisibility(View.VISIBLE);
            viewSponsor.setVisibility(View.VISIBLE);
            viewSponsor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a UserInfo from the sponsor fields so the home page can open without
                    // a lookup, and passes the current follow flag along.
                    Intent mIntent = new Intent(ActivityDetailsActivity.this,UserHomePageActivity.class);
                    UserInfo mUserInfo = new UserInfo();
                    mUserInfo.userId = mActivityInfo.sponsor.sponsorId;
                    mUserInfo.userName = mActivityInfo.sponsor.sponsordName;
                    mUserInfo.icoUrl = mActivityInfo.sponsor.sponsordPic;
                    mUserInfo.underwrite = mActivityInfo.sponsor.sponsordIntroduce;
                    mIntent.putExtra("userinfo",mUserInfo);
                    mIntent.putExtra("isAttention",mActivityInfo.isAttention);
                    startActivity(mIntent);
                }
            });
            Sponsor.initSponsorView(viewSponsor,mActivityInfo.sponsor);
            // isAttention 0 shows the follow label, and any other value shows the followed label.
            tvFollow.setText(mActivityInfo.isAttention == 0 ? "关注" : "已关注");
        }

        initFiled();
    }
    public void initFiled(){
        tvGoDate.setText("选择出发日期");

        if(mSelectFiled == null){
            return;
        }

    }
    public void initPager(){
        if(mActivityInfo == null){
            return;
        }
        // Uses the banner list when it has items, otherwise a one-item list of the cover picture.
        // If neither exists, null is passed to upData.
        List<String> list = null;
        if(mActivityInfo.activityBanner == null || mActivityInfo.activityBanner.size() == 0){
            if(mActivityInfo.coverPic != null){
                list = new ArrayList<String>();
                list.add(mActivityInfo.coverPic);
            }
        }else {
            list = mActivityInfo.activityBanner;
        }
        mBinnerViewPagerUtil.upData(list);
    }
    /**
     * Entry point for other screens; the id drives the network reload in onStart.
     */
    public static void startAction(Context mContext,String id,ActivityInfo mActivityInfo){
        Intent mIntent = new Intent(mContext,ActivityDetailsActivity.class);
        mIntent.putExtra("id",id);
        mIntent.putExtra("mActivityInfo",mActivityInfo);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the date-screen launch in onClick, and result code 1 comes
        // from ActivityDateActivity's setResult.
        if(requestCode == 1 && resultCode == 1 && data != null){
            mSelectFiled = (FiledInfo)data.getSerializableExtra("mSelectFiled");
            initFiled();
        }
    }

    public void onClick(View v){
        // The date row and the sign button take the same path: login check, data check, then the
        // date screen with the first session's fiedId as projectId.
        if(v.getId() == R.id.rlGoDate || v.getId() == R.id.btnSign){
            if(showLoginDialog()){
                return;
            }
            if(mActivityInfo == null){
                showToast("获取活动信息失败");
                return;
            }
            String fieldId = null;
            // No sessions leaves fieldId null, which is reported below as a load failure.
            if(mActivityInfo.fileds == null || mActivityInfo.fileds.size() <= 0){
            }else {
                fieldId = mActivityInfo.fileds.get(0).fiedId;
            }
            if(fieldId == null){
                showToast("获取活动信息失败");
                return;
            }
            Intent mIntent = new Intent(this,ActivityDateActivity.class);
            mIntent.putExtra("id",id);
            mIntent.putExtra("projectId",fieldId);
            mIntent.putExtra("GoodsName",mActivityInfo.activityTitle);
            mIntent.putExtra("mActivityInfo",mActivityInfo);
            startActivityForResult(mIntent,1);
        }else if(v.getId() == R.id.rlComment){
            CommentTitleListActivity.startAction(this,id,1);
        }else if(v.getId() == R.id.llCollection){
            // Collecting needs a logged-in user and loaded details.
            if(showLoginDialog()){
                return;
            }
            if(mActivityInfo == null){
                return;
            }
            if(mActivityInfo.isCollection == 1){
                netcollection(mActivityInfo.activityId);
            }else {
                netcollection(mActivityInfo.activityId);
            }
        }else if(v.getId() == R.id.llPhone){
            // The support number comes from the app config entry "customerInfo"; a missing config
            // or entry only shows a toast.
            if(mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null){
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this,mMainApplication.getConfig().get("customerInfo").confValue);
        }else if(v.getId() == R.id.tvFollow){
            if(showLoginDialog()){
                return;
            }
            // Following needs the sponsor's id, so it is refused when sponsor data is absent.
            if(mActivityInfo != null && mActivityInfo.sponsor !=null){
                netFollow(mActivityInfo.sponsor.sponsorId);
            }else {
                showToast("没有获取到主办方信息");
            }

        }else if(v.getId() == R.id.tvCall){
            if(mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null){
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this,mMainApplication.getConfig().get("customerInfo").confValue);
        }else if(v.getId() == R.id.rlAddress) {
            // A map can open only when the activity has GCJ02 coordinates.
            if(mActivityInfo == null || mActivityInfo.GCJ02 == null){
                return;
            }
            // The two returned values are used as latitude and longitude, in that order, in the
            // geo: URI. The collection place is used as the search query.
            double[] gpsPoint = GPSUtil.gcj02_To_Gps84(mActivityInfo.GCJ02.lat, mActivityInfo.GCJ02.lng);
            String mUrl = "geo:" + gpsPoint[0] + "," + gpsPoint[1] + "?q=" + mActivityInfo.collectionPlace;
            Uri mUri = Uri.parse(mUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            if (intent.resolveActivity(getPackageManager()) != null) {//防止没有安装的情况
                startActivity(intent);
            }else {
                showToast("手机中没有安装地图程,请安装地图程序");
            }
        }
    }
    public void netData(){
        // On success the fresh details replace the intent copy.
        HttpManage.request(HttpManage.createApi().activityDetail(mMainApplication.getToken(),id), this, false, new HttpManage.ResultListener<ActivityInfo>() {
            @Override
            public void success(ActivityInfo data) {
                mActivityInfo = data;
                // Each successful load preselects the first session, or keeps the previous choice
                // when there are none.
                if(mActivityInfo.fileds != null && mActivityInfo.fileds.size() > 0){
                    mSelectFiled = mActivityInfo.fileds.get(0);
                }
                initDetails();
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }
    public void netcollection(String activityId){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        HttpManage.request(HttpManage.createApi().collectionActivity(mMainApplication.getToken(),activityId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                // Toggles between 0 and 1 and adjusts the collect count, clamped at zero: a count
                // of 0 stays 0 after an uncollect.
                if(mActivityInfo.isCollection == 0) {
                    mActivityInfo.isCollection = 1;
                    showToast("取消收藏成功");
                    mActivityInfo.collectionNum--;
                    mActivityInfo.collectionNum = mActivityInfo.collectionNum < 0 ? 0 : mActivityInfo.collectionNum;
                }else {
                    mActivityInfo.isCollection = 0;
                    showToast("收藏成功");
                    mActivityInfo.collectionNum++;
                }
                // The dialog is closed on both success and error, so a failed request doesn't
                // leave it showing.
                mLoadDialog.cancel();
                tvCollectionText.setText(mActivityInfo.isCollection == 0 ? "已收藏" : "收藏");
                cbCollection.setChecked(mActivityInfo.isCollection == 0);
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });
    }
    public void netFollow(String sponsorId){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        // The current isAttention value is sent with the sponsor id, and the local flag flips only
        // after the request succeeds.
        HttpManage.request(HttpManage.createApi().focus(mMainApplication.getToken(),mActivityInfo.isAttention,sponsorId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                // The toast is picked from the value before the flip: 0 reports a follow and 1
                // reports an unfollow.
                showToast(mActivityInfo.isAttention == 0 ? "关注成功" : "取消关注成功");
                mActivityInfo.isAttention = mActivityInfo.isAttention == 1 ? 0 :1;
                tvFollow.setText(mActivityInfo.isAttention == 0 ? "关注" : "已关注");
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });
    }
}
