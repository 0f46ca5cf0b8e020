/*
 * Shows the user's daily check-in state: a 30-cell grid of days, a streak counter, a check-in
 * button and a list of claimable rewards. netSignInfo loads the server state after the views are
 * set up, filling mapSign with signed dates and storing the SignInInfo that the grid and reward
 * list read. netSign and netReceive do not reload after their requests succeed. Instead they
 * update that same shared state locally, then refresh the grid or rebuild the reward rows. The
 * help icon opens the sign-in rules text in a web screen.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.SignInInfo;
import com.pelleza.ytly.net.HttpManage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 签到界面
 */
public class SignInActivity extends BaseActivity {
    GridView gvDate;
    SignInInfo mSignInInfo;
    TextView tvContinuousSignIn;
    TextView tvSign;
    LinearLayout llReward;
    /**
     * Captured once in initDate, so the date treated as today stays fixed while the screen is
     * open.
     */
    Calendar nowCalendar;

    /**
     * Keys are dates formatted yyyy-MM-dd, and values are empty strings, so only a key's presence
     * matters. Stays null until the first date is added.
     */
    Map<String,String> mapSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 21 and above, makes the status bar transparent and lets content draw beneath it.
        // These window flags are set before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= 21) {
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
        gvDate = (GridView) findViewById(R.id.gvDate);
        tvContinuousSignIn = (TextView) findViewById(R.id.tvContinuousSignIn);
        tvSign = (TextView) findViewById(R.id.tvSign);
        llReward = (LinearLayout) findViewById(R.id.llReward);
    }

    @Override
    protected void initDate() {
        nowCalendar = Calendar.getInstance();

    }

    @Override
    protected void initViewDate() {
        // The adapter is attached before any data arrives, so until mSignInInfo is set no cell
        // shows as signed.
        gvDate.setAdapter(new DateAdapter());
        netSignInfo();
    }

    public void initReward(){
        // Rebuilds the reward rows from scratch. removeAllViews keeps rows from being duplicated
        // when this runs again after a reward is claimed.
        if(mSignInInfo != null && mSignInInfo.rewardInformation != null){
            llReward.removeAllViews();

            for (SignInInfo.RewardInfo mRewardInfo: mSignInInfo.rewardInformation){
                View mView = LayoutInflater.from(this).inflate(R.layout.item_activity_sign,null);
                TextView tvDescribe = (TextView) mView.findViewById(R.id.tvDescribe);
                Button btnReceive = (Button) mView.findViewById(R.id.btnReceive);
                tvDescribe.setText(mRewardInfo.info == null ? "" : mRewardInfo.info);
                // The row's RewardInfo is carried on the button tag, so the click handler knows
                // which reward's day count to claim.
                btnReceive.setTag(mRewardInfo);
                btnReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SignInInfo.RewardInfo mRewardInfo = (SignInInfo.RewardInfo) v.getTag();
                        netReceive(mRewardInfo.daysNum);
                    }
                });
                llReward.addView(mView);
            }
        }
    }

    public void onClick(View view){
        if(view.getId() == R.id.ivSign || view.getId() == R.id.tvSign){
            netSign();
        }else if(view.getId() == R.id.ivBack){
            finish();
        }else if(view.getId() == R.id.ivDoubt){
            // Ignores the tap until sign-in info has loaded, because the rules text comes from it.
            if(mSignInInfo == null) return;
            Intent intent = new Intent(this,WebActivity.class);
            intent.putExtra("content",mSignInInfo.signRules);
            startActivity(intent);
        }
    }

    /**
     * Grid positions are zero-based: with days equal to 5, positions 0 to 4 (labelled 1 to 5)
     * count as signed. The check uses the streak count, not the actual signed dates.
     */
    public boolean isSignIn(int position){
        if(mSignInInfo != null){
            return position < mSignInInfo.days;
        }
        return false;
    }
    /**
     * Date-based check against mapSign, used for the button label rather than the grid.
     */
    public boolean isSignIn(String day){
        if(mapSign != null){
            return mapSign.get(day) != null;
        }
        return false;
    }

    public void netSign(){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().userSignIn(token),  this,  true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.cancel();
                showToast("签到成功");
                tvSign.setText("已签到");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String day = format.format(nowCalendar.getTime());
                if(mapSign == null){
                    mapSign = new HashMap<>();
                }
                // Only the first success for today raises the streak. A repeated sign-in on the
                // same day leaves days unchanged: 4 becomes 5 once and then stays 5.
                if(mapSign.get(day) == null){
                    mapSign.put(day,"");

                    if(mSignInInfo != null){
                        mSignInInfo.days++;
                        tvContinuousSignIn.setText("已连续签到"+mSignInInfo.days+"天");
                    }
                }
                ((BaseAdapter)(gvDate.getAdapter())).notifyDataSetChanged();
            }



            @Override
            public void error(int code, String str) {
                mLoadDialog.cancel();
            }
        });
    }

    public void netSignInfo(){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().userSignInInfo(token),  this,  true, new HttpManage.ResultListener<SignInInfo>() {
            @Override
            public void success(SignInInfo data) {
                mLoadDialog.cancel();
                if(data == null){
                    return;
                }
                // When the list is null, mSignInInfo is not stored, so the grid, streak label and
                // button label are not updated. initReward below then draws nothing unless earlier
                // data was stored.
                if(data.signIn != null){
                    for (Map<String,String> signIn : data.signIn){
                        if(mapSign == null){
                            mapSign = new HashMap<>();
                        }
                        // Each entry's dateTime becomes a key, so today's check only matches if
                        // the server uses the yyyy-MM-dd form.
                        mapSign.put(signIn.get("dateTime"),"");
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    if(isSignIn(df.format(nowCalendar.getTime()))){
                        tvSign.setText("已签到");
                    }else {
                        tvSign.setText("点击签到");
                    }

                    // Stored before notifying the adapter because getView reads days from it.
                    mSignInInfo = data;
                    ((BaseAdapter)(gvDate.getAdapter())).notifyDataSetChanged();
                    tvContinuousSignIn.setText("已连续签到"+data.days+"天");
                }
                initReward();
            }


            @Override
            public void error(int code, String str) {
                mLoadDialog.cancel();
            }
        });
    }

    public void netReceive(int num){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().userSignInReward(token,num),  this,  true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.cancel();
                if(mSignInInfo != null && mSignInInfo.rewardInformation != null){
                    for(int i = 0;i<mSignInInfo.rewardInformation.size();i++){
                        // Removes only the first reward with the claimed day count, then redraws
                        // the list. The toast shows even if no reward matched.
                        if(mSignInInfo.rewardInformation.get(i).daysNum == num){
                            mSignInInfo.rewardInformation.remove(i);
                            initReward();
                            break;
                        }
                    }
                }
                showToast("领取成功");
            }


            @Override
            public void error(int code, String str) {
                mLoadDialog.cancel();
            }
        });
    }


    class DateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Always 30 cells, regardless of the month's length or the streak.
            return 30;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(SignInActivity.this).inflate(R.layout.item_activity_sing_in,null);
            }
            TextView tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            tvDay.setText((position+1)+"");
            // Resets colour and background first, because a recycled view may still carry the
            // signed style from another position.
            tvDay.setBackgroundColor(Color.TRANSPARENT);
            tvDay.setTextColor(getResources().getColor(R.color.textcolor1));
            if(isSignIn(position)){
                tvDay.setBackgroundResource(R.drawable.shape_circular_blue);
                tvDay.setTextColor(Color.WHITE);
            }

            return convertView;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_sign_in;
    }
}
