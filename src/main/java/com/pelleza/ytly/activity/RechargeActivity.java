/*
 * Lets the user top up their balance: a preset amount (100, 200, 500 or 1000) or a typed one is
 * sent in cents with a pay type to balanceRecharge. The server's reply carries either a WeChat
 * sign, which winxinPay sends through the WeChat SDK, or an Alipay order string, which zfbPay pays
 * on a worker thread. WeChat outcomes come back as a broadcast to WxPayBroadcast, and Alipay
 * outcomes as a message to zfbHandler. Either success sets RES_CODE and finishes so the caller can
 * refresh. The receiver is registered in initViewDate and unregistered in onDestroy, and
 * initViewDate uses the views initView finds.
 */
package com.pelleza.ytly.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.PayResult;
import com.pelleza.ytly.net.HttpManage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额充值
 */
public class RechargeActivity extends BaseTitleActivity {

    /**
     * Request code used by startAction, and the result code the success paths set.
     */
    public static final int REQ_CODE = 2;
    public static final int RES_CODE = 2;

    @Override
    protected int getLayoutID() {
        return R.layout.my_money_recharge;
    }

    @Override
    protected void initDate() {

    }

    EditText etPrice; // 自定义输入框价格
    RadioGroup rgPrice; // 金额选择
    CheckBox cbZfb; // 支付宝选择
    CheckBox cbWx; // 微信选择
    /**
     * Created anew for each WeChat payment with the appid sent by the server.
     */
    IWXAPI api;
    WxPayBroadcast mWxPayBroadcast;

    @Override
    protected void initView() {
        etPrice = (EditText) findViewById(R.id.etPrice);
        rgPrice = (RadioGroup) findViewById(R.id.rgPrice);
        cbZfb = (CheckBox) findViewById(R.id.cbZfb);
        cbWx = (CheckBox) findViewById(R.id.cbWx);
    }

