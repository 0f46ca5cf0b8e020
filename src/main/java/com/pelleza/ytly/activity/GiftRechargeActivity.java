/*
 * Lets the signed-in user pick a single recharge amount, either one of four preset radio buttons
 * or a custom value typed into a dialog, and submits it. nowSelectRechargeId remembers the last
 * preset checked, while a checked rbtnCustom makes calculation read etCustom instead. The two
 * check listeners keep these choices exclusive by clearing the other side whenever one is checked.
 * calculation derives the displayed total from that state and runs after every change, and again
 * when the request is built. The intent's type chooses which of two API calls
 * netRechargeGiftBalance sends; on success it opens GiftConfirmationActivity.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.RechargeUser;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.pelleza.ytly.view.ViewMapItemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftRechargeActivity extends BaseTitleActivity {

    View viewBinner;
    LinearLayout llUserData;
    RadioButton rbtnCustom;
    RadioGroup rgRechargeAmount;
    TextView tvTotalPrice;
    EditText etCustom;
    RadioButton rbtnRechargeAmountg1;
    RadioButton rbtnRechargeAmountg2;
    RadioButton rbtnRechargeAmountg3;

    RadioButton rbtnRechargeAmountg4;

    /**
     * Chooses the API call: 1 sends rechargeGiftBalance, any other value sends
     * rechargeElectronicsGiftCard.
     */
    int type;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gift_recharge;
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        llUserData = (LinearLayout) findViewById(R.id.llUserData);
        rbtnCustom = (RadioButton) findViewById(R.id.rbtnCustom);
        rgRechargeAmount = (RadioGroup) findViewById(R.id.rgRechargeAmount);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

        etCustom = (EditText) findViewById(R.id.etCustom);
        rbtnRechargeAmountg1 = (RadioButton) findViewById(R.id.rbtnRechargeAmountg1);
        rbtnRechargeAmountg2 = (RadioButton) findViewById(R.id.rbtnRechargeAmountg2);
        rbtnRechargeAmountg3 = (RadioButton) findViewById(R.id.rbtnRechargeAmountg3);
        rbtnRechargeAmountg4 = (RadioButton) findViewById(R.id.rbtnRechargeAmountg4);

    }

    @Override
    protected void initDate() {

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitleDate("充值礼品卡", R.mipmap.icon_back_white, 0);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Falls back to 1 when the intent carries no "type" extra.
        type = intent.getIntExtra("type", 1);
    }

    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;

    @Override
    protected void initViewDate() {


        // The same single-image banner as the purchase screen, with one page because the list
        // holds one item.
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String data, ImageView imageView) {
                Glide.with(imageView.getContext()).load(R.mipmap.img_bg_ly)
                        .into(imageView);
            }
        };

        List<String> lBinner = new ArrayList<>();
        lBinner.add("15151");

        mBinnerViewPagerUtil.upData(lBinner);


        mBinnerViewPagerUtil.setPagerHeight((DensityUtil.getScreenWidth(this) / 5) * 2);


        if (mMainApplication.getLoginUser() != null){
            // Masks an 11-digit run as in 123****8901, keeping the first three and last four
            // digits.
            llUserData.addView(ViewMapItemUtil.initMapItem(this, "充值账户", mMainApplication.getLoginUser().phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
            llUserData.addView(ViewMapItemUtil.initMapItem(this, "充值余额",  "￥"+ String.format("%.2f", mMainApplication.getLoginUser().giftBalance)));
        }

        initRadioListener();
        // Before any check event nowSelectRechargeId already points at the first preset, so the
        // total shows ￥500.00 unless custom is checked.
        calculation();
    }


    public void initRadioListener() {


        rbtnCustom.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean isCheckesd) {
                if (isCheckesd){
                    // check(-1) clears the group's selection so that no preset stays checked
                    // alongside the custom button.
                    rgRechargeAmount.check(-1);
                    calculation();
                }else{
                    // Reached when the preset listener calls setChecked(false), so the custom
                    // field is hidden whenever a preset takes over.
                    etCustom.setVisibility(View.GONE);

                }

            }
        });
        rbtnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the dialog on every tap, including when custom is already checked.
                showEditDialog();
            }
        });

        rbtnRechargeAmountg1.setOnCheckedChangeListener(onRechargeCheckedChangeListener);
        rbtnRechargeAmountg2.setOnCheckedChangeListener(onRechargeCheckedChangeListener);
        rbtnRechargeAmountg3.setOnCheckedChangeListener(onRechargeCheckedChangeListener);
        rbtnRechargeAmountg4.setOnCheckedChangeListener(onRechargeCheckedChangeListener);
        // Any edit to etCustom recomputes the total, including the setText made by the dialog.
        etCustom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                calculation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        calculation();

    }

    public void showEditDialog() {
        EditTextDialog.Builder builder = new EditTextDialog.Builder(this);
        builder.setEditHide("请输入自定义的金额");
        builder.setTitle("自定义金额");
        builder.setEditType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_PHONE);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String money = ((EditTextDialog) dialog).strEditText;
                try {
                    double mMoney = Double.parseDouble(money);
                    // Inclusive 100 to 10000; out-of-range input returns before dialog.cancel(),
                    // and a null or non-numeric string goes to the catch.
                    if (mMoney < 100 || mMoney > 10000) {
                        showToast("金额最小为100,最大为10000");
                        return;
                    }
                    // setText fires the TextWatcher, which already runs calculation; the explicit
                    // call below repeats it.
                    etCustom.setText(money);
                    // Shows the chosen amount on the custom button, e.g. 150.5 becomes ￥150.50.
                    rbtnCustom.setText(String.format("￥%.2f", mMoney));
                    calculation();


                } catch (Exception e) {
                    showToast("请输入正确的金额");
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling reverts to the first preset, and that check event unchecks custom and
                // restores its label through onRechargeCheckedChangeListener.
                rgRechargeAmount.check(R.id.rbtnRechargeAmountg1);
                dialog.cancel();
            }
        });

        builder.create().show();
    }


    public double calculation() {

        double totalPrice = 0;

        // An empty or unparseable custom text leaves the total at 0 and displays ￥0.00.
        if (rbtnCustom.isChecked()) {
            String customMoneyStr = etCustom.getText().toString();
            try {
                totalPrice = Double.parseDouble(customMoneyStr);
            } catch (Exception e) {

            }
        } else {
            // Presets map to fixed amounts through the remembered id rather than by asking the
            // group which button is checked.
            if (nowSelectRechargeId == R.id.rbtnRechargeAmountg1) {
                totalPrice = 500;
            } else if (nowSelectRechargeId == R.id.rbtnRechargeAmountg2) {
                totalPrice = 1000;
            } else if (nowSelectRechargeId == R.id.rbtnRechargeAmountg3) {
                totalPrice = 2000;
            } else if (nowSelectRechargeId == R.id.rbtnRechargeAmountg4) {
                totalPrice = 5000;
            }
        }

        tvTotalPrice.setText(String.format("￥%.2f", totalPrice));

        return totalPrice;
    }


    /**
     * Defaults to the first preset so calculation has a value before any check event occurs.
     */
    int nowSelectRechargeId = R.id.rbtnRechargeAmountg1;//保存当前选中的面值ID
    CompoundButton.OnCheckedChangeListener onRechargeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored; only the newly checked preset resets the custom label,
            // records its id and unchecks custom.
            if (isChecked) {
                rbtnCustom.setText("自定义金额");
                nowSelectRechargeId = buttonView.getId();
                rbtnCustom.setChecked(false);
                calculation();
            }
        }
    };

    /**
     * Submits whatever amount calculation derives at the moment of the click.
     */
    public void onClick(View view) {
        netRechargeGiftBalance();
    }

    public void netRechargeGiftBalance() {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");

        // The amount is sent with two decimals, e.g. 500 becomes "500.00", and is computed when
        // the call is built.
        HttpManage.request(type == 1
                        ? HttpManage.createApi().rechargeGiftBalance(mMainApplication.getToken(), String.format("%.2f", calculation()))
                        : HttpManage.createApi().rechargeElectronicsGiftCard(mMainApplication.getToken(), String.format("%.2f", calculation())),
                this, true,
                new HttpManage.ResultListener<Map<String, RechargeUser>>() {
                    @Override
                    public void success(Map<String, RechargeUser> data) {
                        mLoadDialog.cancel();
                        RechargeUser mUser = data.get("user");
                        if (mUser != null) {
                            // The total is recomputed from the current selection at response time.
                            GiftConfirmationActivity.startAction(GiftRechargeActivity.this, calculation(), mUser.type, mUser.rechargeId);
                        } else {
                            showToast("请求失败，请重试");
                        }
                    }

                    @Override
                    public void error(int code, String error) {
                        // Only closes the loading dialog; this callback shows no message.
                        mLoadDialog.cancel();

                    }
                });


    }

}
