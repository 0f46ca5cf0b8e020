/*
 * Shows the user's coupons as a paged, pull-to-refresh list, or, when opened with the "isSelect"
 * extra, the coupons usable for the given order. In the second case, tapping one returns it to the
 * caller with result code 1. netData asks for the next page and merges it into listData, and
 * getCount and getView render that list. Redeeming a code from the add dialog resets listData and
 * page so the list reloads from its first page. The usage text is fetched once, cached in
 * description, and shown in WebActivity.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.CouponInfo;
import com.pelleza.ytly.model.CouponPage;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表（我的优惠券）
 */
public class CouponActivityTitle extends BaseTitleListActivity
{

	/**
	 * Set once in initIntent and never changed, so the click handlers bound in getView behave the
	 * same for every row, recycled rows included.
	 */
	boolean isSelect;// 选择优惠券(订单页面时)使用优惠券
	String orderId;// 订单号
	List<CouponInfo> listData;
	RelativeLayout rlAddCoupon;

	@Override
	protected void initView()
	{
		super.initView();
		rlAddCoupon = (RelativeLayout) findViewById(R.id.rlAddCoupon);

		setTitleColor(getResources().getColor(R.color.title_color));
		setTitleTextColor(getResources().getColor(R.color.white));
		setTitleDate("我的优惠券", R.mipmap.icon_back_white, "使用说明");

	}

	/**
	 * Null until the first successful fetch. After that, the title button opens the text directly
	 * with no new request.
	 */
	String description = null;

