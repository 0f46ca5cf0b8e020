/*
 * Form for adding a bank card. onClick checks the cardholder, card number and bank name in that
 * order, and shows a toast for the first empty field. netAdd then posts the fields with the user's
 * token. On success it returns result code 1 to the caller and closes; on failure it only hides
 * the loading dialog, so the form stays open for correction.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;

public class AddBankActivity extends BaseTitleActivity {

	EditText etCardholder;
	EditText etBankNum;
	EditText etBankName;

	@Override
	protected void initView() {
		etCardholder = (EditText) findViewById(R.id.etCardholder);
		etBankNum = (EditText) findViewById(R.id.etBankNum);
		etBankName = (EditText) findViewById(R.id.etBankName);
	}

	@Override
	protected void initDate() {

	}

	@Override
	protected void initViewDate() {
		setTitleColor(getResources().getColor(R.color.title_color));
		setTitleDate("新增银行卡", R.mipmap.icon_back_white, 0);
		setTitleTextColor(Color.WHITE);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_add_bank;
	}

	/**
	 * Any view wired to this handler triggers validation and submission.
	 */
	public void onClick(View view) {
		if (etCardholder.getText().length() == 0) {
			showToast("请输入持卡人姓名");
			return;
		}
		if (etBankNum.getText().length() == 0) {
			showToast("请输入银行卡号");
			return;
		}
		if (etBankName.getText().length() == 0) {
			showToast("请输入银行名称");
			return;
		}
		// Arguments are passed in the order addBankCard expects: bank name, owner, then card
		// number.
		netAdd(etBankName.getText().toString(), etCardholder.getText().toString(), etBankNum.getText().toString());

	}

	/****************************** 网络请求 **************************************/

	/**
	 * 添加银行卡
	 */
	public void netAdd(String bankName, String ownerName, String cardNum) {

		mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
		String token = mMainApplication.getToken();

		HttpManage.request(HttpManage.createApi().addBankCard(token, bankName, ownerName, cardNum), this, true,
				new HttpManage.ResultListener<FunctionType>() {

			@Override
			public void success(FunctionType mFunctionType) {
				mLoadDialog.dismiss();

				showToast("添加成功");
				// Result code 1 tells the calling screen that a card was added.
				setResult(1);
				finish();
			}

			@Override
			public void error(int code, String message) {
				// The screen stays open with the input intact, so the user can retry.
				mLoadDialog.dismiss();

			}
		});

	}

}
