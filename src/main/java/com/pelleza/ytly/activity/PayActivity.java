/*
 * Lets the user pay for an activity, match or note order with a chosen method and an optional
 * coupon. startAction launches the screen with the order type, price and order number. initDate
 * builds the method list, and addPayMethodView turns it into checkboxes that act as a single
 * choice; a coupon picked on the coupon screen lowers the shown price through calculating.
 * Pressing pay builds the request for the order type with getFlowable, asking first for a password
 * for gift card or balance. netPay then either finishes at once or hands the returned signature to
 * WeChat or Alipay, and each success path sets RES_CODE with "orderNo" and calls close.
 */
package com.pelleza.ytly.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.CouponInfo;
import com.pelleza.ytly.model.PayMethod;
import com.pelleza.ytly.model.PayResult;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.net.HttpManage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付页面
 */
public class PayActivity extends BaseTitleActivity {

    /**
     * startAction launches with REQ_CODE, so the caller's onActivityResult can recognise this
     * screen. RES_CODE is set on every success path and on server error code 2.
     */
    public static final int REQ_CODE = 2;
    public static final int RES_CODE = 2;

    /**
     * 支付方式 1: 微信支付 2: 支付宝支付  3: 礼品卡支付 4：余额支付
     * 网络请求分类 0：活动 1：比赛 2：笔会
     */

    List<PayMethod> listPayMethod;
    List<CheckBox> listCouponCheckBox;
    /**
     * These are the method checkboxes, kept in the same order as listPayMethod, so getPayMethod
     * can map a checked index straight to a method.
     */
    List<CheckBox> listCheckBox;
    LinearLayout llPayMethod;
    TextView tvAmountPrice;
    TextView tvPrice;
    TextView tvCoupon;

    /**
     * Selects the pay endpoint in getFlowable. Only 0, 1 and 2 have endpoints; any other value
     * yields a null request, which netPay reports as a failure.
     */
    int netType;//网络请求分类
    /**
     * This is the price before any coupon. calculating never changes it; it only derives the
     * amount to pay from it.
     */
    double money;//支付原价
    String orderNum;//订单号

    /**
     * Set only from the coupon screen's result. While it is null, requests send an empty couponId.
     */
    CouponInfo mCouponInfo;

    /**
     * Registered in initViewDate, and unregistered in onDestroy only if it was created.
     */
    WxPayBroadcast mWxPayBroadcast;
    IWXAPI api;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        llPayMethod = (LinearLayout) findViewById(R.id.llPayMethod);
        tvAmountPrice = (TextView) findViewById(R.id.tvAmountPrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvCoupon = (TextView) findViewById(R.id.tvCoupon);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        netType = intent.getIntExtra("payType", 0);
        money = intent.getDoubleExtra("money", 0);
        orderNum = intent.getStringExtra("orderNum");
    }

    @Override
    protected void initDate() {
        listPayMethod = new ArrayList<>();
        // List order decides both the display order and the default choice. The first entry, gift
        // card, starts checked and is also what getPayMethod falls back to.
        listPayMethod.add(new PayMethod(R.mipmap.icon_lipinka_pay, "礼品卡支付", 3));
        listPayMethod.add(new PayMethod(R.mipmap.icon_yue_pay, "余额支付", 4));
        listPayMethod.add(new PayMethod(R.mipmap.icon_wx_pay, "微信支付", 1));
        listPayMethod.add(new PayMethod(R.mipmap.icon_zfb_pay, "支付宝支付", 2));
    }

    @Override
    protected void initViewDate() {
        addPayMethodView();
        // WxPayBroadcast listens for this action and treats its "code" extra as the WeChat payment
        // result.
        IntentFilter intentFilter = new IntentFilter("com.pelleza.ytly.wxapi.WXPayEntryActivity.Action");
        mWxPayBroadcast = new WxPayBroadcast();
        registerReceiver(mWxPayBroadcast, intentFilter);
        tvAmountPrice.setText(String.format("￥%.2f", money));
        tvPrice.setText(String.format("￥%.2f", money));
    }

