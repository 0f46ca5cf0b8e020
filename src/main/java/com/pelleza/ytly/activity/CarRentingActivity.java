/*
 * Car-rental booking screen that draws its content under a transparent status bar and collects
 * trip details into a form. A banner pager starts with one local image, which netBander replaces
 * with server banners. Date selection chains two dialogs, travel date then return date, and stores
 * both as strings. On send, onClick checks the required fields in order and hands the values to
 * netData, which posts the appointment with the app token and closes the screen on success. A
 * scroll listener fills the title bar and status-bar strip with the title colour once content
 * scrolls past 120 px.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseActivity;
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

public class CarRentingActivity extends BaseActivity {

    View rlTitle;
    View viewBinner;
    View viewStatusBar;
    NestedScrollView svData;

    List<Banner> listBinner;
    BinnerViewPagerUtil<Banner> mBinnerViewPagerUtil;

    DateMenuDialog mDateMenuDialog;
    String strTravelDate;
    String strReturnDate;

    EditText etSetOutText;
    EditText etDestination;
    EditText etCarModel;
    EditText etNumPeople;
    EditText etRemarks;
    EditText etContacts;
    EditText etPhone;

    TextView tvDate;
    RelativeLayout rlDate;
    TextView tvSend;

    CheckBox cbInsurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar and skip all four window changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //布局延伸到状态栏下，并把状态栏设为透明
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        etSetOutText = (EditText) findViewById(R.id.etSetOutText);
        etDestination = (EditText) findViewById(R.id.etDestination);
        etCarModel = (EditText) findViewById(R.id.etCarModel);
        etNumPeople = (EditText) findViewById(R.id.etNumPeople);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        etContacts = (EditText) findViewById(R.id.etContacts);
        etPhone = (EditText) findViewById(R.id.etPhone);
        tvDate = (TextView) findViewById(R.id.tvDate);
        rlDate = (RelativeLayout) findViewById(R.id.rlDate);
        tvSend = (TextView) findViewById(R.id.tvSend);
        cbInsurance = (CheckBox) findViewById(R.id.cbInsurance);
        rlTitle = findViewById(R.id.rlTitle);
        viewStatusBar = findViewById(R.id.viewStatusBar);
        svData = (NestedScrollView) findViewById(R.id.svData);
        // Must run after svData, viewStatusBar and rlTitle are looked up above, because the
        // listener uses all three.
        initListener();
    }

    @Override
    protected void initViewDate() {
        // A single local placeholder banner lets the pager show something before the banner
        // request returns or if it fails.
        listBinner = new ArrayList<>();
        Banner b = new Banner();
        b.resIcon = R.mipmap.image_home_banner;
        listBinner.add(b);
        mBinnerViewPagerUtil = new HomeBinnerViewPagerUtil(viewBinner);
        mBinnerViewPagerUtil.upData(listBinner);
        // Integer division runs before the multiply, so a 1080 px wide screen gives 1080 / 5 =
        // 216, then 216 * 3 = 648 px; a 1082 px screen also gives 648.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) / 5 * 3);

        netBander();
    }

    public void initListener() {
        svData.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Runs on every scroll change and sets both colours each time; at scrollY 121 the
                // bars turn the title colour, and at 120 or less they stay transparent.
                if (scrollY > 120) {
                    viewStatusBar.setBackgroundColor(getResources().getColor(R.color.title_color));
                    rlTitle.setBackgroundColor(getResources().getColor(R.color.title_color));
                } else {
                    viewStatusBar.setBackgroundColor(Color.TRANSPARENT);
                    rlTitle.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.rlDate) {
            showTravelDateDialog();
        } else if (view.getId() == R.id.tvSend) {
            // When showLoginDialog returns true, submission stops before any field is checked.
            if (showLoginDialog())
                return;
            // Fields are checked in screen order and only the first empty one is reported; car
            // model and remarks are optional and may be sent empty.
            if (etSetOutText.getText().toString().length() == 0) {
                showToast("请输入出发地");
                return;
            }
            if (etDestination.getText().toString().length() == 0) {
                showToast("请输入目的地");
                return;
            }
            // Both dates are required, and choosing a new travel date clears the return date, so
            // the user must finish the second dialog before sending.
            if (strTravelDate == null || strReturnDate == null) {
                showToast("请选择乘车日期");
                return;
            }
            if (etNumPeople.getText().toString().length() == 0) {
                showToast("请输入乘车人数");
                return;
            }
            if (etContacts.getText().toString().length() == 0) {
                showToast("请输入联系人");
                return;
            }
            if (etPhone.getText().toString().length() == 0) {
                showToast("请输入联系人联系方式");
                return;
            }
            String strSetOutText = etSetOutText.getText().toString();
            String strDestination = etDestination.getText().toString();
            String strCarModel = etCarModel.getText().toString();
            String strRemarks = etRemarks.getText().toString();
            int iNumPeople = Integer.parseInt(etNumPeople.getText().toString());
            String strContacts = etContacts.getText().toString();
            String strPhone = etPhone.getText().toString();
            // The insurance checkbox is sent as 1 when checked and 0 otherwise.
            netData(strSetOutText, strDestination, strTravelDate, strReturnDate, strCarModel, iNumPeople, cbInsurance.isChecked() ? 1 : 0, strRemarks, strContacts, strPhone);
        } else if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    public void showTravelDateDialog() {
        // A new dialog replaces mDateMenuDialog each time. Picking a travel date overwrites
        // strTravelDate and clears strReturnDate at once, so a dismissed return dialog leaves no
        // earlier return date to submit.
        mDateMenuDialog = new DateMenuDialog();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(System.currentTimeMillis());
        // Both dialogs offer dates from now up to ten years ahead.
        endCalendar.add(Calendar.YEAR, 10);
        mDateMenuDialog.setDate(startCalendar, endCalendar);
        mDateMenuDialog.setTitle("请选择出行日期");
        mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener() {
            @Override
            public void DateOk(int year, int month, int day) {
                // Year, month and day are joined with hyphens, without zero padding, exactly as
                // the dialog passes them.
                strTravelDate = year + "-" + month + "-" + day;
                strReturnDate = null;
                showReturnDateDialog();
            }
        });
        mDateMenuDialog.show(getFragmentManager(), "");
    }

    public void showReturnDateDialog() {
        mDateMenuDialog = new DateMenuDialog();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(System.currentTimeMillis());
        endCalendar.add(Calendar.YEAR, 10);
        mDateMenuDialog.setDate(startCalendar, endCalendar);
        mDateMenuDialog.setTitle("请选择返回日期");
        mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener() {
            @Override
            public void DateOk(int year, int month, int day) {
                strReturnDate = year + "-" + month + "-" + day;
                // tvDate is updated only here, so it changes only once both dates exist, shown as
                // travel→return.
                tvDate.setText(strTravelDate + "→" + strReturnDate);
            }
        });
        mDateMenuDialog.show(getFragmentManager(), "");
    }

    /**
     * mLoadDialog is shown before the request and cancelled in both callbacks, so the loading
     * dialog closes whether the call succeeds or fails.
     */
    public void netData(String strSetOutText, String strDestination, String travelDate, String returnDate, String strCarModel, int iNumPeople, int iInsurance, String strRemarks, String strContacts, String strPhone) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().carRentingAppointment(token, strSetOutText, strDestination, travelDate, returnDate, strCarModel, iNumPeople, iInsurance, strRemarks, strContacts, strPhone), this, true, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                showToast("预约成功");
                mLoadDialog.cancel();
                // The screen closes right after a successful booking, which discards the form.
                finish();
            }

            @Override
            public void error(int code, String message) {
                mLoadDialog.cancel();
            }
        });
    }

    /**
     * Asks for the banner list with argument 4 and swaps it into the pager when it arrives.
     */
    public void netBander() {
        HttpManage.request(HttpManage.createApi().homestayBannerList(4), this, false, new HttpManage.ResultListener<Map<String, List<Banner>>>() {
            @Override
            public void success(Map<String, List<Banner>> data) {
                // When data is null the placeholder banner stays; otherwise the list under
                // "banners" replaces it.
                if (data != null) {
                    listBinner = data.get("banners");
                    mBinnerViewPagerUtil.upData(listBinner);
                }
            }

            @Override
            public void error(int code, String message) {

            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_car_renting;
    }

    @Override
    protected void initDate() {

    }

}
