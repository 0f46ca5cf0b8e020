/*
 * Shows the gift card screen: a banner, a gift card picture, the user's balance, and buttons
 * leading to purchase, recharge, orders, card list and card redemption. Banner and card pictures
 * are fetched once in initViewDate. The user profile is fetched again on every onStart and after a
 * successful redemption, so the balance label follows the server. Each fetched profile is saved to
 * shared preferences, stored on the application and posted on EventBus. Redemption goes through a
 * dialog that checks both fields are filled before calling the server.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.CardExchangeDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.CardPictures;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftCardActivity extends BaseTitleActivity {
    /**
     * viewType is the underline indicator under the two purchase options, sized to half the screen
     * width.
     */
    View viewBinner,viewType;
    RadioGroup rgOption;
    TextView tvPrice2;
    ImageView ivGiftCard;

    BinnerViewPagerUtil<String> mBinnerViewPagerUtil; //BinnerView工具
    /**
     * Kept so a successful redemption can close the dialog from the network callback.
     */
    CardExchangeDialog mCardExchangeDialog;

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        viewType = findViewById(R.id.viewType);
        rgOption = (RadioGroup)findViewById(R.id.rgOption);
        tvPrice2 = (TextView)findViewById(R.id.tvPrice2);
        ivGiftCard = (ImageView)findViewById(R.id.ivGiftCard);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        // Half the screen wide and 1dp tall, so it spans exactly one of the two options.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(this)/2,DensityUtil.dip2px(this,1));
        viewType.setLayoutParams(params);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including return from the recharge or purchase screens, so the
        // balance shown is reloaded.
        net_user();
    }

    @Override
    protected void initDate() {
        setTitleDate("礼品卡",R.mipmap.icon_back_white,"使用说明");
    }

    @Override
    protected void initViewDate() {
        //初始化Banner工具类
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String url, ImageView imageView) {
                GlideUtil.load(imageView,url);
            }

            @Override
            public void onClick(String url, View view) {

            }
        };
        // One placeholder entry fills the banner until the picture request returns real URLs.
        List<String> list = new ArrayList<>();
        list.add("");
        mBinnerViewPagerUtil.upData(list);
        // Height is two fifths of screen width using integer division: 1080 gives 216 * 2 = 432.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this)/5*2);

        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Option 2 puts the indicator at x 0 and option 3 at half width, 540 on a
                // 1080-wide screen; other ids leave it in place.
                int sw = DensityUtil.getScreenWidth(GiftCardActivity.this)/2;
                if (checkedId == R.id.rbtnOption2)
                    viewType.setX(sw * 0);
                else if (checkedId == R.id.rbtnOption3)
                    viewType.setX(sw * 1);
            }
        });
        // Shows the balance cached on the application, with two decimals, until net_user returns
        // the current one.
        tvPrice2.setText(String.format("￥%.2f",mMainApplication.getLoginUser().giftBalance));
        netGiftCardGetPictures();
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("url","file:///android_asset/html/description_of_gift_cards.html");
        startActivity(intent);
    }

    public void onClick(View view){
        // Taps are routed by view id; ids not listed here do nothing.
        if (view.getId() == R.id.btnRecharge){
            // With option 3 checked the main button opens purchase; any other state, including
            // none checked, opens recharge with type 2.
            if (rgOption.getCheckedRadioButtonId() == R.id.rbtnOption3){
                startActivity(new Intent(GiftCardActivity.this,GiftPurchaseActivity.class));
            }else{
                Intent intent = new Intent(GiftCardActivity.this,GiftRechargeActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        }else if (view.getId() == R.id.tvGiftOrderCard){
            startActivity(new Intent(GiftCardActivity.this,GiftOrderActivity.class));
        }else if (view.getId() == R.id.tvAddGiftCard){
            showAddDialog();
        }else if (view.getId() == R.id.rlMyCard){
            startActivity(new Intent(GiftCardActivity.this,MyCardListActivity.class));
        }else if (view.getId() == R.id.btnAccountRecharge){
            Intent intent = new Intent(GiftCardActivity.this,GiftRechargeActivity.class);
            // Same recharge screen as above, told apart only by type 1 here versus 2.
            intent.putExtra("type",1);
            startActivity(intent);
        }

    }

    public void showAddDialog(){
        CardExchangeDialog.Builder builder = new CardExchangeDialog.Builder(this);
        builder.setTitle("添加礼品卡");
        ///设置点击事件
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CardExchangeDialog dial = (CardExchangeDialog)dialog;
                        String CardNo = dial.CardNo;
                        String pwd = dial.pwd;
                        // Both card number and password must be non-empty; otherwise a toast is
                        // shown and no request is sent.
                        if (CardNo == null || CardNo.length() == 0){
                            showToast("请输入礼品卡编号");
                            return;
                        }
                        if (pwd == null || pwd.length() == 0){
                            showToast("请输入礼品卡密码");
                            return;
                        }
                        netaddUserCardBalance(CardNo,pwd);
                    }
        });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
        });
        mCardExchangeDialog = builder.create();
        mCardExchangeDialog.show();
    }

    public void netGiftCardGetPictures(){
        HttpManage.request(HttpManage.createApi().giftCardGetPictures(),this,false,new HttpManage.ResultListener<CardPictures>() {
            @Override
            public void success(CardPictures result) {
                // Each picture is applied only if present; a failed request is ignored, leaving
                // the placeholder banner in place.
                if (result != null && result.bannerPic != null){
                    mBinnerViewPagerUtil.upData(result.bannerPic);
                }
                if (result != null && result.giftCardPic != null){
                    GlideUtil.load(ivGiftCard,result.giftCardPic, R.mipmap.img_giftcard);
                }
            }

            @Override
            public void error(int error_code, String error_msg) {

            }
        });
    }

    public void netaddUserCardBalance(String CardNo,String pwd){
        // Created before the request and cancelled in both callbacks.
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        HttpManage.request(HttpManage.createApi().addUserCardBalance(mMainApplication.getToken(),CardNo,pwd),
                this,true,new HttpManage.ResultListener<FunctionType>() {
          @Override
          public void success(FunctionType result) {
                showToast("添加成功");
                if (mCardExchangeDialog != null){
                    mCardExchangeDialog.cancel();
                }
              mLoadDialog.cancel();
              // Reloads the profile so the balance label includes the value of the added card.
              net_user();
          }

          @Override
          public void error(int error_code, String error_msg) {
              mLoadDialog.cancel();
          }
        });
    }

    public void net_user()
    {
        String token = mMainApplication.getToken();
        // A null or empty token means not logged in: nothing is fetched and the shown balance
        // stays as is.
        if (token != null && !"".equals(token)) {//是否登陆
            HttpManage.request(HttpManage.createApi().getMyData(token), this
                    , false,new HttpManage.ResultListener<UserInfo>() {
                        @Override
                        public void success(UserInfo result) {
                            // The profile is stored as JSON under a fixed preferences file and
                            // key, then set on the application and broadcast; the label reads the
                            // balance back from the application.
                            String json = new Gson().toJson(result);
                            SharedPreferencesUtil.saveData(GiftCardActivity.this
                                    ,"SharedPreferences_User"
                                    ,"SharedPreferences_LoginUserJson",json);
                            mMainApplication.setLoginUser(result);
                            EventBus.getDefault().post(result);
                            tvPrice2.setText(String.format("￥%.2f",mMainApplication.getLoginUser().giftBalance));
                        }

                        @Override
                        public void error(int error_code, String error_msg) {

                        }
                    });
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gift_card;
    }
}
