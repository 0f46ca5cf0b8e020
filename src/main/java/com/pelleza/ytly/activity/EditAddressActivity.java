/*
 * Collects a delivery address and either creates it on the server or updates an existing one. When
 * an Address is passed in the intent under "Address", initAddress fills the form and save sends
 * the update request with that addressId. Otherwise save sends the add request. The region
 * (province, city, district) can only be picked in a CityMenuDialog that is fed a city list loaded
 * on an io thread. The chosen names are kept in Province, city and area until save. Either
 * request, on success, sets result code 1 and closes the screen.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.CityMenuDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.City;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 修改,添加收获地址
 */

public class EditAddressActivity extends BaseTitleActivity {
    EditText etName;
    EditText etPhone;
    EditText etDetailedAddress;
    TextView tvAddress;
    CheckBox cbDefault;

    /**
     * Region names sent with save; filled by initAddress in edit mode or by the city dialog's
     * callback.
     */
    String Province;
    String city;
    String area;
    /**
     * The address being edited. Null means the screen is adding a new one, and this decides both
     * the title and which request save sends.
     */
    Address mAddress;

    /**
     * Written by the background task started in initViewDate. It stays null until that load
     * finishes, and onClick ignores the region row while it is null.
     */
    List<City> listCity;
    CityMenuDialog mCityMenuDialog;
    Disposable mDisposable;

    @Override
    protected int getLayoutID() {
        return R.layout.my_setup_address;
    }

    @Override
    protected void initView() {
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etDetailedAddress = (EditText) findViewById(R.id.etDetailedAddress);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        cbDefault = (CheckBox) findViewById(R.id.cbDefault);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        mAddress = (Address) intent.getSerializableExtra("Address");
    }

    @Override
    protected void initDate() {
    }

    @Override
    protected void initViewDate() {
        setTitleDate("添加收货地址", 0, 0);
        // Loads the city list off the main thread. The emitter is not used, so the subscription
        // exists only to assign listCity; mDisposable lets onDestroy cancel it.
        mDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                listCity = City.getCityList(mMainApplication);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
        // Runs after the add title is set so that, in edit mode, initAddress can replace it.
        initAddress();
    }

    public void initAddress() {
        if (mAddress == null) return;
        setTitleDate("修改收货地址", 0, 0);
        etName.setText(mAddress.name != null ? mAddress.name : "");
        etPhone.setText(mAddress.phone != null ? mAddress.phone : "");
        etDetailedAddress.setText(mAddress.detail != null ? mAddress.detail : "");
        // Null parts become "" so the joined label never shows "null"; e.g. province "A", city
        // null, district "C" shows "AC".
        Province = mAddress.province == null ? "" : mAddress.province;
        city = mAddress.city == null ? "" : mAddress.city;
        area = mAddress.district == null ? "" : mAddress.district;
        tvAddress.setText(Province + city + area);
        // An isDefault of 1 checks the box; any other value leaves it unchecked.
        cbDefault.setChecked(mAddress.isDefault == 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.rlAddress) {//选择地址
            // A tap before the list has loaded does nothing, and the user has to tap again once it
            // is ready.
            if (listCity == null) return;
            mCityMenuDialog = new CityMenuDialog();
            mCityMenuDialog.setlistCity(listCity);
            mCityMenuDialog.setSelectCityOKListener(new CityMenuDialog.SelectCityOKListener() {
                @Override
                public void CityOk(City Province1, City city1, City area1) {
                    // A level the dialog passes as null becomes "", so a province with no city or
                    // area still gives a non-empty label.
                    Province = Province1 != null ? Province1.Name : "";
                    city = city1 != null ? city1.Name : "";
                    area = area1 != null ? area1.Name : "";
                    tvAddress.setText(Province + city + area);
                }
            });
            mCityMenuDialog.show(getFragmentManager(), "");

        } else if (view.getId() == R.id.bt_save) {/******保存*******/
            if (etName.getText().length() == 0) {
                showToast("请输入联系人名字");
                return;
            }
            if (etPhone.getText().length() == 0) {
                showToast("请输入联系人电话");
                return;
            }
            // The label is only set from Province + city + area. This rejects a save when no
            // region was picked, or when all three prefilled parts were empty.
            if (tvAddress.getText().length() == 0) {
                showToast("请选择地址");
                return;
            }
            if (etDetailedAddress.getText().length() == 0) {
                showToast("请输入详细地址");
                return;
            }
            // Counted in characters of the field text: 4 characters is rejected and 5 passes. The
            // zero-length check above runs first so an empty field gets its own message.
            if (etDetailedAddress.getText().length() < 5) {
                showToast("详细地址长度最少为5个字");
                return;
            }

            String name = etName.getText().toString();
            String phone = etPhone.getText().toString();
            String detailedAddress = etDetailedAddress.getText().toString();
            // The checkbox maps to 1 for default and 0 otherwise, the same encoding initAddress
            // reads from isDefault.
            if (mAddress == null) {
                net_addAddress(name, phone, Province, city, area, detailedAddress, cbDefault.isChecked() ? 1 : 0);
            } else {
                net_addUpdate(mAddress.addressId, name, phone, Province, city, area, detailedAddress, cbDefault.isChecked() ? 1 : 0);
            }
        }
    }

    /**
     * 添加地址
     */
    public void net_addAddress(
            String name,
            String phone,
            String Province,
            String city,
            String area,
            String detailed,
            int defaulted
    ) {
        // The loading dialog is kept in the inherited mLoadDialog field so both callbacks can
        // dismiss it.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().addAddress(token, name, phone, Province, city, area, detailed, defaulted), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                mLoadDialog.dismiss();
                showToast("添加成功");
                // Result code 1 tells the launching screen the address was saved. On error the
                // screen stays open with the entered data.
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
     * 修改地址
     */
    public void net_addUpdate(
            String addressId,
            String name,
            String phone,
            String Province,
            String city,
            String area,
            String detailed,
            int defaulted
    ) {
        // Same flow as net_addAddress, but it calls the update endpoint with the existing
        // addressId and shows its own success toast.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求", null);
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().updataAddress(token, addressId, name, phone, Province, city, area, detailed, defaulted), this, true, new HttpManage.ResultListener<FunctionType>() {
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
