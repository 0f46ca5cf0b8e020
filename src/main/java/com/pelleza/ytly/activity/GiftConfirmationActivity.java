/*
 * Confirms a gift card payment: it shows the amount and the user, collects an optional invoice
 * and, for physical card purchases, a shipping address, then sends one payment request. The caller
 * supplies price, type and rechargeId through startAction, and type steers the title, the address
 * rules and where close() leads. After the user picks a method, netPay stores it in payMethod so
 * the success callback can choose a branch. Balance payments finish at once. WeChat and Alipay
 * hand server-supplied parameters to their SDKs, and their results come back through
 * WxPayBroadcast or zfbHandler. Every successful path ends in close().
 */
package com.pelleza.ytly.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.Invoice;
import com.pelleza.ytly.model.PayResult;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.view.ViewMapItemUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼品卡确认充值
 */
public class GiftConfirmationActivity extends BaseTitleActivity {

    public static final int REQ_CODE = 2; //请求码
    public static final int RES_CODE = 2; //返回码
    LinearLayout llUserInfo, llAddrss;
    TextView tvTotalPrice;
    TextView tvPrice;
    CheckBox cbAgreement;
    View viewAddAddress, viewAddress;
    TextView tvInvoice;

    /**
     * Read from the "price" extra and 0 when it is missing. It is shown with two decimals and also
     * sent as the invoice amount.
     */
    double price; //充值的金额

    /**
     * The value decides the title, whether the address block is shown and required, which address
     * pay() sends, and which order tab close() opens.
     */
    int type; //1，礼品卡充值，2礼品卡直接购买，3实体卡购买
    String rechargeId; //充值Id

    /**
     * Null means no invoice is wanted. It is replaced by the result returned from InvoiceActivity.
     */
    Invoice mInvoice;


    @Override
    protected void initView() {

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvInvoice = (TextView) findViewById(R.id.tvInvoice);
        cbAgreement = (CheckBox) findViewById(R.id.cbAgreement);
        llUserInfo = (LinearLayout) findViewById(R.id.llUserInfo);
        llAddrss = (LinearLayout) findViewById(R.id.llAddrss);
        viewAddAddress = findViewById(R.id.viewAddAddress);
        viewAddress = findViewById(R.id.viewAddress);
    }

    @Override
    protected void initIntent(Intent intent) {

        super.initIntent(intent);

        price = intent.getDoubleExtra("price", 0);
        // A missing type becomes 1, so the page falls into the default recharge branches
        // everywhere it checks type.
        type = intent.getIntExtra("type", 1);
        rechargeId = intent.getStringExtra("rechargeId");
    }

    @Override
    protected void initDate() {

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        // The receiver is kept in mWxPayBroadcast so onDestroy can unregister the same instance.
        // The action string must match the one the WeChat result broadcast is sent with.
        registerReceiver(mWxPayBroadcast = new WxPayBroadcast(), new IntentFilter("com.pelleza.ytly.wxapi.WXPayEntryActivity.Action"));

        // Any value other than 2 or 3, including the default 1, gets the recharge title.
        switch (type) {

            case 2:
                setTitleDate("电子卡购买", R.mipmap.icon_back_white, 0);
                break;
            case 3:
                setTitleDate("实体卡购买", R.mipmap.icon_back_white, 0);
                break;
            default:
                setTitleDate("礼品卡充值", R.mipmap.icon_back_white, 0);
                break;
        }
    }

    @Override
    protected void initViewDate() {

        tvTotalPrice.setText(String.format("￥%.2f", price));
        tvPrice.setText(String.format("￥%.2f", price));
        // The first row uses the user name as its label with an empty value. The second row pairs
        // a fixed label with the phone number.
        llUserInfo.addView(ViewMapItemUtil.initMapItem(this,
                mMainApplication.getLoginUser().userName, ""));
        llUserInfo.addView(ViewMapItemUtil.initMapItem(this, "手机号",
                mMainApplication.getLoginUser().phone));

        // Only physical card purchases show the address block. initAddress runs first while
        // mAddress is still null, so the add-address placeholder appears. netAddress may then fill
        // it in asynchronously.
        if (type == 3){
            llAddrss.setVisibility(View.VISIBLE);
            initAddress();
            netAddress();
        }
    }

