/*
 * Collects a participant's sign-up details for one match project, submits them, and then opens
 * payment for the order the server returns. The match and the project arrive as serialized intent
 * extras in initIntent. initViewDate uses them to fill the summary rows and the agreement link,
 * wires up the picker taps, and starts loading the city list on an IO thread. The pickers only
 * write the chosen value into text views. onSignClick later reads those texts back, checks the
 * required fields, and hands the values to netData, which needs both intent objects before it
 * calls the sign-up API.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.CityMenuDialog;
import com.pelleza.ytly.dialog.DateMenuDialog;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.City;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.MatchProject;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.MyCheckSpanText;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 活动报名
 * */
public class MatchSignEntryActivity extends BaseTitleActivity {

    /**
     * Set by the background load started in initViewDate and stays null until that load finishes;
     * showCity does nothing while it is null.
     */
    List<City> listCity;
    /**
     * A new dialog replaces this each time one of the three list pickers opens, so all three
     * pickers share this field.
     */
    ListDialog mListDialog;
    DateMenuDialog mDateMenuDialog;
    CityMenuDialog mCityMenuDialog;
    /**
     * Subscription of the city-list load, disposed in onDestroy.
     */
    Disposable mDisposable;
    LinearLayout llTextMap;//可变的比赛项目布局

    Match mMatch;
    MatchProject mMatchProject; // 比赛项目

    TextView tvDocumentType;
    TextView tvAddress;
    TextView tvBloodType;
    TextView tvClothesSize;
    TextView tvDate;
    TextView tvMatchTitle;
    RelativeLayout  rlDateOfBirth;


    EditText etName;
    EditText etDocumentNum;//  证件号码
    EditText etPhone;//  手机号
    EditText etContacts;// 紧急联系人
    EditText etContactsPhone;// 紧急联系电话

    RadioGroup rgSex;

    CheckBox cbAgreement;//参赛协议
    CheckBox cbInsurance;// 保险
    /**
     * The entry at index 0 is also what onSignClick compares against to send card type 1; any
     * other text, including an unpicked one, sends 2.
     */
    String[] strDocumentType={"身份证","护照"};
    String[] strBloodType={"A型","B型","AB型","O型"};
    String[] strClothesSize={"S","M","L","XL","XXL","XXXL"};
    @Override
    protected int getLayoutID() {
        return R.layout.activity_match_sign_entry;
    }

    @Override
    protected void initView() {
        llTextMap=(LinearLayout)findViewById(R.id.llTextMap);

        rlDateOfBirth=(RelativeLayout) findViewById(R.id.rlDateOfBirth);
        tvDocumentType=(TextView)findViewById(R.id.tvDocumentType);
        tvAddress=(TextView)findViewById(R.id.tvAddress);
        tvBloodType=(TextView)findViewById(R.id.tvBloodType);
        tvClothesSize=(TextView)findViewById(R.id.tvClothesSize);
        tvDate=(TextView)findViewById(R.id.tvDate);
        // 标题
        tvMatchTitle=(TextView)findViewById(R.id.tvMatchTitle);

        etName=(EditText)findViewById(R.id.etName);
        etDocumentNum=(EditText)findViewById(R.id.etDocumentNum);
        etPhone=(EditText)findViewById(R.id.etPhone);
        etContacts=(EditText)findViewById(R.id.etContacts);
        etContactsPhone=(EditText)findViewById(R.id.etContactsPhone);

        cbAgreement=(CheckBox)findViewById(R.id.cbAgreement);
        cbInsurance=(CheckBox)findViewById(R.id.cbInsurance);
        rgSex=(RadioGroup)findViewById(R.id.rgSex);
    }

