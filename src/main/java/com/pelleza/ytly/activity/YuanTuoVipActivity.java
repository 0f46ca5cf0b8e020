/*
 * Shows the logged-in user's membership page: past spend, the amount still needed for the next
 * level, the level name, the avatar, and a WebView with the privileges text for the user's level.
 * onCreate makes the status bar transparent and draws the layout beneath it. initViewDate fills
 * the header from mMainApplication.getLoginUser() and calls netReceive, which fetches the
 * "vipExplain" list and loads the remark matching vipLevel into wvDetails. TypeAdapter renders
 * listData rows with a name, a sketch and an image.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Privilege;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.model.VipExplain;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;

import java.util.List;
import java.util.Map;

public class YuanTuoVipActivity extends BaseActivity {

    TextView tvAlready;//以往消费
    TextView tvAbsence;//差额
    TextView tvAbsenceText;
    TextView tvGrade;//会员等级
    ImageView ivHead;
    WebView wvDetails;
    List<Privilege> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Transparent status bar, layout drawn beneath it
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvAlready = (TextView) findViewById(R.id.tvAlready);
        tvAbsence = (TextView) findViewById(R.id.tvAbsence);
        tvAbsenceText = (TextView) findViewById(R.id.tvAbsenceText);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
    }

    @Override
    protected void initDate() {
        // Content loaded into the WebView without a declared charset is read as UTF-8.
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        // NARROW_COLUMNS lets the WebView fit text columns to the screen width.
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initViewDate() {
        if (mMainApplication.getLoginUser()!=null) {
            // Level 3 is treated as the top level, so a fixed phrase replaces the amount and its
            // label is hidden.
            if (mMainApplication.getLoginUser().vipLevel == 3) {
                tvAbsence.setText("人生巅峰");
                tvAbsenceText.setVisibility(View.GONE);
            } else {
                tvAbsenceText.setVisibility(View.VISIBLE);
                int absence = mMainApplication.getLoginUser().toBeUpgraded;
                // Both 0 and -1 display as "0"; any other value, for example 250, is shown as is.
                if (absence==0||absence==-1) {
                    tvAbsence.setText("0");
                }else {
                    tvAbsence.setText(absence + "");
                }
            }
        }
        if (mMainApplication.getLoginUser()!=null)
        tvAlready.setText(mMainApplication.getLoginUser().consumptionTimes+"");//以往消费

        // UserInfo.getVipGrade() maps a level to its display name; with no user or no name for the
        // level the field is cleared.
        if (mMainApplication.getLoginUser()!=null&&UserInfo.getVipGrade().get(mMainApplication.getLoginUser().vipLevel) != null) {
            tvGrade.setText(UserInfo.getVipGrade().get(mMainApplication.getLoginUser().vipLevel));
        }else {
            tvGrade.setText("");
        }
        // The avatar is loaded only when a URL is present; otherwise the layout's default image
        // stays.
        if (mMainApplication.getLoginUser()!=null&&mMainApplication.getLoginUser().iconUrl!=null) {
            GlideUtil.loadCircular(this, ivHead, mMainApplication.getLoginUser().iconUrl);
        }

        netReceive();
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_yauntuo_vip;
    }

    public void netReceive(){
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        // Unlike the tier tabs screen, this request carries the user's token.
        HttpManage.request(HttpManage.createApi().getVipDisCountExplain(mMainApplication.getToken()), this, true, new HttpManage.ResultListener<Map<String, List<VipExplain>>>() {

            @Override
            public void success(Map<String, List<VipExplain>> obj) {
                mLoadDialog.cancel();
                if (obj!=null){
                    List<VipExplain> list = obj.get("vipExplain");
                    // With an empty list nothing is loaded and the WebView stays blank.
                    if (list.size()>=1){
                        // vipLevel 1 to list.size() picks entry vipLevel - 1 (level 2 with 3
                        // entries uses index 1); level 0, a level above the list size or no
                        // logged-in user uses the first entry.
                        if (mMainApplication.getLoginUser()!=null&&list.size()>=mMainApplication.getLoginUser().vipLevel&&mMainApplication.getLoginUser().vipLevel!=0) {
                            LoadWebContentUtil.loadContent(wvDetails, list.get(mMainApplication.getLoginUser().vipLevel - 1).remark);
                        }else {
                            LoadWebContentUtil.loadContent(wvDetails, list.get(0).remark);
                        }
                    }
                }
            }

            @Override
            public void error(int errorNo, String strMsg) {
                // On failure only the dialog closes and the WebView stays empty.
                mLoadDialog.cancel();
            }
        });
    }

    /**
     * Rows read directly from listData by position.
     */
    class TypeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if (listData==null)return 0;
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // getView indexes listData itself, so getItem and getItemId return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated without a parent.
            if (convertView==null){convertView = LayoutInflater.from(YuanTuoVipActivity.this).inflate(R.layout.item_activity_yuantuo_vip,null);}
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            TextView tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            TextView tvTypeSketch = (TextView) convertView.findViewById(R.id.tvTypeSketch);

            tvTypeName.setText(listData.get(position).name);
            tvTypeSketch.setText(listData.get(position).sketch);
            // Glide loads the entry's resID into the row's image.
            Glide.with(ivImage.getContext()).load(listData.get(position).resID).into(ivImage);
            return convertView;
        }
    }

}
