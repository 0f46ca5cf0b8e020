/*
 * A form for a saved sign-up contact (name, phone, ID card number, sex, default flag). It adds a
 * new entry or edits one passed in the intent under "mSignInfo". initSignInfo fills the fields and
 * switches the title when an entry is given. The save button checks the three text fields, then
 * calls the add or edit request depending on whether mSignInfo is null. A successful request sets
 * result code 1 and closes the screen; a failed one only hides the loading dialog.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.SignInfo;
import com.pelleza.ytly.net.HttpManage;

/**
 * 修改,添加常用报名信息
 */

public class EditSignInfoActivity extends BaseTitleActivity {
    EditText etName;
    EditText etPhone;
    EditText etIdCard;
    CheckBox cbDefault;

    RadioGroup rgSex;
    /**
     * Null in add mode; its commInfoId is the entry the edit request targets.
     */
    SignInfo mSignInfo;

    @Override
    protected int getLayoutID() {
        return R.layout.my_setup_add;
    }

    @Override
    protected void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etIdCard = (EditText) findViewById(R.id.etIdCard);
        cbDefault = (CheckBox) findViewById(R.id.cbDefault);

        rgSex = (RadioGroup) findViewById(R.id.rgSex);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        mSignInfo = (SignInfo) intent.getSerializableExtra("mSignInfo");
    }

    @Override
    protected void initViewDate() {
        // The add title is set first and is replaced inside initSignInfo only when an entry was
        // passed.
        setTitleDate("添加常用报名人信息", 0, 0);
        initSignInfo();
    }

    public void initSignInfo() {
        if (mSignInfo == null) return;
        setTitleDate("修改常用报名人信息", 0, 0);
        // Sex 1 selects the male button; every other value, including 0, selects the female one.
        rgSex.check(mSignInfo.sex == 1 ? R.id.cbSexMan : R.id.cbSexWoMan);
        etName.setText(mSignInfo.userName != null ? mSignInfo.userName : "");
        etPhone.setText(mSignInfo.userPhone != null ? mSignInfo.userPhone : "");
        etIdCard.setText(mSignInfo.userIdCard != null ? mSignInfo.userIdCard : "");
        cbDefault.setChecked(mSignInfo.isDefault == 1);
    }

    @Override
    protected void initDate() {
    }

    public void onClick(View view) {
        if (view.getId() == R.id.bt_save) {//保存
            if (etName.getText().length() == 0) {
                showToast("请输入姓名");
                return;
            }
            if (etPhone.getText().length() == 0) {
                showToast("请输入电话号码");
                return;
            }
            // Only emptiness is checked here; the format of the phone and ID card is not checked.
            if (etIdCard.getText().length() == 0) {
                showToast("请输入身份证信息");
                return;
            }

            String name = etName.getText().toString();
            String phone = etPhone.getText().toString();
            String idCard = etIdCard.getText().toString();
            // getCheckedRadioButtonId returns -1 when nothing is selected, so an unselected group
            // also sends 2.
            int sex = rgSex.getCheckedRadioButtonId() == R.id.cbSexMan ? 1 : 2;
            if (mSignInfo == null) {
                net_addSign(name, phone, idCard, sex, cbDefault.isChecked() ? 1 : 0);
            } else {
                // The default flag is sent as 1 or 0, the same encoding initSignInfo reads back
                // from isDefault.
                net_addUpdate(mSignInfo.commInfoId, name, phone, idCard, sex, cbDefault.isChecked() ? 1 : 0);
            }
        }
    }

    /**
     * 添加常用报名人信息
     */
    public void net_addSign(
            String userName,
            String userPhone,
            String idCard,
            int sex,
            int defaulted
    ) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().addUserCommInfo(token, userName, userPhone, idCard, sex, defaulted), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.dismiss();
                showToast("添加成功");
                // Result code 1 tells the caller the entry was saved. On error the form stays as
                // typed.
                setResult(1);
                finish();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.dismiss();
            }
        });
    }

    /**
     * 修改常用报名人信息
     */
    public void net_addUpdate(
            String commInfoId,
            String userName,
            String userPhone,
            String idCard,
            int sex,
            int defaulted
    ) {
        // Mirrors net_addSign but calls editUserCommInfo with the entry's commInfoId.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().editUserCommInfo(token, commInfoId, userName, userPhone, idCard, sex, defaulted), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.dismiss();
                showToast("修改成功");
                setResult(1);
                finish();
            }

            @Override
            public void error(int code, String msg) {
                mLoadDialog.dismiss();
            }
        });
    }

}