    @Override
    protected void initDate() {
        //设置标题
        setTitleDate("填写报名信息",0,0);
    }
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Either extra may be absent. initViewDate then skips the summary rows and the title, and
        // netData returns without submitting.
        mMatch=(Match) intent.getSerializableExtra("mMatch");
        mMatchProject=(MatchProject)intent.getSerializableExtra("mMatchProject");
    }
    @Override
    protected void initViewDate() {

        if (mMatchProject!=null && mMatch!=null) {
            llTextMap.addView((initMatchItem("比赛项目", mMatchProject.projectName)));
            llTextMap.addView((initMatchItem("活动时间", mMatch.startTime)));
            llTextMap.addView((initMatchItem("活动地点", mMatch.matchPlace)));
            // A null fee shows "￥0.00"; otherwise the raw value follows the sign, e.g. 50 becomes
            // "￥50".
            llTextMap.addView((initMatchItemPrice("报名费", mMatchProject.projectMoney == null ? "￥0.00" : "￥" + mMatchProject.projectMoney)));
            // 标题
            tvMatchTitle.setText(mMatch.matchTitle == null ? "" : mMatch.matchTitle);
        }
        //设置协议
        SpannableString spanNorms = new SpannableString("我已阅读并接受参赛协议");
        // Offset 7 is the length of "我已阅读并接受", so the clickable span covers exactly the trailing
        // "参赛协议". A tap opens WebActivity with the agreement text only when the match has one;
        // otherwise it does nothing.
        spanNorms.setSpan(new MyCheckSpanText(this) {
            public void onClick(View v) {
                if (mMatch != null && mMatch.agreement != null) {
                    Intent intent = new Intent(MatchSignEntryActivity.this, WebActivity.class);
                    intent.putExtra("title", "参赛协议");
                    intent.putExtra("content", mMatch.agreement);
                    startActivity(intent);
                }
            }
        }, 7, spanNorms.length(), 0);
        cbAgreement.setText(spanNorms);
        // Lets the span inside the checkbox text react to taps.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvDocumentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocumentType();
            }
        });
        tvBloodType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBloodType();
            }
        });
        tvClothesSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClothesSize();
            }
        });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCity();
            }
        });
        rlDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateMenuDialog();
            }
        });

        //加载城市
        mDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on an IO thread through subscribeOn. The emitter is never used, so the only
                // effect of this subscription is the assignment to listCity.
                listCity=City.getCityList(mMainApplication);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here ends the city-load subscription along with the activity.
        if(mDisposable!=null)
            mDisposable.dispose();
    }
    /**
     * Builds one key/value row from item_map_layout with no parent; the caller adds it to
     * llTextMap. A null key or value shows as empty text.
     */
    public View initMatchItem(String key,String value){
        View view= LayoutInflater.from(this).inflate(R.layout.item_map_layout,null);
        TextView tvKey=(TextView)view.findViewById(R.id.tvKey);
        TextView tvValue=(TextView)view.findViewById(R.id.tvValue);
        tvKey.setText(key==null?"":key);
        tvValue.setText(value==null?"":value);
        return view;
    }
    /**
     * Builds the same row as initMatchItem, but draws the value in red and bold for the fee.
     */
    public View initMatchItemPrice(String key,String value){
        View view= LayoutInflater.from(this).inflate(R.layout.item_map_layout,null);
        TextView tvKey=(TextView)view.findViewById(R.id.tvKey);
        TextView tvValue=(TextView)view.findViewById(R.id.tvValue);
        tvKey.setText(key==null?"":key);
        tvValue.setText(value==null?"":value);
        tvValue.setTextColor(getResources().getColor(R.color.red));
        tvValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return view;
    }
    /**
     * Opens a list picker over strDocumentType. Choosing an entry only writes its text into
     * tvDocumentType, which onSignClick reads later. The dismiss callback is empty, so closing
     * without a choice leaves the text unchanged.
     */
    public void showDocumentType(){
        mListDialog=new ListDialog();
        mListDialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {
            @Override
            public int getCount() {
                return strDocumentType.length;
            }

            @Override
            public String getItemString(int position) {
                return strDocumentType[position];
            }

            @Override
            public void onClick(int position) {
                tvDocumentType.setText(strDocumentType[position]);
            }

            @Override
            public void dismiss() {

            }
        });
        mListDialog.show(getSupportFragmentManager(),"");
    }
    /**
     * Uses the same picker pattern for blood type. onSignClick sends whatever tvBloodType holds
     * without checking it.
     */
    public void showBloodType(){
        mListDialog=new ListDialog();
        mListDialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {
            @Override
            public int getCount() {
                return strBloodType.length;
            }

            @Override
            public String getItemString(int position) {
                return strBloodType[position];
            }

            @Override
            public void onClick(int position) {
                tvBloodType.setText(strBloodType[position]);
            }

            @Override
            public void dismiss() {

            }
        });
        mListDialog.show(getSupportFragmentManager(),"");
    }
    /**
     * Uses the same picker pattern for clothes size. onSignClick does not require tvClothesSize
     * either.
     */
    public void showClothesSize(){
        mListDialog=new ListDialog();
        mListDialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {
            @Override
            public int getCount() {
                return strClothesSize.length;
            }

            @Override
            public String getItemString(int position) {
                return strClothesSize[position];
            }

            @Override
            public void onClick(int position) {
                tvClothesSize.setText(strClothesSize[position]);
            }

            @Override
            public void dismiss() {

            }
        });
        mListDialog.show(getSupportFragmentManager(),"");
    }
    //显示城市选择
    public void showCity() {
        // The city list loads in the background, so a tap before that load finishes is ignored.
        if (listCity == null) return;
        mCityMenuDialog = new CityMenuDialog();
        mCityMenuDialog.setlistCity(listCity);
        mCityMenuDialog.setSelectCityOKListener(new CityMenuDialog.SelectCityOKListener() {
            @Override
            public void CityOk(City province, City city, City area) {
                // Each missing level becomes an empty string. The address is the plain
                // concatenation of the names, so a province and a city with no area give just
                // those two names joined with no separator.
                String provinceName = (province != null ? province.Name : "");
                String cityName = (city != null ? city.Name : "");
                String areaName = (area != null ? area.Name : "");

                tvAddress.setText(provinceName+cityName+areaName);
            }
        });
        mCityMenuDialog.show(getFragmentManager(), "");
    }

    //显示出生年月日

    public void showDateMenuDialog() {
        // Birth-date picker bounded from 1900 to the current moment, with today preselected.
        mDateMenuDialog = new DateMenuDialog();
        Calendar startDate = Calendar.getInstance();
        //设置最小日期1900
        startDate.setTimeInMillis(0);
        // Starting from the epoch resets the time, month and day fields first, and then only the
        // year moves to 1900.
        startDate.set(Calendar.YEAR, 1900);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(System.currentTimeMillis());

        mDateMenuDialog.setDate(startDate, endDate);
        mDateMenuDialog.setSelectCityOKListener(new DateMenuDialog.SelectDateOKListener() {
            @Override
            public void DateOk(int year, int month, int day) {
                // The text is built without zero padding, e.g. 1990, 3, 5 becomes "1990-3-5", and
                // it is sent as the birthday unchanged.
                tvDate.setText(year+"-"+month+"-"+day);
            }
        });
        // Calendar.MONTH is zero-based, hence the +1 when preselecting today.
        mDateMenuDialog.setSelectDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DAY_OF_MONTH));
        mDateMenuDialog.show(getFragmentManager(), "");


    }
    /**
     * Checks the required fields in a fixed order and stops with a toast at the first empty one.
     * Document type, blood type and clothes size are not checked. Form values go to netData only
     * when every check passes and the agreement box is ticked.
     */
    public void onSignClick(View view){
        if(etName.getText().length()==0) {
            showToast("请输入您的姓名");
            return;
        }
        if(etDocumentNum.getText().length()==0) {
            showToast("请输入您的证件号码");
            return;
        }
        if(etPhone.getText().length()==0) {
            showToast("请输入您的电话号码");
            return;
        }
        if(tvAddress.getText().length()==0) {
            showToast("请选择您所在的区域");
            return;
        }
        if(tvDate.getText().length()==0) {
            showToast("请选择您的出生日期");
            return;
        }
        if(etContacts.getText().length()==0) {
            showToast("请输入紧急联系人姓名");
            return;
        }
        if(etContactsPhone.getText().length()==0) {
            showToast("请输入紧急联系人的电话号码");
            return;
        }
        if(!cbAgreement.isChecked()){
            showToast("很抱歉,不同意参赛协议无法参加报名");
            return;
        }

        // Sex is 1 only when cbSexWoMan is the checked button, and 0 otherwise, including when no
        // button is checked. Card type is 1 for the first document type and 2 for anything else.
        // Insurance is 1 when the box is ticked. The address text is passed as the province
        // argument.
        netData(etName.getText().toString(),
                rgSex.getCheckedRadioButtonId ()==R.id.cbSexWoMan?1:0,
                strDocumentType[0].equals(tvDocumentType.getText().toString())?1:2,
                etDocumentNum.getText().toString(),
                etPhone.getText().toString(),
                tvAddress.getText().toString(),
                tvDate.getText().toString(),
                etContacts.getText().toString(),
                etContactsPhone.getText().toString(),
                tvBloodType.getText().toString(),
                tvClothesSize.getText().toString(),
                cbInsurance.isChecked()?1:0);
    }
    public void netData(String name,int sex,int cardType,String cardId,String phoneNumber,String province,String birthDay,String urgent,String urgentPhoneNumber,String bloodType,String clothesSize,int insurance){
        // Without the match or the project from the intent there is nothing to sign up for.
        if (mMatch == null || mMatchProject == null) return;

        // Both the success and the error callbacks cancel this loading dialog.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        String token =mMainApplication.getToken();

        HttpManage.request(HttpManage.createApi()
               .signUpMatch(token,mMatch.matchId,mMatchProject.projectId,name,sex,cardType,cardId,phoneNumber,province,birthDay,urgent,urgentPhoneNumber,bloodType,clothesSize,insurance)
                ,this, true, new HttpManage.ResultListener<Map<String,String>>() {
                    @Override
                    public void success(Map<String,String> map) {
                      // A null map leaves the user on this screen, with only the dialog closed.
                      if(map!=null){
                          String activityOrderId=map.get("activityOrderId");
                          String orderMoney=map.get("orderMoney");
                          try {
                              // orderMoney arrives as a string, so "88.50" parses to 88.5. If it
                              // is missing or not a number, parseDouble throws, and the catch
                              // still opens payment for the same order id with 0.0.
                              PayActivity.startAction(MatchSignEntryActivity.this, 1, Double.parseDouble(orderMoney), activityOrderId);
                          }catch (Exception e){
                              PayActivity.startAction(MatchSignEntryActivity.this, 1, 0.0, activityOrderId);
                          }
                      }
                        mLoadDialog.cancel();
                    }

                    @Override
                    public void error(int code, String error) {
                        mLoadDialog.cancel();
                    }
                });
    }
}
