/*
 * Lets the logged-in user set a six-digit transaction password, confirmed by an SMS code sent to
 * the phone stored on the login user. onClick drives both steps. The code button starts a
 * 60-second countdown through countDown and, if one was started, requests a code. The confirm
 * button validates the fields and calls net_upTransactionPassword. On success the login user is
 * marked as having a password, saved as JSON in shared preferences, and the screen closes.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.PwdCheckListener;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

public class TransactionPwdActivity extends BaseTitleActivity {
    EditText etPwd, etPwdRepeat, etCode;
    TextView btnGetCode;
    CheckBox cbShow, cbShowRepeat;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_transaction_pwd;
    }

    @Override
    protected void initView() {
        etPwd = findViewById(R.id.etPwd);
        etPwdRepeat = findViewById(R.id.etPwdRepeat);
        etCode = findViewById(R.id.etCode);
        btnGetCode = findViewById(R.id.btnGetCode);
        cbShow = findViewById(R.id.cbShow);
        cbShowRepeat = findViewById(R.id.cbShowRepeat);
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        cbShow.setOnCheckedChangeListener(new PwdCheckListener(etPwd));
        cbShowRepeat.setOnCheckedChangeListener(new PwdCheckListener(etPwdRepeat));

        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("安全中心", R.mipmap.icon_back_white, 0);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnGetCode) {
            // A code is requested only when countDown starts a new timer, so taps during a running
            // countdown send nothing.
            if (countDown())
                net_getCode(mMainApplication.getLoginUser().phone);
        } else if (v.getId() == R.id.btnOk) {
            // Checks run in order and stop at the first failure: empty password, length other than
            // 6, mismatch with the repeat field, then empty code.
            if (etPwd.getText().length() == 0) {
                showToast("密码不能为空");
                return;
            }
            if (etPwd.getText().length() != 6) {
                showToast("请输入与6位的密码");
                return;
            }
            if (!etPwd.getText().toString().equals(etPwdRepeat.getText().toString())) {
                showToast("两次输入密码不同");
                return;
            }
            if (etCode.getText().length() == 0) {
                showToast("请输入验证码");
                return;
            }

            // The code goes through Integer.parseInt, so only digits that fit in an int get
            // through; any other text throws NumberFormatException.
            net_upTransactionPassword(Integer.parseInt(etCode.getText().toString()), etPwd.getText().toString());
        }

    }

    DisposableSubscriber<Long> disposable;
    /**
     * 0 until the first countdown, so the first call always passes the 60-second check.
     */
    long startTime;

    public boolean countDown() {
        // Counts whole seconds since the last start; e.g. 25 s after a tap gives 25 < 60, and the
        // call is refused.
        if ((System.currentTimeMillis() - startTime) / 1000 < 60) {
            return false;
        }
        startTime = System.currentTimeMillis();
        // Emits every second starting immediately; observeOn delivers each tick on the main thread
        // so the button text can be changed.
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
                            // Shows the remaining seconds, e.g. 13 s elapsed shows 47; at 60 the
                            // label is restored and the subscriber disposes itself.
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

    public void net_getCode(String phone) {
        HttpManage.request(HttpManage.createApi().getVerify(4, phone), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType bean) {
                showToast("验证码已发送到您的手机");
            }

            @Override
            public void error(int code, String desc) {
                // A failed request stops the ticker and restores the label, but startTime is left
                // as is, so countDown keeps refusing until 60 seconds after the tap.
                if (disposable != null) {
                    disposable.dispose();
                    btnGetCode.setText("获取验证码");
                }
            }
        });
    }


    public void net_upTransactionPassword(int code, String pwd) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        HttpManage.request(HttpManage.createApi().upTransactionPassword(mMainApplication.getToken(), mMainApplication.getLoginUser().phone, code, pwd), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType bean) {
                mLoadDialog.dismiss();
                showToast("设置成功");

                UserInfo user = mMainApplication.getLoginUser();
                // The in-memory user is changed and passed to SharedPreferencesUtil.saveData as
                // JSON under the login-user key, then set back on the application so both copies
                // agree.
                user.pwIsOk = 1;
                String strUserInfo = new Gson().toJson(user);
                SharedPreferencesUtil.saveData(TransactionPwdActivity.this, "SharedPreferences_User", "SharedPreferences_LoginUserJson", strUserInfo);
                mMainApplication.setLoginUser(user);

                finish();
            }

            @Override
            public void error(int code, String desc) {
                // Failure only closes the dialog; the fields stay filled so the user can try
                // again.
                mLoadDialog.dismiss();
            }
        });
    }
}
