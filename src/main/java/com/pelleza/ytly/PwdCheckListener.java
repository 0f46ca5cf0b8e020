/*
 * Switches a password field between plain and masked text as a check box changes.
 */
package com.pelleza.ytly;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * 密码显示/隐藏：选中显示密码，未选中隐藏
 */
public class PwdCheckListener implements CompoundButton.OnCheckedChangeListener {
    private EditText etPwd;

    public PwdCheckListener(EditText etPwd) {
        this.etPwd = etPwd;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the characters (HideReturnsTransformationMethod); unchecked masks them.
        etPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // 光标保持在末尾
        etPwd.setSelection(etPwd.getText().length());
    }
}
