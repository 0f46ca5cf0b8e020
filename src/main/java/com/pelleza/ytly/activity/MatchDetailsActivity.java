/*
 * Shows the details page for one match: the header, sign-up timeline, sponsor, venue, HTML
 * description, first comment and the collection toggle. It first renders the Match passed in the
 * intent, and netData refetches it by id on every onStart and re-renders through initMatchView.
 * initMatchView also stores matchStatus, a stage from 0 to 3 computed by initMatchStatus. onClick
 * reads matchStatus to decide whether sign-up may open. The collection request flips
 * match.isCollection locally on success, with 0 meaning collected in every check here, and updates
 * the label and checkbox to match.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.MatchProject;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GPSUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MatchDetailsActivity extends BaseActivity {
    View rlTitle, viewStatusBar;
    NestedScrollView svData;
    String id;
    Match match;
    TextView tvSignUpTime, tvSignEndTime, tvStartTime;

    CheckBox cbCollection;
    TextView tvCollectionText;
    View viewComment;
    ImageView ivHead;
    TextView tvSponsorName;

    TextView tvPeopleNum, tvDate, tvAddress, tvProject;

    WebView wvDetails;
    View rlComment;


    ImageView ivSignUp, ivSignEnd, ivStart;
    View divingSignStartRight, divingSignEndLift, divingSignEndRight, divingStartLift;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 21 and above the status bar is made transparent and the layout extends under it.
        // That is why viewStatusBar and rlTitle start transparent and are only tinted by the
        // scroll listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        divingSignStartRight = findViewById(R.id.divingSignStartRight);
        divingSignEndLift = findViewById(R.id.divingSignEndLift);
        divingSignEndRight = findViewById(R.id.divingSignEndRight);
        rlTitle = findViewById(R.id.rlTitle);
        viewStatusBar = findViewById(R.id.viewStatusBar);
        svData = findViewById(R.id.svData);
        divingStartLift = findViewById(R.id.divingStartLift);

        ivSignUp = findViewById(R.id.ivSignUp);
        ivSignEnd = findViewById(R.id.ivSignEnd);
        ivStart = findViewById(R.id.ivStart);

        ivHead = findViewById(R.id.ivHead);


        tvSponsorName = findViewById(R.id.tvSponsorName);

        tvPeopleNum = findViewById(R.id.tvPeopleNum);
        tvDate = findViewById(R.id.tvDate);
        tvAddress = findViewById(R.id.tvAddress);
        tvProject = findViewById(R.id.tvProject);
        tvCollectionText = findViewById(R.id.tvCollectionText);

        rlComment = findViewById(R.id.rlComment);
        wvDetails = findViewById(R.id.wvDetails);
        viewComment = findViewById(R.id.viewComment);

        tvSignUpTime = findViewById(R.id.tvSignUpTime);
        tvSignEndTime = findViewById(R.id.tvSignEndTime);
        tvStartTime = findViewById(R.id.tvStartTime);
        cbCollection = findViewById(R.id.cbCollection);

        initListener();
    }

    @Override
    protected void initDate() {
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }
    @Override
    protected void initIntent(Intent mIntent) {
        super.initIntent(mIntent);
        // The id drives both the detail request and the comment list. The serialized match allows
        // a first render before the network reply arrives.
        id = mIntent.getStringExtra("id");
        match = (Match) mIntent.getSerializableExtra("match");
    }
    @Override
    protected void initViewDate() {
        initMatchView();
    }






    public void initListener() {
        // Tints the status bar strip and title bar while the content has scrolled more than 120
        // pixels, and clears them again at 120 or less. For example, scrollY 121 gives the solid
        // title color and scrollY 120 gives transparent.
        svData.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > (120)) {
                    viewStatusBar.setBackgroundColor(getResources().getColor(R.color.title_color));
                    rlTitle.setBackgroundColor(getResources().getColor(R.color.title_color));
                } else {
                    viewStatusBar.setBackgroundColor(Color.TRANSPARENT);
                    rlTitle.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        });
    }






    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the sign-up or comment screens, so the page
        // reflects the server's latest state each time it becomes visible.
        netData();
    }

    public void initMatchView(){
        // Before the first successful netData, with no match in the intent, nothing is rendered
        // and matchStatus keeps its initial 0.
        if (match == null){
            return;
        }




        tvDate. setText(match.startTime == null ? "" : match.startTime);
        // The destination is preferred. matchPlace is used only when destination is null or empty.
        if (match.destination == null || "".equals(match.destination)){
            tvAddress.setText(match.matchPlace == null ? "" : match.matchPlace);
        }else{
            tvAddress.setText(match.destination == null ? "" : match.destination);
        }


        // Only the first project name is shown. With no projects the field keeps whatever text it
        // already had.
        if (match.matchProject != null && match.matchProject.size() > 0){
            MatchProject mProject = match.matchProject.get(0);
            tvProject.setText(mProject.projectName == null ? "" : mProject.projectName);
        }


        tvSignUpTime.setText(match.signStartTime == null ? "" : match.signStartTime);
        tvSignEndTime.setText(match.signEndTime == null ? "" : match.signEndTime);
        tvStartTime.setText(match.startTime == null ? "" : match.startTime);

        tvCollectionText. setText(match.isCollection == 0 ? "已收藏" : "收藏");
        cbCollection. setChecked(match.isCollection == 0);


        ivHead = findViewById(R.id.ivHead);
        tvSponsorName = findViewById(R.id.tvSponsorName);
        tvPeopleNum = findViewById(R.id.tvPeopleNum);


        // Shown as "num/allNum", for example 12/50. If either value is null the previous text is
        // left in place.
        if (match.num != null && match.allNum != null){
            tvPeopleNum. setText(match.num + "/" + match.allNum);
        }

        GlideUtil.load(ivHead,match.coverPic);
        String matcheTitle = match.matcheTitle;
        // matcheTitle wins when present. matchTitle is the fallback, and an empty string is used
        // when both are null.
        if (matcheTitle == null){
            matcheTitle = match.matchTitle;
        }

        tvSponsorName.setText(matcheTitle == null ? "" : matcheTitle);

        LoadWebContentUtil.loadContent(wvDetails,match.matchContent);
        // With no evaluations only viewComment is hidden and rlComment is left as laid out.
        // Otherwise both are shown and filled from the first evaluation only.
        if (match.evaluate == null || match.evaluate.size() == 0){
            viewComment.setVisibility(View.GONE);
        }else{
            rlComment. setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.VISIBLE);
            CommentInfo.initCommentView(viewComment, match.evaluate.get(0));
        }

        // Stages light up cumulatively. For example, status 2 lights the sign-up start and end
        // icons and three divider segments, and leaves the start icon in its default image.
        matchStatus = initMatchStatus();
        ivSignUp. setImageResource(matchStatus >= 1 ? R.mipmap.icon_ks : R.mipmap.icon_ks_moren);
        ivSignEnd. setImageResource(matchStatus >= 2 ? R.mipmap.icon_js : R.mipmap.icon_js_moren);
        ivStart. setImageResource(matchStatus >= 3 ? R.mipmap.icon_sj_79 : R.mipmap.icon_sj);


        divingSignStartRight. setBackgroundColor(getResources().getColor(matchStatus >= 1 ? R.color.title_color : R.color.diving));
        divingSignEndLift. setBackgroundColor(getResources().getColor(matchStatus >= 1 ? R.color.title_color : R.color.diving));
        divingSignEndRight. setBackgroundColor(getResources().getColor(matchStatus >= 2 ? R.color.title_color : R.color.diving));
        divingStartLift. setBackgroundColor(getResources().getColor(matchStatus >= 2 ? R.color.title_color : R.color.diving));
        ivSignUp = findViewById(R.id.ivSignUp);
        ivSignEnd = findViewById(R.id.ivSignEnd);
        ivStart = findViewById(R.id.ivStart);
    }

    /**
     * Compares the current time with three "yyyy-MM-dd HH:mm:ss" timestamps in order. It returns 0
     * before sign-up opens, 1 while sign-up is open, 2 after sign-up closes but before the start,
     * and 3 once the start time has passed. Any exception while parsing, such as a missing or
     * badly formatted time, ends in the catch and yields 0. For example, with signStart in the
     * past and signEnd in the future the result is 1, and startTime is never parsed.
     */
    public int initMatchStatus(){
        long nowTime = Calendar.getInstance().getTimeInMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long signStartTime;
        long signEndTime;
        long startTime;

        try {
            signStartTime = format.parse(match.signStartTime).getTime();
            if (signStartTime > nowTime){
                return 0;
            }

            signEndTime = format.parse(match.signEndTime).getTime();
            if (signEndTime > nowTime){
                return 1;
            }

            startTime = format.parse(match.startTime).getTime();
            if (startTime > nowTime){
                return 2;
            }

            return 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Last stage computed by initMatchStatus. onClick uses it to gate sign-up.
     */
    int matchStatus = 0;

    /**
     * 进入赛事详情页
     * @param context
     * @param id
     */
    public static void startAction(Context context, String id, Match match){
        // Both extras are read back in initIntent: "id" as a string and "match" as a Serializable.
        Intent mIntent = new Intent(context,MatchDetailsActivity.class);
        mIntent.putExtra("id",id);
        mIntent.putExtra("match", match);
        context.startActivity(mIntent);
    }


    /**
     * 全局的点击事件
     * @param v
     */
    public void onClick(View v) {
        // Sign-up opens only while matchStatus is 1. Stage 0 gives the not-started toast, and
        // stages 2 and 3 give the ended toast.
        if (v.getId() == R.id.btnSign){//报名按钮
            if (matchStatus != 1){
                showToast(matchStatus == 0 ? "报名还未开始" : "报名已经结束");
                return;
            }
            Intent signIntent = new Intent(this,MatchSignActivity.class);
            signIntent.putExtra("mMatch",match);
            startActivity(signIntent);
        }else if (v.getId() == R.id.llCollection){//收藏按钮
            // The login check comes first, so a logged-out user sees the login dialog even before
            // data has loaded.
            if (showLoginDialog())return;
            if (match == null) return;
            if (match.isCollection == 1){
                netcollection(match.matchId);
            }else{
                netcollection(match.matchId);
            }
        }else if (v.getId() == R.id.rlComment){//赛事评论
            CommentTitleListActivity.startAction(this, id, 2);
        }else if (v.getId() == R.id.ivBack){//关闭页面按钮
            finish();
        }else if (v.getId() == R.id.ivShare){//分享页面按钮
            new ShareDialog.Builder(this)
                    .create().show();
        }else if (v.getId() == R.id.llPhone){
            // The number comes from the app config entry "customerInfo". A missing config or entry
            // gives a toast instead of a call.
            if (mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null){
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this,mMainApplication.getConfig().get("customerInfo").confValue);
        }else if (v.getId() == R.id.rlAddress){
            if (match == null || match.GCJ02 == null) return;
            // The stored GCJ02 latitude and longitude go through GPSUtil.gcj02_To_Gps84. The
            // result builds a geo: URI of the form geo:lat,lng?q=matchPlace.
            double[] latLng = GPSUtil.gcj02_To_Gps84(match.GCJ02.lat,match.GCJ02.lng);
            String url = "geo:" + latLng[0] + "," + latLng[1]  + "?q=" + match.matchPlace ;
            Uri uri = Uri.parse(url);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
            // 如果手机没有安装地图程序,则提示安装
            if (mIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mIntent);
            } else {
                showToast("手机中没有安装地图程,请安装地图程序");
            }
        }

    }


    /**
     * 请求赛事详情信息
     */
    public void netData(){
        // On success the fetched match replaces the current one and the page is re-rendered.
        // Errors are ignored, so the previous match stays on screen.
        HttpManage.request(HttpManage.createApi().matchDetail(mMainApplication.getToken(),id), this, false, new HttpManage.ResultListener<Match>() {
            @Override
            public void success(Match data) {
                match = data;
                initMatchView();
            }

            @Override
            public void error(int code, String msg) {

            }
        });
    }




    /**
     * 收藏赛事
     * @param matcheId
     */
    public void netcollection(String matcheId){
        // The load dialog is cancelled in both callbacks.
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        HttpManage.request(HttpManage.createApi().collectionMatch(mMainApplication.getToken(),matcheId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                // The server reply carries no new state, so the local flag is flipped. 0 becomes
                // 1, a removal whose count is decremented but kept at 0 or above. Anything else
                // becomes 0, an addition whose count is incremented.
                if (match.isCollection == 0){
                    match.isCollection = 1;
                    showToast("取消收藏成功");
                    match.collectionNum--;
                    match.collectionNum = match.collectionNum < 0 ? 0 : match.collectionNum;
                }else{
                    match.isCollection = 0;
                    showToast("收藏成功");
                    match.collectionNum++;
                }

                tvCollectionText. setText(match.isCollection == 0 ? "已收藏" : "收藏");
                cbCollection. setChecked(match.isCollection == 0);
                mLoadDialog.cancel();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.cancel();
            }
        });
    }



    @Override
    protected int getLayoutID() {
        return R.layout.activity_match_details;
    }
}
