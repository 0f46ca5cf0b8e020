/*
 * Lets the user choose a password after phone verification, either to register a new account or to
 * reset an existing password, depending on an integer mode passed in the intent. initIntent reads
 * the mode, phone and verification code. initViewDate adapts the title and hides the agreement and
 * invitation fields outside registration. The OK button validates the two password fields and then
 * calls one of two request methods. On success, each request method closes both the phone-entry
 * screen and this one.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.PwdCheckListener;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;

/**
 * 设置密码
 */
public class SetPwdActivity extends BaseActivity {

    CheckBox cbShowRepeat;
    CheckBox  cbShow;
    CheckBox cbAgree;
    EditText etPwd;
    EditText etPwdRepeat;
    EditText etInvitationCode;
    LinearLayout llAgreement;
    TextView tvTitle;
    View viewDiving;

    /**
     * Read by initViewDate and onClick, so it must be set from the intent before either runs. A
     * value other than 0 or 1 hides the registration extras, and the OK button then sends no
     * request.
     */
    int       type;     //0注册 1重置密码
    String    phone;      //手机号
    String    code;       //验证码

    @Override
    protected void initView() {
        cbShowRepeat = (CheckBox) findViewById(R.id.cbShowRepeat);
        cbShow = (CheckBox) findViewById(R.id.cbShow);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPwdRepeat = (EditText) findViewById(R.id.etPwdRepeat);
        etInvitationCode = (EditText) findViewById(R.id.etInvitationCode);
        llAgreement = (LinearLayout) findViewById(R.id.llAgreement);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        viewDiving = findViewById(R.id.viewDiving);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // A missing extra defaults to registration mode.
        type = intent.getIntExtra("type",0);
        phone = intent.getStringExtra("phone");
        // Kept as a string and parsed to int only when a request is built, so it must hold digits
        // within int range.
        code = intent.getStringExtra("code");
    }


    @Override
    protected void initDate() {


    }

    @Override
    protected void initViewDate() {

        if(type == 0){
            tvTitle.setText("设置密码");
        }else if(type == 1){
            tvTitle.setText("重新设置密码");
        }


        // Any mode other than registration hides the agreement row and the invitation field.
        if(type!= 0){
            llAgreement.setVisibility(View.GONE);
            etInvitationCode.setVisibility(View.GONE);
        }

        // Each checkbox toggles the visibility of its own password field through PwdCheckListener.
        cbShow.setOnCheckedChangeListener(new PwdCheckListener(etPwd));
        cbShowRepeat.setOnCheckedChangeListener(new PwdCheckListener(etPwdRepeat));
        // Reset mode also hides the divider and replaces the title set above, so the title shown
        // for type 1 is the one set here.
        if(type == 1){
            viewDiving.setVisibility(View.GONE);
            etInvitationCode.setVisibility(View.GONE);
            tvTitle.setText("重置密码");
        }
    }

    public void onClick(View view){
        if(view.getId() == R.id.ivClose){
            finish();
        }else if(view.getId() == R.id.tvAgreement){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url","http://app.example-company.example/xieyi/appUser_word.html");
            startActivity(intent);
        }else if(view.getId() == R.id.btOk){
            // Checks run in this order and stop at the first failure, each with its own toast:
            // agreement, empty, length, then match.
            if(!cbAgree.isChecked()){
                showToast("如果不同意《示例公司服务协议》，将无法注册");
                return;
            }
            // Tested before the length rule so that an empty field gets its own message rather
            // than the 6–20 one.
            if(etPwd.getText().length() == 0){
                showToast("密码不能为空");
                return;
            }
            // Accepts 6 to 20 characters inclusive: 5 or 21 characters are rejected, while 6 and
            // 20 pass.
            if(etPwd.getText().length() > 20|| etPwd.getText().length() < 6){
                showToast("请输入与6-20位的密码");
                return;
            }
            // Compares the full text, so a trailing space in only one field counts as a mismatch.
            if(!etPwd.getText().toString().equals(etPwdRepeat.getText().toString())){
                showToast("两次输入密码不同");
                return;
            }
            if(type == 0){
                String invitationCode = etInvitationCode.getText().toString();
                // An empty invitation code is sent as 0, which net_Reg treats as no code, so a
                // typed 0 takes the same path. A non-empty code must parse as an int.
                if(invitationCode.length() == 0){
                    net_Reg(phone,code,etPwd.getText().toString(),0);
                }else {
                    net_Reg(phone,code,etPwd.getText().toString(),Integer.parseInt(invitationCode));
                }
            }else if(type == 1){
                // Arguments are passed code first, then phone, the reverse of net_Reg.
                net_changePassword(code,phone,etPwd.getText().toString());
            }

        }
    }

    /**
     * 修改密码接口
     * @param code
     * @param phone
     * @param password
     */
    public void net_changePassword(String code ,String phone, String password){

        HttpManage.request(HttpManage.createApi().changePassword(Integer.parseInt(code),phone,password), this, true, new HttpManage.ResultListener<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                showToast("修改密码成功");
                // Closes the earlier phone-entry screen by class name before finishing this one,
                // so the user leaves the whole flow.
                mMainApplication.FinishActivity(SetPhoneActivity.class.getName());
                finish();
            }

            @Override
            public void error(int code, String str) {

            }

        });
    }

    /**
     * 注册接口
     * @param phone
     * @param code
     * @param pwd
     * @param invitationCode
     */
    public void net_Reg(String phone ,String code, String pwd,int invitationCode){

        // A zero invitation code selects the three-argument register call. Any other value is sent
        // as the extra fourth argument.
        HttpManage.request(invitationCode == 0
                ? HttpManage.createApi().register(phone, Integer.parseInt(code),pwd)
                : HttpManage.createApi().register(phone, Integer.parseInt(code),pwd,invitationCode), this, true, new HttpManage.ResultListener<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                showToast("注册成功");
                // Same exit as the reset path: the phone screen and this one are both closed.
                mMainApplication.FinishActivity(SetPhoneActivity.class.getName());
                finish();
            }

            @Override
            public void error(int code, String str) {
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_set_pwd;
    }
}
