/*
 * Shows the user's own invite code and lets them bind a friend's code once. initViewDate fills the
 * screen from the login user, and if an invite code is already stored it locks the input and
 * disables the exchange button. A successful netExchange writes the code into the login user and
 * calls initViewDate again to switch into that locked state.
 */
package com.pelleza.ytly.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;

/**
 * 邀请码兑换
 */
public class InvitationCodeActivity extends BaseTitleActivity{
    TextView tvMyCode,tvInviteCode;
    EditText etCode;
    Button btnExchange;
    TextView tvHide;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_invitation_code;
    }

    @Override
    protected void initView() {
        setTitleDate("邀请有奖",0,0);

        tvMyCode = (TextView) findViewById(R.id.tvMyCode);
        etCode = (EditText) findViewById(R.id.etCode);
        btnExchange = (Button) findViewById(R.id.btnExchange);
        tvHide = (TextView) findViewById(R.id.tvHide);
        tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        tvMyCode.setText(mMainApplication.getLoginUser().code);
        // Null and empty both count as not yet redeemed, leaving the form editable.
        if (mMainApplication.getLoginUser().inviteCode != null && !"".equals(mMainApplication.getLoginUser().inviteCode )){
            etCode.setText(mMainApplication.getLoginUser().inviteCode);
            etCode.setFocusable(false);
            btnExchange.setText("已兑换");
            // Clears the button's click listener, so tapping it no longer reaches onClick.
            btnExchange.setOnClickListener(null);
            tvHide.setVisibility(View.GONE);

            tvInviteCode.setText("我兑换的邀请码");
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnShare){
            ShareDialog.Builder builder = new ShareDialog.Builder(this);
            builder.create().show();
        }else if (v.getId() == R.id.btnExchange){
            // An empty field is rejected before any request is made.
            if (etCode.getText().length() == 0){
                showToast("请输入好友邀请码");
                return;
            }
            netExchange(etCode.getText().toString());
        }
    }

    public void netExchange(String code){
        mLoadDialog = LoadDialog.showDialog(this,"正在请求兑换优惠券");
        HttpManage.request(HttpManage.createApi().bindInviteCode(mMainApplication.getToken(),code), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType result) {
                showToast("兑换成功");
                // Updates the in-memory login user so initViewDate, run next, sees the code and
                // locks the form.
                mMainApplication.getLoginUser().inviteCode = code;
                initViewDate();
                mLoadDialog.cancel();
            }

            @Override
            public void error(int errorCode, String message) {
                // Only closes the dialog; the field keeps the entered code for another try.
                mLoadDialog.cancel();
            }
        });
    }
}
