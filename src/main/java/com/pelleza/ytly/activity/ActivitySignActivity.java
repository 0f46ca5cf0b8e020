/*
 * Collects a sign-up for one session of an activity and prices it as session price times traveller
 * count. Travellers are kept in mapSign, keyed by commInfoId. On start, initViewDate fills in the
 * session header and draws an empty traveller list. It then fetches the user's saved travellers
 * and adds the first one. The picker screen adds more travellers through onActivityResult, and
 * each row's delete button removes one. Every change redraws the list through initSignInfo. Pay
 * checks the form, posts the sign-up, and opens the payment screen with the order id and amount
 * the server returns.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.FiledInfo;
import com.pelleza.ytly.model.SignInfo;
import com.pelleza.ytly.net.HttpManage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySignActivity extends BaseTitleActivity {

	TextView tvDate;

	// 保险
	RadioGroup rgInsurance;
	EditText etPhone;
	EditText etRemarks;

	// 动态的
	LinearLayout llOther;

	// 日期
	FiledInfo mSelectFiled;
	// 出行人列表
	Map<String, SignInfo> mapSign;
	/**
	 * Activity id from the intent, sent as activityId when signing up.
	 */
	String id;
	ActivityInfo mActivityInfo;

	TextView tvTotal;

	/**
	 * Last total from calculatingPrice; used as the payment amount when the server's orderMoney
	 * cannot be parsed.
	 */
	double money;

	TextView tvAttention;

	@Override
	protected void initView() {
		llOther = (LinearLayout) findViewById(R.id.llOther);
		tvDate = (TextView) findViewById(R.id.tvDate);
		rgInsurance = (RadioGroup) findViewById(R.id.rgInsurance);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etRemarks = (EditText) findViewById(R.id.etRemarks);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvAttention = (TextView) findViewById(R.id.tvAttention);

	}

	@Override
	protected void initIntent(Intent intent) {
		super.initIntent(intent);
		// Without the "filed" extra, the header stays blank and the pay button returns without
		// doing anything.
		mSelectFiled = (FiledInfo) intent.getSerializableExtra("filed");
		id = intent.getStringExtra("id");
		mActivityInfo = (ActivityInfo) intent.getSerializableExtra("mActivityInfo");
	}

	@Override
	protected void initViewDate() {
		setTitleDate("填写报名信息", 0, 0);
		initDetailsView();
		initSignInfo();
		// Runs after initSignInfo, so the list shows "0人" until the saved-traveller response
		// arrives.
		netSignInfoData();

	}

	public void initDetailsView() {
		if (mSelectFiled == null)
			return;
		if (mActivityInfo != null) {
			tvAttention.setText(mActivityInfo.mattersNeedingAttention == null ? "" : mActivityInfo.mattersNeedingAttention);
		}

		tvDate.setText(mSelectFiled.filedTime == null ? "" : mSelectFiled.filedTime);
	}

	// 选择后的出行人员信息
	public void initSignInfo() {
		// Clears the list first because this runs after every change; otherwise rows would pile up
		// on each redraw.
		llOther.removeAllViews();

		if (mapSign == null) {
			llOther.addView(initMatchItem("出行人数", "0人"));
			return;
		}

		// The count row comes first, then one divider and one traveller row for each key.
		llOther.addView(initMatchItem("出行人数", mapSign.size() + "人"));

		for (String key : mapSign.keySet()) {
			llOther.addView(initDivingH());
			View view = LayoutInflater.from(this).inflate(R.layout.item_activity_sign_user, null);

			TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			TextView tvId = (TextView) view.findViewById(R.id.tvId);
			Button btnDelete = (Button) view.findViewById(R.id.btnDelete);

			tvUserName.setText(mapSign.get(key).userName);
			tvId.setText(mapSign.get(key).userIdCard);
			// The map key is stored on the button, so the click handler knows which traveller to
			// remove.
			btnDelete.setTag(key);

			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String key = (String) v.getTag();
					mapSign.remove(key);
					// Redrawing after removal also refreshes the count and the total.
					initSignInfo();
				}
			});

			llOther.addView(view);
		}

		try {
			// Total is price times travellers; for example, filedMoney "99.5" with 2 travellers
			// shows ￥199.00.
			calculatingPrice();
			tvTotal.setText(String.format("￥%.2f", money));
		} catch (Exception e) {
			tvTotal.setText("￥0.00");
		}
	}

	// 添加分割线
	public View initDivingH() {
		return LayoutInflater.from(this).inflate(R.layout.view_diving_h, null);
	}

	public View initMatchItem(String key, String value) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_map_layout, null);

		TextView tvKey = (TextView) view.findViewById(R.id.tvKey);
		TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

		tvKey.setText(key == null ? "" : key);
		tvValue.setText(value == null ? "" : value);

		return view;
	}

	@Override
	protected void initDate() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_sign_activity;
	}

	public void onClick(View view) {
		if (view.getId() == R.id.tvPrompt) {
			// Request code 1 matches the check in onActivityResult.
			Intent intent = new Intent(this, SignInfoManageActivityTitle.class);
			intent.putExtra("isSelect", true);
			startActivityForResult(intent, 1);

		} else if (view.getId() == R.id.btnPay) {
			if (mSelectFiled == null)
				return;
			if (mapSign == null || mapSign.size() == 0) {
				showToast("请添加出行人");
				return;
			}
			// Only the length is checked: exactly 11 characters, with no check on what they are.
			if (etPhone.getText().length() != 11) {
				showToast("请输入正确的电话号码");
				return;
			}

			int count = mapSign.size();
			Gson gson = new Gson();
			// 出行人数组;
			String commInfoIds = gson.toJson(mapSign.keySet());
			String phone = etPhone.getText().toString();
			int insurance = 1;
			// Insurance is 1 only when rbTrue is checked; any other state, including nothing
			// checked, sends 0.
			if (rgInsurance.getCheckedRadioButtonId() == R.id.rbTrue) {
				insurance = 1;
			} else {
				insurance = 0;
			}
			String mark = etRemarks.getText().toString();

			netData(id, mSelectFiled.fiedId, count, commInfoIds, phone, insurance, mark);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 from the picker counts as a selection.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				if (mapSign == null) {
					mapSign = new HashMap<String, SignInfo>();
				}
				List<SignInfo> list = (List<SignInfo>) data.getSerializableExtra("SignInfo");

				if (list != null) {
					for (SignInfo mSignInfo : list) {
						// Keying by commInfoId means picking a traveller who is already listed
						// replaces that entry instead of duplicating it.
						mapSign.put(mSignInfo.commInfoId, mSignInfo);
					}
					initSignInfo();
				}

				// Recomputes the total even when the returned list is null.
				try {
					calculatingPrice();
					tvTotal.setText(String.format("￥%.2f", money));
				} catch (Exception e) {
					tvTotal.setText("￥0.00");
				}
			}
		}
	}

	/******************** 计算金额 ****************************/
	public double calculatingPrice() {// 计算订单金额

		// An empty map gives 0 without reading mSelectFiled.
		if (mapSign == null || mapSign.size() == 0) {
			money = 0;
			return 0;
		}

		try {
			// A missing session, or a filedMoney that is null or not numeric, throws here and ends
			// in the catch with a total of 0.
			money = Double.valueOf(mSelectFiled.filedMoney) * mapSign.size();

		} catch (Exception e) {
			money = 0;
			return 0;
		}

		return money;
	}

	/**
	 * 请求数据
	 */
	public void netData(String activityId, String filedId, int countPeo, String commInfoIds, String contactMobile, int insurance, String message) {

		mLoadDialog = LoadDialog.showDialog(this, "正在请求");
		String token = mMainApplication.getToken();

		HttpManage.request(HttpManage.createApi().signUpActivity(token, activityId, filedId, countPeo, commInfoIds, contactMobile, insurance,
				message), this, true, new HttpManage.ResultListener<Map<String, String>>() {

			@Override
			public void success(Map<String, String> map) {
				if (map != null) {
					String orderId = map.get("activityOrderId");
					String orderMoney = map.get("orderMoney");
					try {
						// The server's orderMoney is preferred; if it is missing or cannot be
						// parsed, the local total is used instead.
						PayActivity.startAction(ActivitySignActivity.this, 0, Double.parseDouble(orderMoney), orderId);
					} catch (Exception e) {
						PayActivity.startAction(ActivitySignActivity.this, 0, money, orderId);
					}
				}
				// When the response map is null, no payment screen opens and only the dialog is
				// closed.
				mLoadDialog.cancel();
			}

			@Override
			public void error(int code, String message) {
				mLoadDialog.cancel();
			}
		});

	}

	/**
	 * 请求数据
	 */
	public void netSignInfoData() {

		String token = mMainApplication.getToken();

		HttpManage.request(HttpManage.createApi().userCommInfo(token), this, true, new HttpManage.ResultListener<Map<String, List<SignInfo>>>() {

			@Override
			public void success(Map<String, List<SignInfo>> map) {
				// Only the first saved traveller is preselected; an empty or missing list leaves
				// the selection untouched.
				if (map.get("commInfoList") == null || map.get("commInfoList").size() < 1)
					return;
				if (mapSign == null) {
					mapSign = new HashMap<String, SignInfo>();
				}
				mapSign.put(map.get("commInfoList").get(0).commInfoId, map.get("commInfoList").get(0));

				initSignInfo();
			}

			@Override
			public void error(int code, String message) {

			}
		});

	}

}