    Address mAddress; //用户地址
    /**
     * Toggles between the placeholder and the filled address card, and is called again after every
     * change to mAddress. Null parts become empty strings and the parts are joined with no
     * separator. For example, province "A", city null, district "C" and detail "D" display as
     * "ACD".
     */
    public void initAddress(){

        if (mAddress == null){

            viewAddAddress.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
            return;
        }

        viewAddAddress.setVisibility(View.GONE);
        viewAddress.setVisibility(View.VISIBLE);

        TextView tvName = (TextView) viewAddress.findViewById(R.id.tv_name);
        TextView tvPhone = (TextView)  viewAddress.findViewById(R.id.tv_phone);
        TextView tvAdd= (TextView)  viewAddress.findViewById(R.id.tv_add);
        RelativeLayout rlOperation = (RelativeLayout) viewAddress.findViewById(R.id.rlOperation);

        tvName.setText(mAddress.name == null ? "" : mAddress.name);
        tvPhone.setText(mAddress.phone == null ? "" : mAddress.phone);

        String strAddress = "";
        strAddress += (mAddress.province == null ? "" : mAddress.province);
        strAddress += (mAddress.city == null ? "" : mAddress.city);
        strAddress += (mAddress.district == null ? "" : mAddress.district);
        strAddress += (mAddress.detail == null ? "" : mAddress.detail);
        tvAdd.setText(strAddress);

        // The edit/delete row of the shared address layout is hidden because the card is
        // display-only here.
        rlOperation.setVisibility(View.GONE);
    }

    /**
     * @param context
     * @param price   充值金额
     * @param type    类型
     */
    public static void startAction(Context context, double price, int type, String rechargeId) {

        // The extra keys must match the ones initIntent reads, or the defaults (0 and type 1)
        // apply.
        Intent intent = new Intent(context, GiftConfirmationActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("type", type);
        intent.putExtra("rechargeId", rechargeId);
        context.startActivity(intent);
    }

    //列表dialog
    ListDialog listDialog;

    /**
     * The order matters: index 1 and index 2 are passed straight to pay as method codes 1 (WeChat)
     * and 2 (Alipay), and index 0 is remapped to 3 (balance).
     */
    String[] strPayMethod = {"余额", "微信", "支付宝"};

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gift_confirmation;
    }

    /**
     * 显示选择支付的窗口
     */
    public void showListDilaog() {

        // A new dialog is built on each call, and the field keeps only the latest one.
        listDialog = new ListDialog();

        listDialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {

            @Override
            public int getCount() {

                return strPayMethod.length;
            }

            @Override
            public String getItemString(int position) {
                return strPayMethod[position];
            }

            @Override
            public void onClick(int position) {

                //点击支付处理

                if (position == 0) {
                    // Balance is translated to code 3, the value netPay uses for balance. That
                    // code then goes through the password dialog instead of paying at once.
                    position = 3;
                }

                if (position == 3) { // 余额处理

                    showPwdDialog();
                    return;
                }

                // The WeChat and Alipay codes need no password, so null is sent.
                pay(position, null);
            }

            @Override
            public void dismiss() {

            }
        });

        listDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 网络支付请求
     *
     * @param method
     * @param strPwd
     */
    public void pay(int method, String strPwd) {


        //发票相关
        int isInvoice = 0;
        // The invoice kind is always sent as 0.
        int invoiceKind = 0;
        String raised = null;
        String DutyParagraph = null;
        String Content = null;
        String amount = null;
        String addressId = null;

        // The request flags an invoice exactly when one was returned from InvoiceActivity.
        if (mInvoice == null) {

            isInvoice = 0;
        } else {

            isInvoice = 1;
        }

        if (mInvoice != null) {

            raised = mInvoice.Raised;
            DutyParagraph = mInvoice.DutyParagraph;
            Content = mInvoice.Content;
            // The invoice amount is the charge price with two decimals, for example 50 becomes
            // "50.00".
            amount = String.format("%.2f", price);
            // For non-physical types the address comes from the invoice itself. For type 3 the
            // shipping address below takes over, which is why InvoiceActivity is opened with
            // isAddress false.
            if (type != 3){
                addressId = mInvoice.mAddress.addressId;
            }
        }

        if (type == 3) {

            // When reached from btnNext, mAddress is non-null here because that handler stops
            // without it.
            addressId = mAddress.addressId;
        }

        netPay(method, strPwd, rechargeId, isInvoice, invoiceKind, raised, DutyParagraph, Content, amount, addressId);
    }

