/*
 * Binds a phone number and password to the account identified by the token passed in the launching
 * Intent. All clicks go through onClick, which branches on the view id. Requesting a code starts a
 * 60-second countdown on the button, then sends the request. Confirming checks the fields in order
 * and then sends bindPhone with the token. countDown and its tick subscriber share startTime, and
 * net_getCode's error path uses the shared disposable to stop the countdown early.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.PwdCheckListener;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.SharedPreferencesUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.concurrent.TimeUnit;

public class RegisterActivity  extends BaseActivity {
    EditText etPhone,etCode,etPwd,etPwdRepeat,etInvitationCode;
    CheckBox cbShow,cbShowRepeat,cbAgree;
    TextView btnGetCode;
    /**
     * Holds the running countdown subscription so that a failed code request can stop it and reset
     * the button text.
     */
    DisposableSubscriber<Long> disposable;
    /**
     * Starts at zero, so the first countDown call sees a very large elapsed time and is allowed to
     * proceed.
     */
    long startTime;
    String token;

    @Override
    protected int getLayoutID() {
        return R.layout.register_phone;
    }

    @Override
    protected void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPwdRepeat = (EditText) findViewById(R.id.etPwdRepeat);
        etInvitationCode = (EditText) findViewById(R.id.etInvitationCode);
        cbShow = (CheckBox) findViewById(R.id.cbShow);
        cbShowRepeat = (CheckBox) findViewById(R.id.cbShowRepeat);
        cbAgree= (CheckBox) findViewById(R.id.cbAgree);
        btnGetCode = (TextView) findViewById(R.id.btnGetCode);
    }
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Read once here; bindPhone uses it and the success path saves it, so it must be set
        // before a confirm click.
        token=intent.getStringExtra("token");
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        // Each checkbox gets its own listener bound to the matching password field, so the two
        // fields toggle independently.
        cbShow.setOnCheckedChangeListener(new PwdCheckListener(etPwd));
        cbShowRepeat.setOnCheckedChangeListener(new PwdCheckListener(etPwdRepeat));
    }

    public void onClick(View view){
        if(view.getId()==R.id.btnGetCode){
            // Only the character count is checked, so any 11-character input passes this test.
            if(etPhone.getText().length()!=11){
                showToast("请输入正确的手机号码");
                return;
            }
            // countDown returns false while the previous 60 seconds have not run out, and then no
            // new code request is sent.
            if (countDown()){//倒计时
                net_getCode(etPhone.getText().toString());
            }
        }else if(view.getId()==R.id.tvAgreement) {
            Intent intent=new Intent(this,WebActivity.class);
            intent.putExtra("url","http://app.example/xieyi/appUser_word.html");
            startActivity(intent);
        }else if(view.getId()==R.id.btnOk) {
            //确认注册
            if (!cbAgree.isChecked()){
                showToast("如果不同意《示例服务协议》，将无法注册");
                return;
            }
            if (etPhone.getText().length() != 11) {
                showToast("请输入正确的手机号码");
                return;
            }
            if (etCode.getText().length()==0) {
                showToast("请输入验证码");
                return;
            }
            if (etPwd.getText().length()==0) {
                showToast("密码不能为空");
                return;
            }
            if (!etPwd.getText().toString().equals(etPwdRepeat.getText().toString())) {
                showToast("两次输入密码不同");
                return;
            }

            String phone = etPhone.getText().toString();
            // The verification code is sent as an int, so the field's text is parsed here.
            int code = Integer.parseInt(etCode.getText().toString());
            String pwd = etPwd.getText().toString();
            String invitationCode = etInvitationCode.getText().toString();
            net_bind(token,phone,code,pwd,invitationCode);
        }
        // A separate if rather than another else-if; the close button just finishes the screen.
        if(view.getId()==R.id.ivClose){
            finish();
        }
    }
    /**
     * 倒计时
     */
    public boolean countDown(){
        // Example: a click 20 s after the last start gives 20 < 60, so it is refused; with
        // startTime 0 the elapsed value is huge and the click proceeds.
        if((System.currentTimeMillis()-startTime)/1000<60){
            return false;
        }
        startTime=System.currentTimeMillis();
        // Ticks start at once and repeat every second, and they are observed on the main thread
        // because they change the button text.
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable= new DisposableSubscriber<Long>() {
                    @Override
                    public void onNext(Long o) {
                        // Remaining time is worked out from the wall clock, not from the tick
                        // count. Example: 23 s elapsed shows 60-23 = 37 seconds.
                        long elapsed=(System.currentTimeMillis()-startTime)/1000;
                        if(elapsed>=60){
                            btnGetCode.setText("获取验证码");
                            dispose();
                        }else {
                            btnGetCode.setText((60-elapsed) + "秒");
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

    /**
     * On failure the countdown stops, but startTime is not reset, so countDown still refuses a new
     * request until 60 s after the last start.
     */
    public void net_getCode(String phone){
        HttpManage.request(HttpManage.createApi().getVerify(2,phone), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void error(int code, String msg) {
                //申请失败
                if(disposable!=null){
                    disposable.dispose();
                    btnGetCode.setText("获取验证码");
                }
            }
            @Override
            public void success(FunctionType data) {
                //申请成功
                showToast("验证码已发送到您的手机");
            }
        });
    }

    public void net_bind(String token,String phone,int code,String pwd,String invite){
        // The loading dialog is shown before the request and dismissed in both callbacks.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        HttpManage.request(HttpManage.createApi().bindPhone(token,phone,code,pwd,invite), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void error(int code, String msg) {
                //申请失败
                mLoadDialog.dismiss();
            }
            @Override
            public void success(FunctionType data) {
                //申请成功
                mLoadDialog.dismiss();
                showToast("登录成功");
                // Saves the token received through the Intent, not data from the response, as the
                // logged-in user's token.
                SharedPreferencesUtil.saveData(RegisterActivity.this, "SharedPreferences_User", "SharedPreferences_LoginUserToken", RegisterActivity.this.token);
                // Asks the application object to finish the activity registered under
                // LoginActivity's class name, then closes this screen.
                mMainApplication.FinishActivity(LoginActivity.class.getName());
                RegisterActivity.this.finish();
            }
        });
    }
}
