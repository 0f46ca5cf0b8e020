/*
 * Lets the user choose whether an order needs an invoice, fill in its title, tax number, content
 * and delivery address, and return the result to the caller. initIntent reads the amount, any
 * earlier invoice and whether an address is required. initViewDate then either fetches the user's
 * default address or pre-fills from the earlier invoice. Picking an address opens the address
 * manager and comes back through onActivityResult. Confirming validates the form and finishes with
 * result code 1, carrying a new Invoice extra, or an intent without one when no invoice is wanted.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.Invoice;
import com.pelleza.ytly.net.HttpManage;

import java.util.List;
import java.util.Map;

/**
 * 发票
 */
public class InvoiceActivity extends BaseTitleActivity{
    RadioGroup rgNeed,rgRaisedType;
    EditText etRaised,etDutyParagraph,etContent;
    TextView tvAmount;
    RelativeLayout rlDutyParagraph;

    View viewAddress,viewAddAddress;

    LinearLayout llInvoiceInfo,llAddrss;

    /**
     * Order amount shown at the top; 0 if the caller passed none.
     */
    double amount;
    /**
     * Whether a delivery address belongs to the invoice. It defaults to true and controls both the
     * address section and the address check on confirm.
     */
    boolean isAddress;
    Invoice mInvoice;//当前选中发票
    Address mAddress;//当前地址

    @Override
    protected int getLayoutID() {
        return R.layout.activity_invoice;
    }

    @Override
    protected void initView() {
        rgNeed = (RadioGroup) findViewById(R.id.rgNeed);
        rgRaisedType = (RadioGroup) findViewById(R.id.rgRaisedType);
        etRaised = (EditText) findViewById(R.id.etRaised);
        etDutyParagraph = (EditText) findViewById(R.id.etDutyParagraph);
        etContent = (EditText) findViewById(R.id.etContent);
        tvAmount= (TextView) findViewById(R.id.tvAmount);
        rlDutyParagraph = (RelativeLayout) findViewById(R.id.rlDutyParagraph);

        llInvoiceInfo = (LinearLayout) findViewById(R.id.llInvoiceInfo);
        llAddrss = (LinearLayout) findViewById(R.id.llAddrss);

        viewAddAddress = findViewById(R.id.viewAddAddress);
        viewAddress = findViewById(R.id.viewAddress);
    }

