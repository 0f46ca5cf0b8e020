/*
 * Lets the signed-in user build a list of gift-card denominations, each with a count, and submit
 * them as one purchase. Preset buttons and a custom-amount dialog both go through addDenView,
 * which stores a GiftDenomination in mapDenomination and inflates a matching row into llSelected.
 * Every later change, whether a new row or a plus or minus tap, calls calculation, which
 * recomputes the total from the map and displays it. mapDenomination is the only source for both
 * the total and the request body, so map entries and rows must be added and removed together.
 * onClick enforces the total cap, serializes the map to JSON and hands it to
 * netRechargeGiftBalance, which opens GiftConfirmationActivity when the response carries a user.
 */
package com.pelleza.ytly.activity;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.EditTextDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.GiftDenomination;
import com.pelleza.ytly.model.RechargeUser;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.pelleza.ytly.view.ViewMapItemUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftPurchaseActivity extends BaseTitleActivity {

    View viewBinner;
    View rlSelectedText;
    LinearLayout llUserData;
    LinearLayout llSelected;
    Button rbtnCustom;
    TextView tvTotalPrice;
    EditText etCustom;
    Button rbtnRechargeAmountg1;
    Button rbtnRechargeAmountg2;

    Button rbtnRechargeAmountg3;
    Button rbtnRechargeAmountg4;

    /**
     * Keys are the amount in hundredths truncated to int, e.g. 500 gives 50000 and 150.5 gives
     * 15050, so there is one entry per distinct amount; each value holds that amount and its
     * count.
     */
    Map<Integer, GiftDenomination> mapDenomination;

    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gift_purchase;
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        rlSelectedText = findViewById(R.id.rlSelectedText);
        llUserData = (LinearLayout) findViewById(R.id.llUserData);
        llSelected = (LinearLayout) findViewById(R.id.llSelected);
        rbtnCustom = (Button) findViewById(R.id.rbtnCustom);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);

        etCustom = (EditText) findViewById(R.id.etCustom);
        rbtnRechargeAmountg1 = (Button) findViewById(R.id.rbtnRechargeAmountg1);
        rbtnRechargeAmountg2 = (Button) findViewById(R.id.rbtnRechargeAmountg2);
        rbtnRechargeAmountg3 = (Button) findViewById(R.id.rbtnRechargeAmountg3);
        rbtnRechargeAmountg4 = (Button) findViewById(R.id.rbtnRechargeAmountg4);

    }

    @Override
    protected void initDate() {
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitleDate("购买礼品卡", R.mipmap.icon_back_white, 0);
        // Created here so that the calculation() call at the end of initViewDate can iterate it;
        // an empty map totals to ￥0.00.
        mapDenomination = new HashMap<>();
    }

    @Override
    protected void initViewDate() {

        // Every page loads the same bundled image whatever its data string is, so the list passed
        // to upData only decides how many pages there are.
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

        // Integer division sets the height to two fifths of the screen width, e.g. width 1080
        // gives 216 * 2 = 432.
        mBinnerViewPagerUtil.setPagerHeight((DensityUtil.getScreenWidth(this) / 5) * 2);

        rbtnRechargeAmountg1.setOnClickListener(onAmountgClickListener);
        rbtnRechargeAmountg2.setOnClickListener(onAmountgClickListener);
        rbtnRechargeAmountg3.setOnClickListener(onAmountgClickListener);
        rbtnRechargeAmountg4.setOnClickListener(onAmountgClickListener);
        rbtnCustom.setOnClickListener(onCustomListener);


        // Without a logged-in user the account and balance rows are simply not added.
        if (mMainApplication.getLoginUser() != null){
            // Keeps the first three and last four digits of an 11-digit run, e.g. 12345678901
            // becomes 123****8901.
            llUserData.addView(ViewMapItemUtil.initMapItem(this, "充值账户", mMainApplication.getLoginUser().phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
            llUserData.addView(ViewMapItemUtil.initMapItem(this, "充值余额", "￥"+ String.format("%.2f", mMainApplication.getLoginUser().giftBalance)));
        }

        // Shows ￥0.00 because no denomination has been added yet.
        calculation();
    }

    View.OnClickListener onCustomListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            EditTextDialog.Builder builder = new EditTextDialog.Builder(GiftPurchaseActivity.this);
            builder.setEditHide("请输入自定义的金额");
            builder.setTitle("自定义金额");
            builder.setEditType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_PHONE);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String money = ((EditTextDialog) dialog).strEditText;
                    try {
                        // A null or non-numeric string throws here and ends up in the catch, which
                        // shows a toast and then falls through to dialog.cancel().
                        double mMoney = Double.parseDouble(money);
                        // Both bounds are inclusive, so 100 and 10000 are accepted; out-of-range
                        // input returns before dialog.cancel() is reached.
                        if (mMoney < 100 || mMoney > 10000) {
                            showToast("金额最小为100,最大为10000");
                            return;
                        }

                        // If this amount is already listed, addDenView only shows a toast and the
                        // map is left unchanged.
                        addDenView(mMoney);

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
                    dialog.cancel();
                }
            });

            builder.create().show();

        }
    };

    View.OnClickListener onAmountgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Stays 0 for any view id other than the four presets.
            double money = 0;
            if (view.getId() == R.id.rbtnRechargeAmountg1) {
                money = 500;
            } else if (view.getId() == R.id.rbtnRechargeAmountg2) {
                money = 1000;
            } else if (view.getId() == R.id.rbtnRechargeAmountg3) {
                money = 2000;
            } else if (view.getId() == R.id.rbtnRechargeAmountg4) {
                money = 5000;
            }

            // Tapping the same preset a second time hits the duplicate check in addDenView and
            // does not raise its count; counts change only through the row's own buttons.
            addDenView(money);

            calculation();


        }
    };

    public void addDenView(double money) {
        // Uses the same truncated key as the put and remove calls, so an amount is matched only
        // when all three compute identical keys.
        if (mapDenomination.get((int) (money * 100)) != null) {
            showToast("列表中已有此面额");
            return;
        }

        // The header is shown as soon as one row exists; the reduce handler hides it again once
        // the map is empty.
        rlSelectedText.setVisibility(View.VISIBLE);
        GiftDenomination mDenomination = new GiftDenomination();
        mDenomination.money = money;
        mDenomination.num = 1;
        mapDenomination.put((int) (money * 100), mDenomination);
        llSelected.addView(initDenView(mDenomination));

    }

    public View initDenView(final GiftDenomination mGiftDenomination) {
        // Inflated without a parent, so the layout params come from llSelected.addView.
        View mDenView = LayoutInflater.from(this).inflate(R.layout.item_activity_purchase, null);
        final ViewHolder holder = new ViewHolder();
        holder.v = mDenView;
        holder.tvAmount = (TextView) mDenView.findViewById(R.id.tvAmount);
        holder.tvNumber = (TextView) mDenView.findViewById(R.id.tvNumber);
        holder.tvYearOld = (TextView) mDenView.findViewById(R.id.tvYearOld);
        holder.ivAddr = (ImageButton) mDenView.findViewById(R.id.ivAddr);
        holder.ivReduce = (ImageButton) mDenView.findViewById(R.id.ivReduce);
        // The holder shares the map's GiftDenomination object, so num changes made here are what
        // calculation and onClick read.
        holder.mGiftDenomination = mGiftDenomination;

        holder.tvAmount.setText(String.format("￥%.2f", mGiftDenomination.money));
        holder.tvNumber.setText(mGiftDenomination.num + "张");
        holder.tvYearOld.setText(mGiftDenomination.num + "");
        // Both buttons carry the holder as their tag, so each listener reads the state of the row
        // it was clicked in.
        holder.ivAddr.setTag(holder);
        holder.ivReduce.setTag(holder);

        holder.ivAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder mHolder = (ViewHolder) v.getTag();
                // No upper limit is applied here; the 10000 cap is checked only in onClick.
                mHolder.mGiftDenomination.num++;
                mHolder.tvNumber.setText(mHolder.mGiftDenomination.num + "张");
                mHolder.tvYearOld.setText(mHolder.mGiftDenomination.num + "");
                calculation();
            }
        });

        holder.ivReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder mholder = (ViewHolder) v.getTag();

                mholder.mGiftDenomination.num--;
                // When the count drops to 0 the map entry and the row are removed together, e.g. a
                // row at 1 disappears on one tap.
                if (mholder.mGiftDenomination.num <= 0) {
                    mapDenomination.remove((int) (mholder.mGiftDenomination.money * 100));
                    llSelected.removeView(mholder.v);
                    if (mapDenomination.size() == 0) rlSelectedText.setVisibility(View.GONE);
                } else {
                    mholder.tvNumber.setText(mholder.mGiftDenomination.num + "张");
                    mholder.tvYearOld.setText(mholder.mGiftDenomination.num + "");
                }
                calculation();
            }
        });

        return mDenView;

    }

    /**
     * Sums money * num over the map and also returns the total, e.g. 500 × 2 + 1000 × 1 shows
     * ￥2000.00 and returns 2000.
     */
    public double calculation() {
        double totalMoney = 0;
        for (int mKey : mapDenomination.keySet()) {
            totalMoney += mapDenomination.get(mKey).money * mapDenomination.get(mKey).num;
        }

        tvTotalPrice.setText(String.format("￥%.2f", totalMoney));
        return totalMoney;
    }


    /**
     * Per-row references that let the button listeners update a row's labels and its
     * GiftDenomination.
     */
    class ViewHolder {
        View v;
        GiftDenomination mGiftDenomination;
        TextView tvAmount, tvNumber, tvYearOld;
        ImageButton ivAddr, ivReduce;
    }


    public void onClick(View view) {
        // Exactly 10000 is allowed and anything above it is blocked; an empty map totals 0 and
        // still goes on to the request.
        if (calculation() > 10000) {
            showToast("购买金额最大为10000");
            return;
        }

        // Each element becomes {"money":"500.00","num":2}; the list follows HashMap key order, not
        // the order of the rows on screen.
        List mList = new ArrayList();
        for (int i : mapDenomination.keySet()) {
            Map mMap = new HashMap();
            mMap.put("money", String.format("%.2f", mapDenomination.get(i).money));
            mMap.put("num", mapDenomination.get(i).num);
            mList.add(mMap);
        }
        netRechargeGiftBalance(new Gson().toJson(mList));
    }

    public void netRechargeGiftBalance(String json) {
        // Stored in the inherited field so that both callbacks can close it.
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");

        HttpManage.request(HttpManage.createApi().rechargeEntityGiftCard(mMainApplication.getToken(), json), this, true,
                new HttpManage.ResultListener<Map<String, RechargeUser>>() {
                    @Override
                    public void success(Map<String, RechargeUser> data) {
                        mLoadDialog.cancel();
                        // The response map is expected to hold the user under "user"; without it a
                        // retry toast is shown.
                        RechargeUser mUser = data.get("user");
                        if (mUser != null) {
                            // The total is recomputed from the current map at response time rather
                            // than taken from the submitted JSON.
                            GiftConfirmationActivity.startAction(GiftPurchaseActivity.this, calculation(), mUser.type, mUser.rechargeId);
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
