/*
 * Lets the user withdraw money from a balance passed in by the caller. A bank card is chosen
 * through BankTitleListActivity, opened with request code 1 either from the card row or from the
 * title's right button, and the selection comes back in onActivityResult. Submitting checks that a
 * card and an amount are present, converts the amount to hundredths, and posts it with the card
 * id; on success it sets result 2 and closes.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.BankInfo;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;

import java.util.Locale;

/**
 * 提现
 */
public class PutForwardActivity extends BaseTitleActivity {
    TextView tvBank;//银行卡
    TextView tvBalance; //余额
    EditText etPrice; // 金额

    /**
     * Defaults to 0.0 when the caller passes no "money" extra.
     */
    double  money; // 余额
    BankInfo mBankInfo; //银行卡

    @Override
    protected int getLayoutID() {
        return R.layout.activity_put_forward;
    }

    @Override
    protected void initView() {
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("提现", R.mipmap.icon_back_white, "添加银行卡");
        tvBank=(TextView)findViewById(R.id.tvBank);
        tvBalance=(TextView)findViewById(R.id.tvBalance);
        etPrice=(EditText)findViewById(R.id.etPrice);
    }



    @Override
    protected void initDate() {

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        money=intent.getDoubleExtra("money",0.0);
    }

    @Override
    protected void initViewDate() {
        // Display only, in the device locale.
        tvBalance.setText(String.format("%.2f", money));
    }

    public void onClick(View v){
        if(v.getId()==R.id.bt_put_forward){//提现
            // The card is checked before the amount, so only one message shows per tap.
            if(mBankInfo==null){
                showToast("请选择到账银行");
                return;
            }

            if(etPrice.getText().length()==0){
                showToast("请输入提现金额");
                return;
            }
            float etprice=Float.parseFloat(etPrice.getText().toString());
            // The amount is sent in hundredths as an int, e.g. 12.5 becomes 1250 (rounded: 2.10f*100 is 209.99…).
            int price= Math.round(etprice*100);
            netApplyToCash(price,mBankInfo.bankCardId);
        }else if(v.getId()==R.id.tvFullPresentation){//全部提现
            // Locale.US keeps a dot as the decimal separator so that Float.parseFloat at submit
            // can read the filled-in text, e.g. 12.5 becomes "12.50".
            etPrice.setText(String.format(Locale.US, "%.2f", money));
        }else if(v.getId()==R.id.llBank){//选择银行卡
            Intent intent = new Intent(PutForwardActivity.this, BankTitleListActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(PutForwardActivity.this, BankTitleListActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(data!=null){
                // Backing out without data keeps any card chosen earlier.
                mBankInfo=(BankInfo)data.getSerializableExtra("bank");
                tvBank.setText(mBankInfo.bankCardName);
            }
        }
    }

    //申请提现
    public void netApplyToCash(int amount,String bankCardId) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        String token = mMainApplication.getToken();
        HttpManage.ResultListener<FunctionType> resultListener = new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType result) {
                mLoadDialog.dismiss();
                showToast("提现成功");
               // Result code 2 tells the caller that the withdrawal was accepted.
               setResult(2);
                finish();
            }

            @Override
            public void error(int code, String desc) {
                mLoadDialog.dismiss();
            }
        };
        HttpManage.request(HttpManage.createApi().applyToCash(token,amount,bankCardId), this, true, resultListener);
    }
}