    /**
     * 密码验证框
     */
    public void showPwdDialog() {

        // When showIsPwdDialog() reports true, no password dialog is built and no payment is sent
        // from this call.
        if (showIsPwdDialog()) return;

        EditTextDialog.Builder builder = new EditTextDialog.Builder(this);
        builder.setTitle("余额支付");
        builder.setEditHide("请输入安全密码");
        builder.setEditType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();

                        // The typed password is read from the dialog after cancel() and sent with
                        // method 3 (balance).
                        pay(3, ((EditTextDialog) dialog).strEditText);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    public void onClick(View v) {

        if (v.getId() == R.id.rlInvoice) {

            // The current invoice and the amount are passed along so InvoiceActivity can show and
            // edit them.
            Intent intent = new Intent(this, InvoiceActivity.class);

            intent.putExtra("amount", price);
            intent.putExtra("invoice", mInvoice);
            if (type == 3){
                intent.putExtra("isAddress", false);
            }else{
                intent.putExtra("isAddress", true);
            }
            // Request code 1 is the invoice; the address picker below uses 2.
            startActivityForResult(intent, 1);

        } else if (v.getId() == R.id.btnNext) {

            // The checks run in order: address for physical cards, then the agreement box, and
            // only then the payment method list.
            if (type == 3){

                if (mAddress == null){

                    showToast("请选择收货地址");
                    return;
                }
            }


            if (!cbAgreement.isChecked()) {

                showToast("不同意《购物卡条款》无法购买");
                return;
            }

            showListDilaog();
        }

        // This is a separate if rather than part of the chain above, so taps on the address views
        // are handled on their own.
        if (v.getId() == R.id.viewAddAddress || v.getId() == R.id.viewAddress){
            Intent intent = new Intent(this, AddressManageActivityTitle.class);
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, 2);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // An invoice result counts only with result code 1. A null invoice in the data shows the
        // not-needed label.
        if (requestCode == 1 && resultCode == 1) {

            if (data != null) {

                mInvoice = (Invoice) data.getSerializableExtra("invoice");
                tvInvoice.setText(mInvoice == null ? "不需要" : "需要");
            }
        } else if (requestCode == 2 && data != null) { // 选择的收货地址
            mAddress = (Address) data.getSerializableExtra("address");
            initAddress();
        }

    }

    /**
     * Kept in a field so the asynchronous success callback can read the method that was requested.
     */
    int payMethod;

    /**
     * 网络支付请求
     *
     * @param payMethod     支付方式（1:微信 2:支付宝 3:余额）
     * @param payPwd        支付密码
     * @param rechargeId    充值Id
     * @param isInvoice     是否需要发票 （0为不需要，1为需要）
     * @param invoiceKind   发票种类
     * @param raised        发票抬头
     * @param DutyParagraph 纳税人识别号
     * @param Content       发票内容
     * @param amount        发票金额
     * @param addressId     地址Id：
     */
    public void netPay(final int payMethod, String payPwd, String rechargeId, int isInvoice, int invoiceKind, String raised, String DutyParagraph,
                       String Content, String amount, String addressId) {

        this.payMethod = payMethod;
        // The loading dialog stays open until a callback cancels it. For WeChat and Alipay, the
        // success path cancels it before the SDK is launched.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求支付");
        String token = mMainApplication.getToken();

        HttpManage.request(HttpManage.createApi().rechargeCardPay(token, payMethod, payPwd, rechargeId, isInvoice, invoiceKind, raised, DutyParagraph, Content, amount, null, addressId), this, true,
                new HttpManage.ResultListener<Map<String, String>>() {

                    @Override
                    public void success(Map<String, String> map) {

                        mLoadDialog.cancel();

                        // The server may send both keys, but only the one matching payMethod is
                        // used.
                        String wxPay = map.get("wxPay");
                        String aliPay = map.get("aliPay");

                        // Code 1 (WeChat): wxPay is a JSON string parsed into a string map whose
                        // fields feed winxinPay. If parsing yields null, nothing happens and the
                        // page stays open.
                        if (GiftConfirmationActivity.this.payMethod == 1) {

                            Map<String, String> mapWechat = (new Gson()).fromJson(wxPay, new TypeToken<HashMap<String, String>>() {
                            }.getType());

                            if (mapWechat != null) {
                                //调用微信支付
                                winxinPay(mapWechat.get("appid"), mapWechat.get("prepayid"), mapWechat.get("partnerid"), mapWechat.get("noncestr"), mapWechat.get("package"), mapWechat.get("sign"), mapWechat.get("timestamp"));
                            }
                            return;
                        } else if (GiftConfirmationActivity.this.payMethod == 2) {


                            // Code 2 (Alipay): the order string goes to the SDK on a background
                            // thread, and the outcome arrives in zfbHandler.
                            zfbPay(aliPay);
                            return;
                        } else {

                            // Balance and any other code are treated as complete as soon as the
                            // server succeeds. Result code 2 is set before close().
                            showToast("支付成功");
                            setResult(2);
                            close();
                        }
                    }

                    @Override
                    public void error(int code, String strError) {

                        // A failed request only closes the loading dialog, so the user can pick a
                        // method again.
                        mLoadDialog.cancel();
                    }
                });
    }

    /**
     * The handler is built on the thread that creates the activity, so toasts and close() run
     * there even though zfbPay's worker thread posts the message.
     */
    Handler zfbHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only messages with what 1, as posted by zfbPay, are handled.
            if (message.what != 1) return;

            PayResult payResult = new PayResult((Map<String, String>) message.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                Toast.makeText(GiftConfirmationActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                mMainApplication.FinishActivity(PayActivity.class.getName());
                setResult(2);
                close();

            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(GiftConfirmationActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    // A pending result leaves the page like success does, but without setting
                    // result code 2.
                    close();

                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    if (mLoadDialog != null)
                        mLoadDialog.cancel();
                    Toast.makeText(GiftConfirmationActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };


    /**
     * 调用支付宝
     */
    public void zfbPay(final String PayStr) {

        // payV2 blocks until the Alipay flow ends, so it runs off the UI thread and passes its
        // result map back through the handler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GiftConfirmationActivity.this);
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

    IWXAPI api;

    /**
     * 微信支付调用
     *
     * @param strAppId
     * @param strPrepayId
     * @param strPartnerId
     * @param strNonceStr
     * @param strPackage
     * @param strSign
     * @param strTimestamp
     */
    public void winxinPay(String strAppId, String strPrepayId, String strPartnerId
            , String strNonceStr, String strPackage, String strSign, String strTimestamp
    ) {

        // The API object is created per payment with the app id the server returned.
        api = WXAPIFactory.createWXAPI(this, strAppId);

        PayReq request = new PayReq();

        request.appId = strAppId;
        request.partnerId = strPartnerId;
        request.prepayId = strPrepayId;
        request.packageValue = strPackage;
        request.nonceStr = strNonceStr;
        request.timeStamp = strTimestamp;
        // The sign is upper-cased before it is sent.
        request.sign = strSign.toUpperCase();

        api.sendReq(request);
    }

    WxPayBroadcast mWxPayBroadcast;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWxPayBroadcast);
    }

    /**
     * 微信支付接收
     */
    class WxPayBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "code" extra gets -2. That value is not 0, so it takes the
            // failure branch.
            int errCode = intent.getIntExtra("code", -2);

            if (errCode == 0) {

                GiftConfirmationActivity.this.setResult(2);
                Toast.makeText(GiftConfirmationActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                close();

            } else {

                showToast("微信支付失败" + errCode);
                if (mLoadDialog != null)
                    mLoadDialog.cancel();
            }

        }
    }

    // 页面关闭
    public void close() {

        // The gift card page is always opened. Type 3 also opens the order list on tab 1 (physical
        // cards), and type 2 opens it on tab 0 (electronic cards). Type 1 opens only the gift card
        // page. The activity then finishes itself.
        startActivity(new Intent(this, GiftCardActivity.class));

        if (type == 3){
            GiftOrderActivity.startAction(this, 1);
        }else if(type == 2){
            GiftOrderActivity.startAction(this, 0);
        }
        finish();
    }


    /**
     * 网络获取默认收货地址
     */
    public void netAddress() {

        String token = mMainApplication.getToken();

        HttpManage.request(HttpManage.createApi().authentication(1, 1, token), this, false,
                new HttpManage.ResultListener<Map<String, List<Address>>>() {
                    @Override
                    public void success(Map<String, List<Address>> map) {

                        // Only the first returned address is considered. It is kept only when
                        // isDefault is non-zero; otherwise mAddress is cleared and the placeholder
                        // remains. Errors are ignored and leave the placeholder as well.
                        if (map.get("addressList") != null && map.get("addressList").size() >= 1)
                        {
                            mAddress = map.get("addressList").get(0);
                            if (mAddress != null && mAddress.isDefault != 0)
                                initAddress();
                            else
                                mAddress = null;
                        }

                    }

                    @Override
                    public void error(int errorCode, String errorMessage) {

                    }
                });
    }
}