    @Override
    protected void initViewDate() {

        // Listens for the action string on which the WeChat payment result is expected to arrive;
        // the same string must be used by whatever sends it.
        IntentFilter intentFilter = new IntentFilter("com.pelleza.ytly.wxapi.WXPayEntryActivity.Action");
        mWxPayBroadcast = new WxPayBroadcast();
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWxPayBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWxPayBroadcast, intentFilter);
        }
        //设置标题颜色
        setTitleTextColor(Color.WHITE);
        //设置标题背景
        setTitleColor(RechargeActivity.this.getResources().getColor(R.color.title_color));
        setTitleDate("余额充值", R.mipmap.icon_back_white, 0);

        cbZfb.setOnCheckedChangeListener(onPayCheckChange);
        cbWx.setOnCheckedChangeListener(onPayCheckChange);

        // Picking a preset clears the typed amount; typing does not clear the preset, and onClick
        // reads the preset first.
        rgPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                etPrice.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, so the check covers
        // a screen closed before initViewDate ran.
        if (mWxPayBroadcast != null) {
            unregisterReceiver(mWxPayBroadcast);
        }
    }


    /**
     * 启动余额充值界面
     *
     * @param activity 启动页
     */
    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivityForResult(intent, REQ_CODE);
    }

    // 支付选择事件
    CompoundButton.OnCheckedChangeListener onPayCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Makes the two boxes act as a pair: unchecking Alipay checks WeChat, which fires this
            // listener again and unchecks Alipay, which is already off and stops there, so after
            // any change exactly one stays checked.
            if (isChecked) {
                if (buttonView.getId() == R.id.cbZfb) {
                    cbWx.setChecked(false);
                } else if (buttonView.getId() == R.id.cbWx) {
                    cbZfb.setChecked(false);
                }
            } else {
                if (buttonView.getId() == R.id.cbZfb) {
                    cbWx.setChecked(true);
                } else if (buttonView.getId() == R.id.cbWx) {
                    cbZfb.setChecked(true);
                }
            }
        }
    };

    public void onClick(View v) {
        // The whole payment row toggles its box, which also goes through onPayCheckChange.
        if(v.getId() == R.id.rlZfbPay) {
            cbWx.setChecked(false);
            cbZfb.setChecked(true);
            return;
        }
        if(v.getId() == R.id.rlWxPay){
            cbWx.setChecked(true);
            cbZfb.setChecked(false);
            return;
        }
        if(v.getId() == R.id.bt_zhifu){
            float money = 0;
            int payType ;
            int rbid = rgPrice.getCheckedRadioButtonId();
            // No preset checked leaves money at 0, and the typed text is read next.
            if(rbid == R.id.rbPrice1){
                money = 100;
            }else if(rbid == R.id.rbPrice2){
                money = 200;
            }else if(rbid == R.id.rbPrice3){
                money = 500;
            }else if(rbid == R.id.rbPrice4){
                money = 1000;
            }
            if(money == 0){
                try {
                    // Text that fails to parse, such as empty input, leaves money at 0 and ends in
                    // the prompt below; "12.5" gives 12.5, sent as 1250 cents.
                    money = Float.parseFloat(etPrice.getText().toString());
                } catch (Exception e) {

                }
            }
            if(money == 0){
                showToast("请输入或选择您要充值的金额");
                return;
            }

            if(cbWx.isChecked() || cbZfb.isChecked()){
                // WeChat is 1 and Alipay is 2.
                payType = cbWx.isChecked()?1:2;
                // The amount is sent in cents, so 100 becomes 10000; rounded, as 2.10f*100 is 209.99…
                netRecharge(Math.round(money*100), payType);
            }else{
                showToast("请选择支付方式");
            }
        }
    }

    /**
     * 支付请求
     */
    public void netRecharge(int money, int payType) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        // mLoadDialog and mMainApplication come from BaseTitleActivity.
        HttpManage.request(HttpManage.createApi().balanceRecharge(mMainApplication.getToken(), money, payType), this, false, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                mLoadDialog.cancel();
                // The lowercase key wins when both spellings are present; its value is a JSON
                // object of the WeChat payment fields.
                String wxPaySign = map.get("wxpaysign")==null ? map.get("wxPaySign"): map.get("wxpaysign");
                String aliPaySign = map.get("aliPaySign");
                // If both signs are present, WeChat is used; if neither is, only the loader
                // closes.
                if (wxPaySign != null && !"".equals(wxPaySign)) {
                    Gson gson = new Gson();
                    Map<String, String> wxPayMap = gson.fromJson(wxPaySign, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if(wxPayMap != null) {
                        winxinPay(wxPayMap.get("appid"), wxPayMap.get("prepayid"), wxPayMap.get("partnerid"), wxPayMap.get("noncestr"),
                                wxPayMap.get("package"), wxPayMap.get("sign"), wxPayMap.get("timestamp"));
                    }
                } else if (aliPaySign != null && !"".equals(aliPaySign)) {
                    zfbPay(aliPaySign);
                }
            }

            @Override
            public void error(int errorCode, String msg) {
                mLoadDialog.cancel();
            }
        });
    }

    /**
     * Built on the main thread as a field, so messages posted from the payment thread are handled
     * there, where toasts and finish may run.
     */
    Handler zfbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // 9000 and 8000 are handled below; any other status counts as failure and
                    // keeps the screen open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Passes PayActivity's class name to FinishActivity before this screen
                        // finishes with RES_CODE.
                        mMainApplication.FinishActivity(PayActivity.class.getName());
                        setResult(RES_CODE); // 通知上一页刷新
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        // A pending result finishes the screen without setting RES_CODE.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (mLoadDialog != null) {
                            mLoadDialog.cancel();
                        }
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     **/
    public void zfbPay(final String PayStr) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and its
                // result map is posted to zfbHandler with what = 1.
                Map<String, String> result = alipay.payV2(PayStr, false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                zfbHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     **/
    public void winxinPay(String appId, String prepayId, String partnerId, String nonceStr, String packageValue,
                          String sign, String timeStamp) {
        api = WXAPIFactory.createWXAPI(RechargeActivity.this, appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // The sign is upper-cased before sending; any other field is passed as received.
        request.sign =sign.toUpperCase() ;
        api.sendReq(request);
    }

    /**
     * 微信支付广播
     */
    class WxPayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -2; only 0 counts as success, and any other code is added
            // to the failure toast, for example -2.
            int code = intent.getIntExtra("code", -2);
            if (code == 0) {
                Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                RechargeActivity.this.setResult(RES_CODE); // 通知上一页刷新
                finish();
            } else {
                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                showToast("微信支付失败" + code);
            }
        }
    }
}