	@Override
	public void onRightClick(View v)
	{
		super.onRightClick(v);
		if (description == null)
			net_couponDescription();
		else
		{
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "优惠券使用说明");
			intent.putExtra("content", description);
			startActivity(intent);
		}
	}

	@Override
	protected void initIntent(Intent intent)
	{
		super.initIntent(intent);
		isSelect = intent.getBooleanExtra("isSelect", false);
		orderId = intent.getStringExtra("orderId");
	}

	@Override
	protected void initViewDate()
	{
		// Padding plus setClipToPadding(false) lets rows scroll through the 5dp top and bottom
		// gaps. Dividers reuse the background colour so items look like separate cards.
		int padding = DensityUtil.dip2px(this, 5);
		((ListView) lvData.RefreshView).setPadding(0, padding, 0, padding);
		((ListView) lvData.RefreshView).setClipToPadding(false);
		((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
		((ListView) lvData.RefreshView).setDividerHeight(DensityUtil.dip2px(this, 5));
		setLoad(true);
		setRefresh(true);
		netData();
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tvAddCoupon:
				// 增加优惠券
				showAddCouponDialog();
				break;
		}
	}

	public void showAddCouponDialog()
	{
		// The confirm handler casts the dialog back to EditTextDialog to read the typed code, and
		// passes it on as typed.
		EditTextDialog.Builder builder = new EditTextDialog.Builder(CouponActivityTitle.this);
		builder.setTitle("添加优惠券");
		builder.setEditHide("请输入兑换码");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				EditTextDialog mEditTextDialog = (EditTextDialog) dialog;
				netaddCoupon(mEditTextDialog.strEditText);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public int getCount()
	{
		// Before the first response arrives, the list is empty rather than failing.
		if (listData == null) return 0;
		return listData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only the view is recycled, so every child is looked up again and rebound for the current
		// position.
		if (convertView == null) convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_coupon, null);
		TextView tvPurpose = (TextView) convertView.findViewById(R.id.tvPurpose);// 用途
		TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);// 优惠券名字
		TextView tvValidity = (TextView) convertView.findViewById(R.id.tvValidity);// 有效期至
		TextView tvCode = (TextView) convertView.findViewById(R.id.tvCode);// 码
		TextView tvInstructions = (TextView) convertView.findViewById(R.id.tvInstructions);// 使用说明
		ImageView ivSource = (ImageView) convertView.findViewById(R.id.ivSource);
		ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivBg);
		View llInstructions = convertView.findViewById(R.id.llInstructions);
		View rlCoupon = convertView.findViewById(R.id.rlCoupon);
		LinearLayout llUse = (LinearLayout) convertView.findViewById(R.id.llUse);

		CouponInfo info = listData.get(position);
		ivSource.setVisibility(View.GONE);
		// Coupon type "1" chooses the first background image. Every other value, null included,
		// chooses the second.
		ivBg.setImageResource("1".equals(info.type) ? R.mipmap.img_bg_stk : R.mipmap.img_bg_stk2);
		tvPurpose.setText(info.couponsName == null ? "" : info.couponsName);
		// A couponsType of 1 is labelled as a threshold coupon. Any other number is labelled as a
		// direct discount.
		tvType.setText(info.couponsType == 1 ? "(满减券)" : "(直减券)");
		tvName.setText(info.getCouponText());

		// Only the first 10 characters are kept. A 19-character deadline shows its first 10
		// characters, while shorter or null values are shown as they are or as empty.
		if (info.deadline != null && info.deadline.length() > 10)
			tvValidity.setText("有效期至：" + info.deadline.substring(0, 10));
		else tvValidity.setText("有效期至：" + (info.deadline == null ? "" : info.deadline));
		tvCode.setText("券码：" + (info.couponNo == null ? "" : info.couponNo));
		// The coupon is stored as the tag so the click handler reads the row it is currently bound
		// to, not the row it was first created for.
		llUse.setTag(info);
		llUse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSelect)
				{
					Intent data = new Intent();
					data.putExtra("CouponInfo", (Serializable) v.getTag());
					setResult(1, data);
					finish();
				}
				else
				{
					// Outside select mode, the use button switches MainActivity to tab 0 and
					// closes this screen.
					MainActivity.SwitchTab(CouponActivityTitle.this, 0);
					finish();
				}
			}
		});
		if (isSelect)
		{
			rlCoupon.setTag(info);
			rlCoupon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 使用优惠券
					Intent data = new Intent();
					data.putExtra("CouponInfo", (Serializable) v.getTag());
					setResult(1, data);
					finish();
				}
			});
		}

		return convertView;
	}

	@Override
	public void netData()
	{
		// The full-screen loader appears only on the very first load, or after a redemption has
		// reset page to 0 and listData to null.
		if (page == 0 && listData == null) mErrorViewUtil.showLoadding();
		// page is pre-incremented inside the chosen branch, which asks for 10 items per page. From
		// page 0 the request is for page 1, then 2, and so on. error() rolls the counter back so a
		// retry asks for the same page.
		HttpManage.request(isSelect ? HttpManage.createApi().orderCoup(mMainApplication.getToken(), orderId, ++page, 10)
				: HttpManage.createApi().couponsList(mMainApplication.getToken(), ++page, 10), this, false, new HttpManage.ResultListener<CouponPage>()
		{
			@Override
			public void success(CouponPage page)
			{
				if (listData == null) listData = new ArrayList<>();
				TextView textView;
				// Page 1 means a fresh load, so the old items are cleared and the header's text
				// view is used. Later pages append and use the footer's text view.
				if (CouponActivityTitle.this.page == 1)
				{
					lvData.onAnimCompleted();
					listData.removeAll(listData);
					textView = (TextView) RefreshView.findViewById(R.id.ivText);
				}
				else textView = (TextView) LoadView.findViewById(R.id.ivText);
				if (page != null && page.coupons != null) listData.addAll(page.coupons);
				mErrorViewUtil.close();
				Adapter.notifyDataSetChanged();

				if (listData.size() == 0) // 判断是否有数据
				{
					mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
					lvData.onCompleted();
					return;
				}

				// The message is shown for a page-1 load ("refresh succeeded") or for a later page
				// that came back empty ("no more data"). For example, page 3 returning 0 coupons
				// shows "no more data" in the footer.
				if (CouponActivityTitle.this.page == 1 || page == null || page.coupons == null || page.coupons.size() == 0)
				{

					String msg = null;

					if (CouponActivityTitle.this.page == 1)
					{
						msg = "刷新成功";
					}
					else
					{
						msg = "没有更多数据";
					}

					// 更新头部或底部显示
					lvData.onAnimCompleted();
					textView.setText(msg);
				}
				else lvData.onCompleted();

			}

			@Override
			public void error(int code, String message)
			{
				lvData.onAnimCompleted();
				// The error view covers the list only when nothing is loaded yet. Otherwise the
				// items already shown stay visible.
				if (listData == null || listData.size() == 0) mErrorViewUtil.showError(message);
				page--;
			}
		});
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_coupon;
	}

	public void netaddCoupon(String couponCode)
	{
		mLoadDialog = LoadDialog.showDialog(this, "正在请求兑换优惠券");
		String token = mMainApplication.getToken();

		HttpManage.request(HttpManage.createApi().currencyToDia(token, couponCode), this, true, new HttpManage.ResultListener<FunctionType>()
		{
			@Override
			public void success(final FunctionType data)
			{
				showToast("兑换成功");
				mLoadDialog.cancel();
				// Clearing both fields makes netData show the loader and request page 1, which
				// replaces the list with fresh data that includes the redeemed coupon.
				listData = null;
				page = 0;
				netData();
			}

			@Override
			public void error(int code, String message)
			{
				mLoadDialog.cancel();
			}
		});

	}

	public void net_couponDescription()
	{
		mLoadDialog = LoadDialog.showDialog(this, "正在请求兑换优惠券");
		HttpManage.request(HttpManage.createApi().couponDescription(), this, true, new HttpManage.ResultListener<Map<String, String>>()
		{
			@Override
			public void success(final Map<String, String> map)
			{
				// A missing "description" key is handled like a failed request: only a toast, and
				// nothing is cached, so the next tap tries again.
				if (map == null || map.get("description") == null)
				{
					mLoadDialog.cancel();
					showToast("获取使用说明失败");
				}
				else
				{
					description = map.get("description");
					mLoadDialog.cancel();
					Intent intent = new Intent(CouponActivityTitle.this, WebActivity.class);
					intent.putExtra("title", "优惠券使用说明");
					intent.putExtra("content", description);
					startActivity(intent);
				}
			}

			@Override
			public void error(int code, String message)
			{
				mLoadDialog.cancel();
			}
		});
	}

}
