/*
 * Changes the phone number bound to the account in one or two passes, chosen by the integer type
 * extra. Each pass takes a phone number and an SMS code. The code button checks for an
 * 11-character number and starts a 60-second resend countdown; the next button sends the number
 * and code to net_judgmentCode. With type 3, success opens a second instance of this screen with
 * type 2. Any other type stores the number on the login user and persists it.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

public class UpdatePhoneActivity extends BaseActivity {
    Button btnGetCode;
    /**
     * Read from the intent, 0 when absent; it is also the type argument of the code request.
     */
    int type;

    EditText etPhone;
    EditText etCode;
    TextView tvTitle;

    @Override
    protected void initView() {
        btnGetCode = findViewById(R.id.btnGetCode);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        tvTitle = findViewById(R.id.tvTitle);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_set_phone;
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        tvTitle.setText("更换绑定手机");
    }

    public void onClick(View v) {
        if (R.id.btnGetCode == v.getId()) {
            // Only the length is checked, so any 11 characters pass; the next button repeats the
            // same check.
            if (etPhone.getText().length() != 11) {
                showToast("请输入正确的手机号码");
                return;
            }
            if (countDown())
                net_getCode(etPhone.getText().toString());
        } else if (R.id.btnNext == v.getId()) {
            if (etPhone.getText().length() != 11) {
                showToast("请输入正确的手机号码");
                return;
            }

            if (etCode.getText().length() == 0) {
                showToast("请输入验证码");
                return;
            }

            net_judgmentCode(etPhone.getText().toString(), etCode.getText().toString());
        } else if (R.id.ivClose == v.getId()) {
            finish();
        }
    }

    DisposableSubscriber<Long> disposable;
    long startTime;

    public boolean countDown() {
        // startTime is 0 before the first countdown, so the first request is always allowed; later
        // taps within 60 whole seconds return false and send nothing.
        if ((System.currentTimeMillis() - startTime) / 1000 < 60) {
            return false;
        }
        startTime = System.currentTimeMillis();
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable = new DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        long useSeconds = (System.currentTimeMillis() - startTime) / 1000;
                        if (useSeconds >= 60) {
                            btnGetCode.setText("获取验证码");
                            dispose();
                        } else {
                            // e.g. 8 s after the tap the button shows 52 with a seconds suffix; at
                            // 60 the text is restored and the subscriber disposes itself.
                            btnGetCode.setText(60 - useSeconds + "秒");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return true;
    }

    //获取验证码
    public void net_getCode(String phone) {
        HttpManage.request(HttpManage.createApi().getVerify(type, phone), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType bean) {
                showToast("验证码已发送到您的手机");
            }

            @Override
            public void error(int code, String desc) {
                // Stopping the ticker restores the label early, though startTime still blocks a
                // new request until 60 seconds have passed.
                if (disposable != null) {
                    disposable.dispose();
                    btnGetCode.setText("获取验证码");
                }
            }
        });
    }

    //判断验证码
    public void net_judgmentCode(final String phone, String code) {
        mLoadDialog = LoadDialog.showDialog(this, "正在加载", mLoadDialog);
        String token = mMainApplication.getToken();

        // Type 2 binds the phone as the account's new number; every other type, including the
        // default 0, uses the verification call.
        HttpManage.request(type == 2 ? HttpManage.createApi().bindNewPhone(token, code, phone)
                : HttpManage.createApi().verificationPhone(token, code, phone), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType bean) {
                mLoadDialog.cancel();
                // With type 3 this pass only checks the code; the second screen, started with type
                // 2, does the binding.
                if (type == 3) {
                    Intent intent = new Intent(UpdatePhoneActivity.this, UpdatePhoneActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    // Sets the phone on the cached login user and saves it as JSON under the same
                    // preferences key as the login data. It then passes this class's name to
                    // mMainApplication.FinishActivity.
                    mMainApplication.getLoginUser().phone = phone;
                    String strUserInfo = new Gson().toJson(mMainApplication.getLoginUser());
                    SharedPreferencesUtil.saveData(UpdatePhoneActivity.this, "SharedPreferences_User", "SharedPreferences_LoginUserJson", strUserInfo);
                    mMainApplication.FinishActivity(UpdatePhoneActivity.class.getName());
                }
            }

            @Override
            public void error(int code, String desc) {
                // On failure only the dialog closes, and the user stays on this pass.
                mLoadDialog.cancel();
            }
        });
    }
}