    @Override
    protected void initDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("选择发票",R.mipmap.icon_back_white,0);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        amount = intent.getDoubleExtra("amount",0);
        // May be null, meaning no invoice was chosen before.
        mInvoice = (Invoice) intent.getSerializableExtra("invoice");
        isAddress = intent.getBooleanExtra("isAddress",true);
    }

    @Override
    protected void initViewDate() {
        // These listeners are set before initInvoice runs, so its check calls fire them and the
        // info and tax-number sections show for the restored choices.
        rgNeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnNeed)
                    llInvoiceInfo.setVisibility(View.VISIBLE);
                else if (checkedId == R.id.rbtnUnwanted)
                    llInvoiceInfo.setVisibility(View.GONE);
            }
        });

        rgRaisedType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnEnterprise)
                    rlDutyParagraph.setVisibility(View.VISIBLE);
                else if (checkedId == R.id.rbtnPersonal)
                    rlDutyParagraph.setVisibility(View.GONE);
            }
        });

        // Two decimal places with a yuan sign: 12.5 shows as ￥12.50.
        tvAmount.setText(String.format("￥%.2f",amount));

        llAddrss.setVisibility(isAddress?View.VISIBLE:View.GONE);

        // A new invoice that needs an address gets the default address from the server. Otherwise
        // the earlier invoice, if any, is restored along with its stored address.
        if (mInvoice == null&&isAddress) {
            netAddress();
        } else {
            initInvoice();
        }

    }

    /**
     * 初始化发票
     */
    public void initInvoice(){
        if (mInvoice == null)
            return;

        rgNeed.check(R.id.rbtnNeed);
        // Type 1 selects enterprise; any other value selects personal.
        rgRaisedType.check(mInvoice.type == 1?R.id.rbtnEnterprise:R.id.rbtnPersonal);//1：企业
        etRaised.setText(mInvoice.Raised);
        etContent.setText(mInvoice.Content);
        etDutyParagraph.setText(mInvoice.DutyParagraph);
        mAddress = mInvoice.mAddress;
        initAddress();
    }

    /**
     * 设置地址
     */
    public void initAddress(){
        if (mAddress == null){
            viewAddAddress.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
        }else{
            viewAddAddress.setVisibility(View.GONE);
            viewAddress.setVisibility(View.VISIBLE);

            TextView tvName = (TextView) viewAddress.findViewById(R.id.tv_name);
            TextView tvPhone = (TextView) viewAddress.findViewById(R.id.tv_phone);
            TextView tvAddress = (TextView) viewAddress.findViewById(R.id.tv_add);
            RelativeLayout rlOperation = (RelativeLayout) viewAddress.findViewById(R.id.rlOperation);

            tvName.setText(mAddress.name == null?"":mAddress.name);
            tvPhone.setText(mAddress.phone == null?"":mAddress.phone);
            String strAddress = "";
            // Joins the parts with no separator, dropping null ones.
            strAddress += mAddress.province == null?"":mAddress.province;
            strAddress += mAddress.city == null?"":mAddress.city;
            strAddress += mAddress.district == null?"":mAddress.district;
            strAddress += mAddress.detail == null?"":mAddress.detail;
            tvAddress.setText(strAddress);

            // Hides the operation area of the reused address item on this screen.
            rlOperation.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.viewAddAddress || v.getId() == R.id.viewAddress){
            Intent intent = new Intent(this, AddressManageActivityTitle.class);
            intent.putExtra("isSelect",true);
            startActivityForResult(intent,1);
        }else if (v.getId() == R.id.btnOk){
            // Declining an invoice still returns result code 1, but with no invoice extra.
            if (rgNeed.getCheckedRadioButtonId() == R.id.rbtnUnwanted){
                setResult(1,new Intent());
                finish();
            }else{
                if (etRaised.getText().length() == 0){
                    showToast("请输入发票抬头");
                    return;
                }else if (etDutyParagraph.getText().length() == 0 && rgRaisedType.getCheckedRadioButtonId() == R.id.rbtnEnterprise){
                    showToast("请输入税号");
                    return;
                }else if (etContent.getText().length() == 0){
                    showToast("请输入发票内容");
                    return;
                }
                if (isAddress && mAddress == null){
                    showToast("请选择收货地址");
                    return;
                }
                Invoice newInvoice = new Invoice();
                // Stores 1 for enterprise and 2 for personal; the tax number text is copied even
                // for a personal title.
                newInvoice.type = rgRaisedType.getCheckedRadioButtonId() == R.id.rbtnEnterprise?1:2;
                newInvoice.Raised = etRaised.getText().toString();
                newInvoice.Content = etContent.getText().toString();
                newInvoice.DutyParagraph = etDutyParagraph.getText().toString();
                newInvoice.mAddress = mAddress;

                Intent intent = new Intent();
                intent.putExtra("invoice", newInvoice);

                setResult(1,intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 is handled, and only when data came back. The result code is not checked,
        // and a missing address extra sets mAddress to null.
        if (requestCode == 1 && data != null){
            mAddress = (Address) data.getSerializableExtra("address");
            initAddress();
        }
    }

    /**
     * 获取用户默认地址
     */
    public void netAddress(){
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().authentication(1,1,token), this, false, new HttpManage.ResultListener<Map<String, List<Address>>>() {
            @Override
            public void success(Map<String, List<Address>> result) {
                // Uses only the first returned address, and only if it is marked default; a
                // non-default first entry is discarded so the address stays unselected.
                if (result.get("addressList") != null && result.get("addressList").size() >= 1){
                    mAddress = result.get("addressList").get(0);
                    if (mAddress != null && mAddress.isDefault != 0){
                        initAddress();
                    }else{
                        mAddress = null;
                    }
                }
            }

            @Override
            public void error(int code, String message) {

            }
        });
    }
}
