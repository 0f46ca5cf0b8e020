/*
 * Shows one points-mall item. The goods object passed in the launching Intent is drawn at once,
 * then the same item is fetched again by id and the screen is redrawn from the server copy.
 * initGoodsView is the single drawing path, used both at start and after every fetch. onClick
 * hands the current goods to GoodsExchangeActivity with request code 1, and any return with that
 * code fetches again so the stock and price shown stay current.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.GoodsInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailsActivity extends BaseTitleActivity{

    TextView tvGoodsName;
    TextView tvIntegral;
    TextView tvStock;
    View mPager;
    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;
    WebView wvDetails;
    View rlDetailsText;

    /**
     * goodsId drives every fetch, while mGoodsInfo holds whichever copy was drawn last, from the
     * Intent or from the server.
     */
    String goodsId;
    GoodsInfo mGoodsInfo;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_goods_details;
    }

    @Override
    protected void initView() {

        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));

        tvGoodsName = findViewById(R.id.tvGoodsName);
        tvIntegral = findViewById(R.id.tvIntegral);
        tvStock = findViewById(R.id.tvStock);
        mPager = findViewById(R.id.pager);
        wvDetails = findViewById(R.id.wvDetails);
        rlDetailsText = findViewById(R.id.rlDetailsText);

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Same extra keys that onClick writes for GoodsExchangeActivity; the serialized goods lets
        // the screen render before the network answers.
        goodsId = intent.getStringExtra("id");
        mGoodsInfo = (GoodsInfo) intent.getSerializableExtra("goods");
    }

    @Override
    protected void initDate() {

        setTitleDate("商品详情",R.mipmap.icon_back_white,0);

        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(mPager) {
            @Override
            public void loadImage(String data, ImageView imageView) {
                if (GoodsDetailsActivity.this != null) {
                    GlideUtil.load(imageView,data);
                }
            }
        };
        // Integer math gives a 16:9 pager: for a 1080 px wide screen, 1080/16 = 67, then 67*9 =
        // 603 px.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this)/16*9);
    }

    @Override
    protected void initViewDate() {


        // Draws the cached copy first, then replaces it with the server copy if the fetch
        // succeeds.
        initGoodsView();
        netGoods();
    }

    /**
     * Uses the views found in initView and the pager helper built in initDate, so it must run
     * after both.
     */
    public void initGoodsView(){
        // Null when no "goods" extra was passed; netGoods later fills it and calls this again.
        if (mGoodsInfo == null) {
            return;
        }
        tvGoodsName.setText(mGoodsInfo.goodName == null?"":mGoodsInfo.goodName);
        tvIntegral.setText("积分："+mGoodsInfo.goodPrice);
        tvStock.setText("库存："+mGoodsInfo.inventory);
        // Hides the web view and its text header together when there is no detail HTML.
        if (mGoodsInfo.goodContent == null || mGoodsInfo.goodContent.length() == 0) {
            wvDetails.setVisibility(View.GONE);
            rlDetailsText.setVisibility(View.GONE);
        } else {
            wvDetails.setVisibility(View.VISIBLE);
            rlDetailsText.setVisibility(View.VISIBLE);
            LoadWebContentUtil.loadContent(wvDetails,mGoodsInfo.goodContent);
        }
        // A URL list takes priority over the single goodUrl; if both are null the pager is left
        // with whatever it showed before.
        if (mGoodsInfo.goodUrlList == null) {
            if (mGoodsInfo.goodUrl != null) {
                List<String> data = new ArrayList<>();
                data.add(mGoodsInfo.goodUrl);
                mBinnerViewPagerUtil.upData(data);
            }
        } else {
            mBinnerViewPagerUtil.upData(mGoodsInfo.goodUrlList);
        }
    }

    public void onClick(View v) {
        if (mGoodsInfo == null) {
            return;
        }
        Intent intent = new Intent(this,GoodsExchangeActivity.class);
        intent.putExtra("id",mGoodsInfo.goodId);
        intent.putExtra("goods",mGoodsInfo);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored, so even a cancelled exchange screen triggers a refetch.
        if (requestCode == 1) {
            netGoods();
        }
    }

    public void netGoods(){
        HttpManage.request(HttpManage.createApi().integralGoodDetail(goodsId), this, true, new HttpManage.ResultListener<GoodsInfo>() {
            @Override
            public void success(GoodsInfo goodsInfo) {
                // On error nothing changes, so the previous copy stays on screen.
                mGoodsInfo = goodsInfo;
                initGoodsView();
            }

            @Override
            public void error(int resultID, String msg) {
            }
        });
    }
}
