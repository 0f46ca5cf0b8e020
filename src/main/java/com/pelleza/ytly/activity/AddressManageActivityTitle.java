/*
 * Lists the user's delivery addresses page by page. The user can edit, delete or make an address
 * the default, or, when the screen is opened with isSelect, pick one to return. All row controls
 * share itemClick, which reads the Address from the clicked view's tag. netData increments page
 * before each request, so setting page to 0 reloads from page 1; onStart and a result code 1 from
 * the edit screen both do this. A page-1 response replaces the list, later pages append to it, and
 * a failed request rolls page back.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressManageActivityTitle extends BaseTitleListActivity {

	/**
	 * One handler for all rows; the target Address comes from the view's tag, which getView sets.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.tvUpdate) {// 编辑
				Intent intent = new Intent(AddressManageActivityTitle.this, EditAddressActivity.class);
				intent.putExtra("Address", (Serializable) view.getTag());
				startActivityForResult(intent, 1);
			} else if (view.getId() == R.id.tvDelete) {// 删除
				net_delete((Address) view.getTag());
			} else if (view.getId() == R.id.llAddress) {
				// The picked address is returned under "address" with result code 1.
				Intent intent = new Intent();
				intent.putExtra("address", (Serializable) view.getTag());
				setResult(1, intent);
				finish();
			} else if (view.getId() == R.id.cbDefault) {
				Address mAddress = (Address) view.getTag();
				// Clicking the address that is already the default sends no request.
				if (mAddress.isDefault == 0) {
					net_addUpdate(mAddress);
				}
			}
		}
	};

	List<Address> listData;
	boolean isSelect;

	@Override
	protected void initIntent(Intent intent) {
		super.initIntent(intent);

		isSelect = intent.getBooleanExtra("isSelect", false);
	}

	@Override
	protected void initViewDate() {
		// 5dp is converted to pixels and used both as the gap between rows and as the list's top
		// and bottom padding.
		int px = DensityUtil.dip2px(this, 5);
		((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
		((ListView) lvData.RefreshView).setDividerHeight(px);
		((ListView) lvData.RefreshView).setPadding(0, px, 0, px);
		((ListView) lvData.RefreshView).setClipToPadding(false);

		setRefresh(true);
		setLoad(true);
		setTitleDate("管理收货地址", 0, "新增");

	}

	@Override
	protected void onStart() {
		super.onStart();

		page = 0;
		netData();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		startActivityForResult(new Intent(this, EditAddressActivity.class), 1);
	}

	@Override
	public int getCount() {
		// getCount is 0 until the first response creates listData.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Recycled views are reused, so every field and tag is rebound below so no stale address
		// remains.
		if (v == null) {
			v = LayoutInflater.from(this).inflate(R.layout.my_setup_add_item, null);
		}

		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);// 联系人
		TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);// 联系电话
		TextView tv_add = (TextView) v.findViewById(R.id.tv_add);// 联系地址
		RadioButton rbDefault = (RadioButton) v.findViewById(R.id.cbDefault);
		TextView tvUpdate = (TextView) v.findViewById(R.id.tvUpdate);
		TextView tvDelete = (TextView) v.findViewById(R.id.tvDelete);
		LinearLayout llAddress = (LinearLayout) v.findViewById(R.id.llAddress);

		Address mAddress = listData.get(position);

		tv_name.setText(mAddress.name == null ? "" : mAddress.name);
		tv_phone.setText(mAddress.phone == null ? "" : mAddress.phone);

		String address = "";

		// Parts are joined with no separator and null parts are skipped; for example, province
		// "A", city null, district null and detail "B" give "AB".
		address += mAddress.province == null ? "" : mAddress.province;
		address += mAddress.city == null ? "" : mAddress.city;
		address += mAddress.district == null ? "" : mAddress.district;
		address += mAddress.detail == null ? "" : mAddress.detail;
		tv_add.setText(address);
		rbDefault.setChecked(mAddress.isDefault == 1);

		tvUpdate.setTag(mAddress);
		tvDelete.setTag(mAddress);
		rbDefault.setTag(mAddress);

		tvUpdate.setOnClickListener(itemClick);
		tvDelete.setOnClickListener(itemClick);
		rbDefault.setOnClickListener(itemClick);
		// Rows are tappable for selection only when the screen was opened to pick an address.
		if (isSelect) {
			llAddress.setOnClickListener(itemClick);
			llAddress.setTag(mAddress);
		}
		return v;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			page = 0;
			netData();
		}
	}

	/**
	 * 设为默认地址
	 */
	public void net_addUpdate(final Address mAddress) {

		mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
		String token = mMainApplication.getToken();

		// Resends every current field unchanged, with the default flag set to 1.
		HttpManage.request(HttpManage.createApi().updataAddress(token, mAddress.addressId, mAddress.name, mAddress.phone, mAddress.province, mAddress.city,
				mAddress.district, mAddress.detail, 1), this, true, new HttpManage.ResultListener<FunctionType>() {

			@Override
			public void success(FunctionType mFunctionType) {
				mLoadDialog.dismiss();
				mAddress.isDefault = 1;

				// Clears the flag on every other address, matched by addressId, so only one row
				// stays checked without a reload.
				for (Address mAddress2 : listData) {
					if (!mAddress2.addressId.equals(mAddress.addressId)) {
						mAddress2.isDefault = 0;
					}
				}
				Adapter.notifyDataSetChanged();
			}

			@Override
			public void error(int code, String message) {
				// Rebinding resets the tapped radio button to the unchanged isDefault value.
				Adapter.notifyDataSetChanged();
				mLoadDialog.dismiss();
			}
		});

	}

	/**
	 * 获取地址列表
	 */
	@Override
	public void netData() {

		String token = mMainApplication.getToken();

		// Pre-increment: page 0 requests page 1, with 10 items per page.
		HttpManage.request(HttpManage.createApi().authentication(++page, 10, token), this, true,
				new HttpManage.ResultListener<Map<String, List<Address>>>() {

			@Override
			public void success(Map<String, List<Address>> map) {
				if (listData == null) {
					listData = new ArrayList<Address>();
				}
				TextView ivText;
				// Page 1 means a refresh, so the old rows are dropped and the hint goes to the
				// pull-down header.
				if (page == 1) {// 刷新数据
					lvData.onAnimCompleted();
					listData.removeAll(listData);
					ivText = (TextView) RefreshView.findViewById(R.id.ivText);
				} else {
					ivText = (TextView) LoadView.findViewById(R.id.ivText);
				}

				if (map.get("addressList") != null) listData.addAll(map.get("addressList"));
				Adapter.notifyDataSetChanged();

				// An empty list shows the error view. A later page that returned rows completes
				// normally. Otherwise the hint reads either refreshed or no more data.
				if (listData.size() == 0) {
					mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
					lvData.onCompleted();
				} else if (page != 1 && map.get("addressList") != null && map.get("addressList").size() != 0) {
					lvData.onCompleted();
				} else {
					String hint = page == 1 ? "刷新成功" : "没有更多数据";
					lvData.onAnimCompleted();
					ivText.setText(hint);
				}
			}

			@Override
			public void error(int code, String message) {
				lvData.onAnimCompleted();

				if (listData == null || listData.size() == 0) {
					mErrorViewUtil.showError(message);
				}

				// Rolls page back so the next attempt asks for the same page again.
				page--;
			}
		});

	}

	/**
	 * 删除地址
	 */
	public void net_delete(final Address mAddress) {

		mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
		String token = mMainApplication.getToken();

		HttpManage.request(HttpManage.createApi().delAddress(token, mAddress.addressId), this, true,
				new HttpManage.ResultListener<FunctionType>() {

			@Override
			public void success(FunctionType mFunctionType) {
				if (mLoadDialog != null) {
					mLoadDialog.cancel();
				}
				// Removes the same instance that was tagged on the delete button.
				listData.remove(mAddress);
				Adapter.notifyDataSetChanged();
				showToast("删除成功");
			}

			@Override
			public void error(int code, String message) {
				if (mLoadDialog != null) {
					mLoadDialog.cancel();
				}
			}
		});
	}

}
