/*
 * Signs a user in either with a phone number and password or through QQ or WeChat authorization.
 * On success it stores the server's token in shared preferences and on the application object,
 * then closes. onClick checks the input or starts the platform authorization. The SDK callbacks
 * then call net_ThirdLogin, while the password path calls net_Login, and both read the token from
 * the reply map. The platform flows share mLoadDialog, which is created when a flow starts and
 * must be dismissed by whichever callback ends that flow.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.PwdCheckListener;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.ShareUtils;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseActivity{

    /**
     * These fields are assigned in initView, and initViewDate dereferences cbShow and etPwd, so
     * initView has to run before it.
     */
    CheckBox cbShow;
    EditText etPhone, etPwd;
    /**
     * Holds the progress dialog of the current third-party login. It is replaced on each QQ or
     * WeChat click and dismissed later by either the SDK callbacks or the network callbacks.
     */
    LoadDialog mLoadDialog;

    @Override
    protected void initDate() {

    }

    @Override
    protected void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPwd = (EditText) findViewById(R.id.etPwd);
        cbShow = (CheckBox) findViewById(R.id.cbShow);

    }

    @Override
    protected void initViewDate() {
        // The checkbox's toggling is handed to PwdCheckListener together with the password field
        // it acts on.
        cbShow.setOnCheckedChangeListener(new PwdCheckListener(etPwd));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.login;
    }

    /**
     * Dispatches by view id. The ids are distinct, so at most one branch runs per click, even
     * though the later checks are separate if statements outside the else-if chain.
     */
    public void onClick(View view) {
        if(view.getId() == R.id.ivClose){
            finish();
        }else if(view.getId() == R.id.tvAgreement){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "http://app.sample-host.example/xieyi/appUser_word.html");
            startActivity(intent);
        }else if(view.getId() == R.id.login_bt){
            // The phone number must be exactly 11 characters long. For example, a 10-digit entry
            // stops here with a toast and no request is sent. Only the length is checked, not the
            // characters.
            if (etPhone.getText().length() != 11) {
                showToast("请输入正确的手机号码");
                return;
            }
            if (etPwd.getText().length() == 0){
                showToast("密码不能为空");
                return;
            }

            net_Login(etPhone.getText().toString(), etPwd.getText().toString());
        }

        if(view.getId() == R.id.tvRegister){
            startActivity(new Intent(this, SetPhoneActivity.class));
        }

        if(view.getId() == R.id.tvForgetPwd){
            Intent intent = new Intent(this,SetPhoneActivity.class);
            // Goes to the same screen as registration and differs only by the extra type set to 1.
            intent.putExtra("type",1);
            startActivity(intent);
        }

        if(view.getId() == R.id.ivQQLogin){
            mLoadDialog = LoadDialog.showDialog(this,"正在请求QQ登录",null);
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // The QQ dialog closes as soon as the profile data arrives, so no dialog is
                    // shown while net_ThirdLogin runs for QQ.
                    mLoadDialog.dismiss();
                    if (map!=null){
                        String openId = map.get("openid");
                        String name = map.get("name");
                        String gender = map.get("gender");
                        String iconUrl = map.get("iconurl");
                        // Platform code 1 is sent for QQ and 2 for WeChat.
                        net_ThirdLogin(1,openId,iconUrl,name);
                    }else {
                        showToast("拉取QQ信息异常！");
                    }
                }
                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    showToast("QQ登录异常");
                    mLoadDialog.dismiss();
                }
                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    showToast("取消登录");
                    mLoadDialog.dismiss();
                }
            });
        }

        if(view.getId() == R.id.ivWXLogin){
            mLoadDialog = LoadDialog.showDialog(this,"正在请求微信登录",null);
            // The WeChat app id is registered on every WeChat click, just before authorization
            // starts.
            ShareUtils.initWeChatPay(this, "YOUR_WECHAT_APP_ID");
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // Unlike the QQ branch, the dialog stays open on success. It is dismissed
                    // later by the success or error callback of net_ThirdLogin.
                    if (map!=null){
                        String openId = map.get("openid");
                        String name = map.get("name");
                        String gender = map.get("gender");
                        String iconUrl = map.get("iconurl");
                        net_ThirdLogin(2,openId,iconUrl,name);
                    }else {
                        showToast("拉取微信信息异常！");
                        mLoadDialog.dismiss();
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    showToast("微信登录异常");
                    mLoadDialog.dismiss();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    showToast("取消登录");
                    mLoadDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The results must be forwarded to UMShareAPI; otherwise the authorization listeners set
        // up in onClick never receive their completion, error or cancel callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        //友盟回调分享信息，在activity的onActivityResult中添加代码 让SDK捕获回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void net_Login(String phone,String pwd) {
        HttpManage.request(HttpManage.createApi().login(phone,pwd), this, true, new HttpManage.ResultListener<Map<String,String>>() {
            @Override
            public void success(Map<String,String> map) {
                // A null or empty token counts as a failed login. The token is stored in
                // preferences and in mMainApplication before finish().
                String token = map.get("token");
                if(token !=null && token.length() != 0){
                    showToast("登录成功");
                    SharedPreferencesUtil.saveData(LoginActivity.this,"SharedPreferences_User","SharedPreferences_LoginUserToken",token);
                    mMainApplication.setToken(token);
                    finish();
                }else {
                    showToast("登录失败");
                }
            }

            @Override
            public void error(int error_code, String msg) {
            }


        });
    }

    public void net_ThirdLogin(int type, String openId, String iconUrl,String name) {
        HttpManage.request(HttpManage.createApi().thirdLogin(type,openId,iconUrl,name), this, true, new HttpManage.ResultListener<Map<String,String>>() {
            @Override
            public void success(Map<String,String> map) {
                String token = map.get("token");
                if(token !=null && token.length() != 0){
                    // This closes the WeChat dialog; the QQ dialog was already dismissed in
                    // onComplete.
                    mLoadDialog.dismiss();
                    // When isBinding is "0", the token goes to RegisterActivity instead of being
                    // stored, the main screen switches to tab 0, and this activity stays open. Any
                    // other value, including a missing key, completes the login here.
                    if ("0".equals(map.get("isBinding"))){
                        MainActivity.SwitchTab(LoginActivity.this,0,false);
                        Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                        intent.putExtra("token",token);
                        startActivity(intent);
                    }else {
                        showToast("登录成功");
                        SharedPreferencesUtil.saveData(LoginActivity.this,"SharedPreferences_User","SharedPreferences_LoginUserToken",token);
                        mMainApplication.setToken(token);
                        finish();
                    }
                }else {
                    showToast("登录失败");
                    mLoadDialog.dismiss();
                }
            }

            @Override
            public void error(int error_code, String msg) {
                // On a network error only the dialog is closed, and no toast is shown here.
                mLoadDialog.dismiss();
            }


        });
    }

}
