/*
 * A form for booking a custom tour. It has a banner carousel, departure and destination fields, a
 * two-step date picker, a budget, the number of travellers and a contact. The banner first shows
 * one local image, which netBander replaces with server banners when they arrive. Picking the
 * travel date opens the return-date picker, which starts at the travel date. The title's right
 * button checks the required fields in order and sends them through netData, which closes the
 * screen on success.
 */
package com.pelleza.ytly.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.DateMenuDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.pelleza.ytly.view.HomeBinnerViewPagerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CustomTravelActivity extends BaseTitleActivity
{

	View viewBinner;

	EditText etDeparture;// 出行地
	EditText etDestination;// 目的地
	TextView tvDate;
	EditText etBudget;// 预算
	EditText etContacts;// 联系人
	EditText etTravelNumber;// 出行人数

	EditText etContactsPhone;// 联系人联系方式
	RelativeLayout rlTravelDate;// 出发日期

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView()
	{
		viewBinner = findViewById(R.id.viewBinner);

		etDeparture = (EditText) findViewById(R.id.etDeparture);
		etDestination = (EditText) findViewById(R.id.etDestination);
		etBudget = (EditText) findViewById(R.id.etBudget);
		etContacts = (EditText) findViewById(R.id.etContacts);
		etContactsPhone = (EditText) findViewById(R.id.etContactsPhone);
		etTravelNumber = (EditText) findViewById(R.id.etTravelNumber);
		rlTravelDate = (RelativeLayout) findViewById(R.id.rlTravelDate);
		tvDate = (TextView) findViewById(R.id.tvDate);
		setTitleColor(getResources().getColor(R.color.title_color));
		setTitleTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void initDate()
	{
		setTitleDate("定制旅游", R.mipmap.icon_back_white, "提交");
	}

	/**
	 * Starts as a single local placeholder banner so the carousel is never empty while the server
	 * list loads or if the request fails.
	 */
	List<Banner> listBinner;
	BinnerViewPagerUtil<Banner> mBinnerViewPagerUtil;

	@Override
	protected void initViewDate()
	{
		listBinner = new ArrayList<>();
		Banner banner = new Banner();
		banner.resIcon = R.mipmap.image_home_banner;
		listBinner.add(banner);
		mBinnerViewPagerUtil = new HomeBinnerViewPagerUtil(viewBinner);
		mBinnerViewPagerUtil.upData(listBinner);
		// Height is two fifths of the screen width, computed in integers. For a width of 1080,
		// 1080/5 = 216 and 216*2 = 432.
		mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(CustomTravelActivity.this) / 5 * 2);
		netBander();

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rlTravelDate:
				// 选择出行日期和返程日期
				showTravelDateDialog();
				break;

			default:
				break;
		}
	}

	@Override
	public void onRightClick(View v)
	{
		super.onRightClick(v);
		// If showLoginDialog returns true, nothing is submitted.
		if (showLoginDialog()) return;

		// Checks stop at the first failure, so only one toast is shown. The budget is optional and
		// sent even when empty. The traveller count must be text that Integer.parseInt accepts.
		if (etDeparture.getText().toString().length() == 0)
			showToast("请输入出发地");
		else if (etDestination.getText().toString().length() == 0)
			showToast("请输入目的地");
		else if (strTravelDate == null || strReturnDate == null)
			showToast("请选择出行日期和返程日期");
		else if (etTravelNumber.getText().toString().length() == 0)
			showToast("请输入出行人数");
		else if (etContacts.getText().toString().length() == 0)
			showToast("请输入联系人");
		else if (etContactsPhone.getText().toString().length() == 0)
			showToast("请输入联系人联系方式");
		else netData(etDeparture.getText().toString(), etDestination.getText().toString(), strTravelDate, strReturnDate,
					 etBudget.getText().toString(), Integer.parseInt(etTravelNumber.getText().toString()),
					 etContacts.getText().toString(), etContactsPhone.getText().toString());

	}

	DateMenuDialog mDateMenuDialog;
	String strTravelDate;// 出行日期
	String strReturnDate;// 返回日期

	public void showTravelDateDialog()
	{
		mDateMenuDialog = new DateMenuDialog();
		Calendar minDate = Calendar.getInstance();
		minDate.setTimeInMillis(System.currentTimeMillis());
		Calendar maxDate = Calendar.getInstance();
		maxDate.setTimeInMillis(System.currentTimeMillis());
		// Travel dates range from now to ten years ahead.
		maxDate.add(Calendar.YEAR, 10);
		mDateMenuDialog.setDate(minDate, maxDate);
		mDateMenuDialog.setTitle("请选择出行日期");
		// 选择日期的回调
		mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener()
		{
			@Override
			public void DateOk(int year, int monthOfYear, int dayOfMonth)
			{
				// The travel date is stored right away, before the return date is picked. The
				// format is year-month-day with no zero padding, so month 3, day 5 gives "…-3-5".
				strTravelDate = year + "-" + monthOfYear + "-" + dayOfMonth;
				showReturnDateDialog(year, monthOfYear, dayOfMonth);
			}
		});

		mDateMenuDialog.show(getFragmentManager(), "");
	}

	/**
	 * The month arrives 1-based from the picker, so one is subtracted before it goes into
	 * Calendar.MONTH, which is 0-based. The earliest return date is the travel day at the current
	 * time of day.
	 */
	public void showReturnDateDialog(int startYear, int startmonthOfYear, int startdayOfMonth)
	{
		mDateMenuDialog = new DateMenuDialog();

		Calendar minDate = Calendar.getInstance();
		minDate.setTimeInMillis(System.currentTimeMillis());
		minDate.set(Calendar.YEAR, startYear);
		minDate.set(Calendar.MONTH, startmonthOfYear - 1);
		minDate.set(Calendar.DAY_OF_MONTH, startdayOfMonth);

		Calendar maxDate = Calendar.getInstance();
		maxDate.setTimeInMillis(System.currentTimeMillis());
		maxDate.add(Calendar.YEAR, 10);
		mDateMenuDialog.setDate(minDate, maxDate);
		mDateMenuDialog.setTitle("请选择返回日期");
		// 选择日期的回调
		mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener()
		{
			@Override
			public void DateOk(int year, int monthOfYear, int dayOfMonth)
			{
				strReturnDate = year + "-" + monthOfYear + "-" + dayOfMonth;
				// 显示日期
				tvDate.setText(strTravelDate + "→" + strReturnDate);
			}
		});

		mDateMenuDialog.show(getFragmentManager(), "");
	}

	public void netData(String departure, String destination, String travelDate, String returnDate, String budget, int tourists, String contacts,
						String contactsPhone)
	{
		mLoadDialog = LoadDialog.showDialog(this, "正在请求");
		String token = mMainApplication.getToken();
		HttpManage.request(HttpManage.createApi().tourismAppointment(token, departure, destination, travelDate, returnDate, budget, tourists,
																	 contacts, contactsPhone), this, true, new HttpManage.ResultListener<Map<String, String>>()
		{
			@Override
			public void success(final Map<String, String> data)
			{
				showToast("预约成功");
				mLoadDialog.cancel();
				// The screen closes only on success. On error, only the loading dialog is
				// dismissed, so the form keeps its input for another try.
				finish();
			}

			@Override
			public void error(int code, String message)
			{
				mLoadDialog.cancel();
			}
		});
	}

	public void netBander()
	{
		// Asks for 5 banners. A null response or an error leaves the placeholder banner in place.
		HttpManage.request(HttpManage.createApi().homestayBannerList(5), this, false, new HttpManage.ResultListener<Map<String, List<Banner>>>()
		{
			@Override
			public void success(final Map<String, List<Banner>> data)
			{
				if (data != null)
				{

					listBinner = data.get("banners");
					mBinnerViewPagerUtil.upData(listBinner);
				}

			}

			@Override
			public void error(int code, String message)
			{
			}
		});
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_custio_travel;
	}
}
