/*
 * Runs the phone verification step: checks the phone number, requests a code with a 60-second
 * throttle and countdown on the button, then verifies the code. After a successful check it opens
 * SetPwdActivity with the type, phone and code. The type from the intent is used in both network
 * requests and sets the title when it is 0.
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

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

public class SetPhoneActivity extends BaseActivity {

    Button btnGetCode;
    EditText etPhone;
    EditText etCode;
    TextView tvTitle;

    /**
     * Read from the intent with a default of 0; passed to both requests and forwarded to the next
     * screen.
     */
    int type;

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
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        if (type == 0)
            tvTitle.setText("注册");
    }

    public void onClick(View v) {
        if (R.id.btnGetCode == v.getId()) {
            // Only the length is checked here: exactly 11 characters are required, and the content
            // is not validated.
            if (etPhone.getText().length() != 11) {
                showToast("请输入正确的手机号码");
                return;
            }
            // The request is sent only when countDown starts a new 60-second window, so repeated
            // taps within it do nothing.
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

    /**
     * Start of the current countdown window; it starts at 0, so the first tap always passes the
     * 60-second check.
     */
    long startTime;
    DisposableSubscriber<Long> disposable;

    public boolean countDown() {
        long millis = System.currentTimeMillis();
        long second = (millis - startTime) / 1000;
        // Elapsed time is counted in whole seconds, so a tap 59.9 seconds after the last one is
        // still refused.
        if (second < 60) {
            return false;
        } else {
            startTime = millis;
        }
        // The interval emits at once and then each second, so the label changes immediately
        // instead of after a one-second delay.
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable = new DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        long currentTimeMillis = System.currentTimeMillis();
                        long second = (currentTimeMillis - startTime) / 1000;
                        if (second >= 60) {
                            btnGetCode.setText("获取验证码");
                            dispose();
                        } else {
                            // Shows the seconds left; for example 15 seconds after the start the
                            // button reads 45 followed by the seconds suffix.
                            btnGetCode.setText((60 - second) + "秒");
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

    public void net_getCode(String phone) {
        HttpManage.request(HttpManage.createApi().getVerify(type, phone), this, true,
                new HttpManage.ResultListener<FunctionType>() {
                    @Override
                    public void error(int errorCode, String errorMsg) {
                        // A failed send stops the countdown and restores the button label;
                        // startTime is not changed.
                        if (null != disposable) {
                            disposable.dispose();
                            btnGetCode.setText("获取验证码");
                        }
                    }

                    @Override
                    public void success(FunctionType data) {
                        showToast("验证码已发送到您的手机");
                    }
                });
    }

    public void net_judgmentCode(String phone, String code) {
        // The dialog is cancelled in both callbacks, so it never stays open after the request
        // ends.
        mLoadDialog = LoadDialog.showDialog(this, "正在加载", mLoadDialog);
        HttpManage.request(HttpManage.createApi().registerVerificationCode(phone, code, type), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void error(int errorCode, String errorMsg) {
                mLoadDialog.cancel();
            }

            @Override
            public void success(FunctionType data) {
                mLoadDialog.cancel();
                // Phone and code are read again from the fields when the response arrives, so
                // edits made while waiting are what is passed on.
                Intent intent = new Intent(SetPhoneActivity.this, SetPwdActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("phone", etPhone.getText().toString());
                intent.putExtra("code", etCode.getText().toString());
                startActivity(intent);
            }
        });
    }


    @Override
    protected int getLayoutID() {
        return R.layout.activity_set_phone;
    }
}
