/*
 * Collects a booking request for an expansion activity and submits it with the user's token. The
 * item being booked arrives in the intent as a serialized ExpandInfo. The user fills in the
 * fields, choosing the date through a DateMenuDialog opened from the date row. Tapping the title
 * bar's right action validates the fields and passes them to netData. netData shows a loading
 * dialog while the request runs and closes the screen on success.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.DateMenuDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.ExpandInfo;
import com.pelleza.ytly.net.HttpManage;

import java.util.Calendar;
import java.util.Map;

/**
 * 预约拓展
 */
public class SignExpandActivity  extends BaseTitleActivity{

    EditText  etCompany;          //公司名称
    /**
     * Supplied through the intent extra of the same name. Only its expandId is used, at submit
     * time, so the extra must be present before submitting.
     */
    ExpandInfo mExpandInfo;
    TextView   tvDate;                  //拓展日期
    EditText   etTimeText;              //拓展活动时长
    EditText  etMoney;              //活动预算
    EditText  etCarModelText;       //培训要求
    EditText  etRemarks;            //备注
    EditText  etContacts;           //联系人
    EditText  etPhone;              //联系方式
    EditText  etEMail;              //邮箱
    EditText   etPeopleNum;         //人数
    /**
     * Replaced with a new dialog every time the date row is tapped.
     */
    DateMenuDialog    mDateMenuDialog;




    @Override
    protected void initView() {

        etCompany = (EditText) findViewById(R.id.etCompany);
        etTimeText = (EditText) findViewById(R.id.etTimeText);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        etContacts = (EditText) findViewById(R.id.etContacts);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etEMail = (EditText) findViewById(R.id.etEMail);
        tvDate = (TextView) findViewById(R.id.tvDate);
        etMoney = (EditText) findViewById(R.id.etMoney);
        etCarModelText = (EditText) findViewById(R.id.etCarModelText);
        etPeopleNum = (EditText) findViewById(R.id.etPeopleNum);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);

        mExpandInfo  =  (ExpandInfo)intent.getSerializableExtra("mExpandInfo");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_sign_expand;
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initViewDate() {
        // Sets the title and the right-hand action text whose tap reaches onRightClick.
        setTitleDate("预约拓展",0,"提交");

    }

    public void onClick(View view){
        if(view.getId() == R.id.rlDate){
            showDateMenuDialog();
        }
    }


    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Nine fields are required and checked in this fixed order, stopping at the first empty
        // one with a matching toast. Remarks is the only value read below that may be empty.
        if(etCompany.getText().length() == 0){
            showToast("请输入您的公司名称");
            return;
        }
        if(tvDate.getText().length() == 0){
            showToast("请选择拓展日期");
            return;
        }
        if(etTimeText.getText().length() == 0){
            showToast("请输入您期望的拓展活动时长");
            return;
        }
        if(etMoney.getText().length() == 0){
            showToast("请输入您的活动预算");
            return;
        }
        if(etPeopleNum.getText().length() == 0){
            showToast("请输入您的活动人数");
            return;
        }
        if(etCarModelText.getText().length() == 0){
            showToast("请输入您的培训要求");
            return;
        }
        if(etContacts.getText().length() == 0){
            showToast("请输入联系人");
            return;
        }
        if(etPhone.getText().length() == 0){
            showToast("请输入联系人联系方式");
            return;
        }
        if(etEMail.getText().length() == 0){
            showToast("请输入联系人的email");
            return;
        }
        String company = etCompany.getText().toString();
        String time = tvDate.getText().toString();
        String timeDay = etTimeText.getText().toString();
        String money = etMoney.getText().toString();
        String carModel = etCarModelText.getText().toString();
        String remarks = etRemarks.getText().toString();
        String contacts = etContacts.getText().toString();
        String phone = etPhone.getText().toString();
        String email = etEMail.getText().toString();
        // The people count must be digits within int range for parseInt to succeed. It is sent as
        // an int, while the other values go as text.
        int peopleNum = Integer.parseInt(etPeopleNum.getText().toString());

        // Combines the booked item's id from the intent with the values collected above.
        netData(mExpandInfo.expandId,company,time,timeDay,money,carModel,remarks,contacts,phone,email,peopleNum);
    }

    public void showDateMenuDialog(){
        mDateMenuDialog = new DateMenuDialog();
        // The selectable range runs from the current moment to the same moment ten years later.
        Calendar    startDate = Calendar.getInstance();
        startDate.setTimeInMillis(System.currentTimeMillis());

        Calendar    endDate = Calendar.getInstance();
        endDate.setTimeInMillis(System.currentTimeMillis());
        endDate.add(Calendar.YEAR,10);

        mDateMenuDialog.setDate(startDate,endDate);
        mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener() {
            @Override
            public void DateOk(int year, int month, int day) {
                // Stored as year-month-day with no zero padding: month 3 and day 7 give a string
                // ending in -3-7. This text is both what the empty check tests and what submit
                // sends as the date.
                tvDate.setText(year+"-"+month+"-"+day);
            }
        });
        mDateMenuDialog.show(getFragmentManager(), "");
    }


    public void netData(String expandId ,String company,String time,String timeDay,String money,String carModel,String remarks,String contacts,String phone,String email,int peopleNum){
        // The loading dialog is cancelled in both the success and error callbacks, so it closes
        // whichever way the request returns.
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().appointmentExpand(token,expandId,company,time,timeDay,money,carModel,remarks, contacts,phone,email,peopleNum),  this,  true, new HttpManage.ResultListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                showToast("预约成功");
                mLoadDialog.cancel();
                // The form closes only after a successful booking. On error the inputs stay filled
                // for another try.
                finish();
            }

            @Override
            public void error(int code, String str) {
                mLoadDialog.cancel();
            }
        });

    }
}
