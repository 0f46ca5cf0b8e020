/*
 * Lets the user pick a quantity and a delivery address and submit a points exchange for one item.
 * The goods arrives in the Intent under the same keys the detail screen writes and is drawn by
 * initGoodsView. The quantity lives only as the text of tvYearOld, which the plus and minus
 * handlers, the submit button and the success callback all read back. The total is always price
 * times that quantity. netAddress preselects an address; choosing another goes through the address
 * screen with request code 1. A successful exchange lowers the cached user's points and saves
 * them. A failed one reloads the item.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.GoodsInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GoodsExchangeActivity extends BaseTitleActivity {

    TextView tvFreight;
    TextView tvIntegral;
    TextView tvYearOld;
    TextView tvRule;
    TextView tvIntegralCount;
    ImageView ivImage;
    TextView tvContent;
    TextView tvName;
    TextView tvStock;

    View viewAddAddress;
    View viewAddress;

    String goodsId;
    GoodsInfo mGoodsInfo;
    /**
     * Null means no address chosen: initAddress then shows the add prompt and onClick refuses to
     * submit.
     */
    Address mAddress;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_goods_exchange;
    }

    @Override
    protected void initView() {

        rlContent.setBackgroundColor(Color.WHITE);

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        ivImage = findViewById(R.id.ivImage);
        tvName = findViewById(R.id.tvName);
        tvContent = findViewById(R.id.tvContent);
        tvFreight = findViewById(R.id.tvFreight);
        tvIntegral = findViewById(R.id.tvIntegral);
        tvYearOld = findViewById(R.id.tvYearOld);
        tvRule = findViewById(R.id.tvRule);
        tvIntegralCount = findViewById(R.id.tvIntegralCount);
        tvStock = findViewById(R.id.tvStock);
        viewAddAddress = findViewById(R.id.viewAddAddress);
        viewAddress = findViewById(R.id.viewAddress);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        goodsId = intent.getStringExtra("id");
        mGoodsInfo = (GoodsInfo) intent.getSerializableExtra("goods");
    }

    @Override
    protected void initDate() {

        setTitleDate("申请兑换",R.mipmap.icon_back_white,0);
    }

    @Override
    protected void initViewDate() {

        RoundedCornersTransformation cornersTransformation = new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.TOP);
        GlideUtil.load(ivImage,mGoodsInfo.goodUrl);

        initGoodsView();
        netAddress();
    }

    public void initGoodsView(){
        if (mGoodsInfo == null) {
            return;
        }
        tvName.setText(mGoodsInfo.goodName == null?"":mGoodsInfo.goodName);
        tvContent.setText(mGoodsInfo.commodityIntroduction == null?"":mGoodsInfo.commodityIntroduction);
        tvIntegral.setText(mGoodsInfo.goodPrice);
        tvRule.setText(mGoodsInfo.exchangeRules == null?"":mGoodsInfo.exchangeRules);
        // goodPrice is text and must hold a decimal integer, or parseInt throws
        // NumberFormatException.
        int price = Integer.parseInt(mGoodsInfo.goodPrice);
        // The starting quantity is whatever number the layout puts in tvYearOld.
        int count = Integer.parseInt(tvYearOld.getText().toString());
        tvStock.setText(""+mGoodsInfo.inventory);
        // Clamps the quantity to stock. With count 5, inventory 3 and price 200, the text becomes
        // 3 and the total reads 600. With inventory 0 the quantity becomes 0.
        if (count <= mGoodsInfo.inventory) {

        } else {
            tvYearOld.setText(""+(count = mGoodsInfo.inventory));
        }
        tvIntegralCount.setText((price*count)+"积分");
    }

    public void initAddress(){
        if (mAddress == null) {
            viewAddAddress.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
        } else {
            viewAddAddress.setVisibility(View.GONE);
            viewAddress.setVisibility(View.VISIBLE);

            // Looked up inside viewAddress so the ids resolve within that container.
            TextView tvName = viewAddress.findViewById(R.id.tv_name);
            TextView tvPhone = viewAddress.findViewById(R.id.tv_phone);
            TextView tvAdd = viewAddress.findViewById(R.id.tv_add);
            RelativeLayout rlOperation = viewAddress.findViewById(R.id.rlOperation);

            tvName.setText(mAddress.name == null?"":mAddress.name);
            tvPhone.setText(mAddress.phone == null?"":mAddress.phone);
            // Parts are joined with no separator, and any null part is simply dropped. For
            // example, a null district yields province+city+detail.
            String add = (mAddress.province == null?"":mAddress.province)+
                    (mAddress.city == null?"":mAddress.city)+
                    (mAddress.district == null?"":mAddress.district)+
                    (mAddress.detail == null?"":mAddress.detail);
            tvAdd.setText(add);

            rlOperation.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // Submitting requires an address; the quantity comes from the displayed text.
        if (v.getId() == R.id.btnPay) { //立即兑换
            if (mAddress == null) {
                showToast("请选择收货地址");
                return;
            }
            int count = Integer.parseInt(tvYearOld.getText().toString());
            // Sends goodsId from the Intent, not mGoodsInfo.goodId.
            net_exchange(goodsId,count,mAddress.addressId);
        } else if (v.getId() == R.id.viewAddAddress || v.getId() == R.id.viewAddress) {
            Intent intent = new Intent(this,AddressManageActivityTitle.class);
            intent.putExtra("isSelect",true);
            // The chosen address comes back in the "address" extra, handled in onActivityResult.
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted when data is present. If the extra is absent, mAddress
        // becomes null and the add prompt reappears.
        if (requestCode == 1 && data != null) {
            mAddress = (Address) data.getSerializableExtra("address");
            initAddress();
        }
    }

    public void onAddClick(View v) {
        int count = Integer.parseInt(tvYearOld.getText().toString()) ;
        // The plus button stops at stock: with inventory 3 and count 3 it shows a toast and leaves
        // the count unchanged.
        if (count >= mGoodsInfo.inventory) {
            showToast("商品库存不足");
            return;
        }
        count++;
        tvYearOld.setText(""+count);
        if (mGoodsInfo != null) {
            int price = Integer.parseInt(mGoodsInfo.goodPrice);
            tvIntegralCount.setText((price*count)+"积分");
        }
    }

    public void onReduceClick(View v) {
        int count = Integer.parseInt(tvYearOld.getText().toString()) ;
        count--;
        // The minus button never goes below 1: a count of 1 becomes 0 and is reset to 1.
        if (count < 1) {
            count = 1;
        }
        tvYearOld.setText(""+count);
        if (mGoodsInfo != null) {
            int price = Integer.parseInt(mGoodsInfo.goodPrice);
            tvIntegralCount.setText((price*count)+"积分");
        }
    }

    public void netAddress(){
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().authentication(1, 1,token), this, false, new HttpManage.ResultListener<Map<String, List<Address>>>() {
            @Override
            public void success(Map<String, List<Address>> datas) {
                // Only the first entry of "addressList" is examined. An empty or missing list
                // leaves mAddress and the views untouched. A first entry that is not default is
                // discarded, so the user must pick one.
                if (datas.get("addressList") != null && datas.get("addressList").size() >= 1) {
                    mAddress = datas.get("addressList").get(0);
                    if (mAddress == null || mAddress.isDefault == 0) {
                        //没有默认地址，或者默认地址不可展示。
                        mAddress = null;
                    } else {
                        initAddress();
                    }
                }
            }

            @Override
            public void error(int resultID, String msg) {
            }
        });
    }

    public void net_exchange(String commodityId,int num,String addressId){
        // The dialog is kept in mLoadDialog so both callbacks can cancel it.
        mLoadDialog = LoadDialog.showDialog(this,"正在请求",null);
        String token = mMainApplication.getToken();
        HttpManage.request(HttpManage.createApi().exchangeIntegralGood(token,commodityId,num,addressId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType result) {
                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                // Deducts locally using the current price and quantity. With price 200 and count
                // 3, the score drops by 600. The whole login user is then re-serialized with Gson
                // into shared preferences, so the cached copy shows the new balance.
                int price = Integer.parseInt(mGoodsInfo.goodPrice);
                int count = Integer.parseInt(tvYearOld.getText().toString());
                mMainApplication.getLoginUser().score -= (price*count);
                Gson gson = new Gson();
                String json = gson.toJson(mMainApplication.getLoginUser());
                SharedPreferencesUtil.saveData(GoodsExchangeActivity.this,"SharedPreferences_User","SharedPreferences_LoginUserJson",json);
                showToast("兑换成功，你可以在订单中心查看订单状态");
                // The detail screen checks only the request code, so this result code just marks
                // completion.
                GoodsExchangeActivity.this.setResult(1);
                GoodsExchangeActivity.this.finish();
                // Opens the mall list and then the order list, so the order list is started last.
                Intent intent = new Intent(GoodsExchangeActivity.this,IntegralMallActivityTitle.class);
                startActivity(intent);
                Intent intent2 = new Intent(GoodsExchangeActivity.this,GoodsOrderActivityTitle.class);
                startActivity(intent2);
            }

            @Override
            public void error(int resultID, String msg) {
                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                // Reloads the item after a failure so stock and price are refreshed; initGoodsView
                // then clamps the quantity again.
                netGoods();
            }
        });
    }

    public void netGoods(){
        HttpManage.request(HttpManage.createApi().integralGoodDetail(goodsId), this, true, new HttpManage.ResultListener<GoodsInfo>() {
            @Override
            public void success(GoodsInfo goodsInfo) {
                // The new copy replaces the old one, and initGoodsView lowers the quantity if the
                // new stock is smaller.
                mGoodsInfo = goodsInfo;
                initGoodsView();
            }

            @Override
            public void error(int resultID, String msg) {
            }
        });
    }
}