    /**
     * Subtracts the coupon's value from money, clamps the result at zero, then shows and returns
     * it. For example, money 50 and a coupon worth 60 give -10, which is clamped and shown as
     * ￥0.00.
     */
    public double calculating() {
        double pay = money;
        if (mCouponInfo != null) {
            pay -= mCouponInfo.money;
        }
        if (pay < 0D) pay = 0D;
        tvPrice.setText(String.format("￥%.2f", pay));

        return pay;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWxPayBroadcast != null) unregisterReceiver(mWxPayBroadcast);
    }

    /**
     * 添加支付方式
     */
    public void addPayMethodView() {
        // Clearing both the rows and the box list first keeps a repeated call from leaving stale
        // boxes that would shift indices against listPayMethod.
        llPayMethod.removeAllViews();
        listCheckBox = listCheckBox == null ? new ArrayList<CheckBox>() : listCheckBox;
        // Removing the list from itself empties it but keeps the same instance, which the checkbox
        // listeners already hold.
        listCheckBox.removeAll(listCheckBox);
        int count = 0;
        for (PayMethod payMethod : listPayMethod) {
            llPayMethod.addView(initPayMethodView(payMethod, count++));
        }
    }

    public View initPayMethodView(PayMethod payMethod, int i) {
        // The box is appended to listCheckBox in call order, so its index matches the method's
        // index in listPayMethod.
        View view = LayoutInflater.from(this).inflate(R.layout.item_pay_method, null);
        ImageView image = (ImageView) view.findViewById(R.id.ivImage);
        TextView textName = (TextView) view.findViewById(R.id.tvName);
        CheckBox box = (CheckBox) view.findViewById(R.id.cbSelect);
        // The box is checked before its listener is attached, so the first row starts checked
        // without running the listener's colour change or unchecking.
        box.setChecked(i == 0);
        listCheckBox = listCheckBox == null ? new ArrayList<CheckBox>() : listCheckBox;
        listCheckBox.add(box);
        if (box != null) {
            image.setImageResource(payMethod.imageRes);

            textName.setText(payMethod.name);
            // Every listener shares one list, so checking any box can uncheck all the others.
            box.setOnCheckedChangeListener(new OnCouponCheckChangeListener(textName, listCheckBox));
        }
        return view;
    }

    /**
     * 跳转支付界面
     */
    public static void startAction(Activity mContext, int type, double money, String orderNum) {
        // initIntent reads these extras back under the same keys. The caller receives the result
        // under REQ_CODE.
        Intent i = new Intent(mContext, PayActivity.class);
        i.putExtra("payType", type);
        i.putExtra("money", money);
        i.putExtra("orderNum", orderNum);
        mContext.startActivityForResult(i, REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the coupon picker opened from onClick. Any other request code,
        // or an empty intent, is ignored.
        if (requestCode != 1 || data == null) return;

        CouponInfo mCouponInfos = (CouponInfo) data.getSerializableExtra("CouponInfo");
        // A result without a coupon keeps the previous choice and the previous price.
        if (mCouponInfos != null) {
            mCouponInfo = mCouponInfos;
            tvCoupon.setText(mCouponInfo.getCouponText());

            calculating();
        }
    }

    PayMethod mPayMethod;

    public void onClick(View view) {
        if (view.getId() == R.id.btnPay) {
            mPayMethod = getPayMethod();
            double price = calculating();
            // When the coupon covers the whole price, the method is marked as not needing payment.
            // netPay then finishes on success without opening WeChat or Alipay.
            if (price <= 0D) mPayMethod.isNeedPay = false;
            // Gift card (3) and balance (4) need the security password, so their request is built
            // in the dialog's confirm handler instead of here.
            if (mPayMethod.method == 3 || mPayMethod.method == 4) {
                showPwdDialog();
                return;
            }

            String couponId;
            if (mCouponInfo == null) couponId = "";
            else couponId = mCouponInfo.couponsId;

            // WeChat and Alipay requests carry no password; the four-argument overload passes null
            // for it.
            netPay(getFlowable(netType, orderNum, mPayMethod.method, couponId));
        } else if (view.getId() == R.id.rlCoupon) {
            // Opens the coupon list in select mode with request code 1. The chosen coupon comes
            // back through onActivityResult.
            Intent i = new Intent(this, CouponActivityTitle.class);
            i.putExtra("isSelect", true);
            i.putExtra("orderId", orderNum);
            startActivityForResult(i, 1);
        }
    }

    /**
     * 输入支付密码
     */
    public void showPwdDialog() {
        if (showIsPwdDialog()) {
            return;//如果没设计密码，设置期密码
        }
        EditTextDialog.Builder builder = new EditTextDialog.Builder(this);
        builder.setTitle("支付");
        builder.setEditHide("请输入安全密码");
        builder.setEditType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                String couponId;
                String pwd;
                if (mCouponInfo == null) couponId = "";
                else couponId = mCouponInfo.couponsId;

                // The dialog handed to the listener is the EditTextDialog itself, and strEditText
                // holds what the user typed.
                pwd = ((EditTextDialog) dialog).strEditText;
                Flowable<ResultData<Map<String, String>>> flowable = getFlowable(netType, orderNum, mPayMethod.method, couponId, pwd);
                netPay(flowable);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    public PayMethod getPayMethod() {
        // Returns the method at the first checked index. If nothing is checked, it falls back to
        // entry 0, the gift card.
        for (int i = 0; i < listCheckBox.size(); i++) {
            if (listCheckBox.get(i).isChecked()) return listPayMethod.get(i);
        }
        return listPayMethod.get(0);
    }

    /**
     * 获取支付网络请求
     */
    public Flowable<ResultData<Map<String, String>>> getFlowable(int netType, String orderNum, int payType, String couponId, String payPass) {
        String token = mMainApplication.getToken();
        // Each order type goes to its own endpoint with the same arguments. An unknown type falls
        // through to the null return below.
        switch (netType) {
            case 0://活动
                return HttpManage.createApi().payActivityOrder(token, orderNum, payType, couponId, payPass);
            case 1://比赛
                return HttpManage.createApi().payMatchOrder(token, orderNum, payType, couponId, payPass);
            case 2://笔会
                return HttpManage.createApi().payNoteOrder(token, orderNum, payType, couponId, payPass);
        }
        return null;
    }

    public Flowable<ResultData<Map<String, String>>> getFlowable(int netType, String orderNum, int payType, String couponId) {

        return getFlowable(netType, orderNum, payType, couponId, null);
    }

    public void netPay(Flowable<ResultData<Map<String, String>>> payFlowable) {
        // A null request comes from an unknown netType. The failure is reported before any loading
        // dialog is shown.
        if (payFlowable == null) {
            showToast("支付失败");
            return;
        }
        mLoadDialog = LoadDialog.showDialog(this, "正在请求支付");
        HttpManage.request(payFlowable, this, true, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                mLoadDialog.cancel();
                // An order fully covered by a coupon finishes here, before any signature is read.
                if (!mPayMethod.isNeedPay) {
                    showToast("支付成功");
                    setResult(RES_CODE, new Intent().putExtra("orderNo", orderNum)); // OrderActivity 按 "orderNo" 更新该订单状态
                    close();
                    return;
                }
                // The WeChat signature is looked up under several key spellings, and the first
                // non-null value is used.
                String wxPaySign = map.get("wxpaysign");
                if (wxPaySign == null) wxPaySign = map.get("wxPaySign");
                if (wxPaySign == null) wxPaySign = map.get("wxpaysign");
                if (wxPaySign == null) wxPaySign = map.get("wxPaysign");
                String aliPaySign = map.get("aliPaySign");
                if (mPayMethod != null && mPayMethod.method == 1) {
                    Gson gson = new Gson();
                    // The WeChat signature is a JSON object whose fields fill the PayReq. A
                    // missing signature makes Gson return null, and then nothing is sent.
                    Map<String, String> pay = gson.fromJson(wxPaySign, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (pay != null) {
                        winxinPay(pay.get("appid"), pay.get("prepayid"), pay.get("partnerid"), pay.get("noncestr"), pay.get("package"), pay.get("sign"), pay.get("timestamp"));
                    }
                } else if (mPayMethod != null && mPayMethod.method == 2) {
                    zfbPay(aliPaySign);
                } else if (mPayMethod != null && (mPayMethod.method == 3 || mPayMethod.method == 4)) {
                    showToast("支付成功");
                    setResult(RES_CODE, new Intent().putExtra("orderNo", orderNum));
                    close();
                } else {
                    showToast("支付失败");
                }

            }

            @Override
            public void error(int errorCode, String msg) {
                mLoadDialog.cancel();
                // Error code 2 closes the screen with RES_CODE but without "orderNo". Every other
                // error only dismisses the loading dialog.
                if (errorCode == 2) {
                    setResult(RES_CODE);
                    close();
                }

            }
        });
    }

    /**
     * Created with the activity, this handler receives on that thread the Alipay result that
     * zfbPay posts as message 1.
     */
    Handler zfbHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Before leaving, this asks the application to finish PayActivity
                        // instances by class name.
                        mMainApplication.FinishActivity(PayActivity.class.getName());

                        setResult(RES_CODE, new Intent().putExtra("orderNo", orderNum));
                        close();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            // Status 8000 means the result is still pending. The screen closes
                            // without setting a result, so the caller is not told the order was
                            // paid.
                            close();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (mLoadDialog != null) mLoadDialog.cancel();
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    public void zfbPay(final String PayStr) {
        // PayTask runs on a new worker thread because payV2 blocks until the Alipay flow ends. The
        // returned map goes back through zfbHandler so the UI updates happen on the handler's
        // thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // 最终返回信息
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

    public void close() {
        // Switches MainActivity to tab 3, then opens MainActivity and OrderActivity on top of it,
        // so the user lands on the order list.
        MainActivity.SwitchTab(this, 3, false);
        startActivity(new Intent(this, MainActivity.class));
        startActivity(new Intent(this, OrderActivity.class));
    }

    public void winxinPay(String appId, String preId, String partnerId, String nonceStr, String packageValue, String sign, String timeStamp) {
        // The API object is created for each request with the app id from the server's signature.
        // The outcome arrives later through WxPayBroadcast, not from sendReq.
        api = WXAPIFactory.createWXAPI(this, appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = preId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // The signature is sent upper-cased, whatever case the server returned it in.
        request.sign = sign.toUpperCase();
        api.sendReq(request);
    }

    class OnCouponCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        TextView textView;
        List<CheckBox> listCheckBox;

        public OnCouponCheckChangeListener(TextView textView, List<CheckBox> listCheckBox) {
            this.textView = textView;
            this.listCheckBox = listCheckBox;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (textView != null) {
                if (isChecked) {
                    textView.setTextColor(getResources().getColor(R.color.title_color));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.textcolor1));
                }
            }

            // Only a check clears the other boxes. Unchecking the checked box leaves none checked,
            // and getPayMethod then falls back to entry 0.
            if (isChecked) {
                for (CheckBox checkBox : listCheckBox) {
                    if (checkBox != buttonView) checkBox.setChecked(false);
                }
            }
        }
    }

    class WxPayBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // A broadcast without "code" reads as -2 and is treated as a failure. Only 0 counts as
            // success, and any other value is shown in the toast.
            int code = data.getIntExtra("code", -2);
            if (code == 0) {
                //0成功展示成功页面
                PayActivity.this.setResult(RES_CODE, new Intent().putExtra("orderNo", orderNum));
                Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                close();
            } else {
                showToast("微信支付失败" + code);
                if (mLoadDialog != null) mLoadDialog.cancel();
            }
        }
    }
}
