/*
 * Shows one food store's details: a banner pager, name, address, rating stars, favourite state,
 * HTML description and the first review. The screen also has share, favourite, call and map
 * actions. initIntent reads the store id and an optional FoodStore passed in, initViewDate draws
 * that object at once, and onStart refetches storeDetail on each start and redraws from the
 * response. The favourite action uses one request for both adding and removing, and flips the
 * local isCollection flag and count only after the request succeeds.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.FoodStore;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GPSUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailsActivity extends BaseTitleActivity {
    BinnerViewPagerUtil mBinnerViewPagerUtil;
    View viewBinner;
    View rlComment;
    View viewComment;
    ImageView ivImage;
    TextView tvName;
    TextView tvScore;
    TextView tvAddress;
    TextView tvCollectionText;
    LinearLayout llScore;
    WebView wvDetails;
    CheckBox cbCollection;
    /**
     * The store id from the intent; it is used both to fetch details and to open the comment list.
     */
    String id;
    /**
     * First taken from the intent, then replaced wholesale by each storeDetail response. An
     * isCollection of 0 means the store is favourited; any other value shows it as not favourited.
     */
    FoodStore foodStore;

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        rlComment = findViewById(R.id.rlComment);
        viewComment = findViewById(R.id.viewComment);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvName = (TextView) findViewById(R.id.tvName);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvCollectionText = (TextView) findViewById(R.id.tvCollectionText);
        llScore = (LinearLayout) findViewById(R.id.llScore);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
        cbCollection = (CheckBox) findViewById(R.id.cbCollection);
    }

    @Override
    protected void initDate() {
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String data, ImageView mImageView) {
                Glide.with(mImageView.getContext()).load(data).into(mImageView);
                GlideUtil.load(mImageView,data);
            }
        };
        // The banner is three fifths of the screen width, using integer division: 1080 / 5 = 216,
        // and 216 * 3 = 648 pixels.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) / 5 * 3);

        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            id = intent.getStringExtra("id");
            foodStore = (FoodStore) intent.getSerializableExtra("foodStore");
        }
    }

    @Override
    protected void initViewDate() {
        setTitleDate("店铺详情", 0, R.mipmap.icon_share_gray);
        initFoodView();
    }

    @Override
    public void onRightClick(View view) {
        new ShareDialog.Builder(this).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the store, including its
        // favourite state and reviews.
        netData();
    }

    public void initFoodView() {
        // Nothing is drawn until a store exists, either passed in the intent or returned by
        // netData.
        if (foodStore == null) return;
        tvName.setText(foodStore.name == null ? "" : "【" + foodStore.name + "】");
        String address = foodStore.address;
        // place is the fallback when address is missing; if both are null, the address line is
        // left empty.
        if (address == null) {
            address = foodStore.place;
        }
        tvAddress.setText(address == null ? "" : address);
        tvCollectionText.setText(foodStore.isCollection == 0 ? "已收藏" : "收藏");
        cbCollection.setChecked(foodStore.isCollection == 0 ? true : false);
        LoadWebContentUtil.loadContent(wvDetails, foodStore.content);
        if (ivImage != null){
            GlideUtil.load(ivImage, foodStore.iconUrl);
        }
        int starNumber = 0;
        // evalStar is text, so anything that is not a whole number, such as "4.5" or null, leaves
        // zero stars. tvScore still shows the raw text.
        try {
            starNumber = Integer.parseInt(foodStore.evalStar);
        } catch (Exception e) {
        }
        ScoreViewUtil.addStar(llScore, 5, starNumber);
        tvScore.setText(foodStore.evalStar + "分");

        // Only the first review is shown; when there are none, the review block is hidden.
        if (foodStore.evaluate == null || foodStore.evaluate.size() == 0){
            viewComment.setVisibility(View.GONE);
        }else {
            rlComment.setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.VISIBLE);
            //设置评论
            CommentInfo.initCommentView(viewComment, foodStore.evaluate.get(0));
        }

        initPager();
    }

    public void initPager(){
        if (foodStore == null )return;
        // Stays null when there are neither banner images nor an icon, and that null is what
        // upData receives.
        List<String> listBinnerImage = null ;
        if (foodStore.storeBanner != null && foodStore.storeBanner.size() != 0){
            //如果图片有数据，绑定图片数据
            listBinnerImage = foodStore.storeBanner;
        }else if (foodStore.iconUrl != null){
            //没有轮播图时使用店铺图标
            listBinnerImage = new ArrayList<>();
            listBinnerImage.add(foodStore.iconUrl);
        }
        //绑定顶部图片数据
        mBinnerViewPagerUtil.upData(listBinnerImage);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.llCollection){
            // Stops here when showLoginDialog returns true, so the toggle runs only after that
            // check passes.
            if (showLoginDialog()) return ;
            if (foodStore == null) return ;
            if (foodStore.isCollection == 1) {
                // Adding and removing go through the same request; the success callback decides
                // which one happened from the current isCollection value.
                netcollection(foodStore.storeId);
            }else {
                netcollection(foodStore.storeId);
            }
        }else if (v.getId() == R.id.rlComment){
            CommentTitleListActivity.startAction(this,id, 4);
        }else if (v.getId() == R.id.llPhone){
            // The phone number comes from the config entry "customerInfo". Without a config or
            // that entry, a toast is shown instead of dialing.
            if (mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null){
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(FoodDetailsActivity.this,mMainApplication.getConfig().get("customerInfo").confValue);
        }else if (v.getId() == R.id.rlAddress){
            if (foodStore == null || foodStore.GCJ02 == null) return ;
            //GCJ02坐标转换为GPS84坐标
            double[] gpsPoint = GPSUtil.gcj02_To_Gps84(foodStore.GCJ02.lat,foodStore.GCJ02.lng);
            Uri uri = Uri.parse("geo:" + gpsPoint[0] + "," + gpsPoint[1] + "?q=" + foodStore.address);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app handles the geo: intent; in that
            // case a toast asks the user to install a map app.
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivity(intent);
            else
                showToast("手机中没有安装地图程,请安装地图程序");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_food_details;
    }

    public void netData() {
        HttpManage.request(HttpManage.createApi().storeDetail(mMainApplication.getToken(), id), this, false, new HttpManage.ResultListener<FoodStore>() {
            @Override
            public void success(FoodStore data) {
                foodStore = data;
                initFoodView();
            }

            @Override
            public void error(int code, String message) {
            }
        });
    }

    public void netcollection(String storeId) {
        // The dialog is kept in mLoadDialog so that both callbacks below can cancel it when the
        // request ends.
        mLoadDialog = LoadDialog.showDialog(this,"正在请求");
        //收藏接口,取消收藏也是使用这个接口
        HttpManage.request(HttpManage.createApi().collectionFoodStore(mMainApplication.getToken(), storeId), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType data) {
                // An isCollection of 0 before the call means the store was favourited, so success
                // means it was removed, and the count drops but is clamped at zero. Otherwise the
                // store becomes favourited and the count rises by one.
                if (foodStore.isCollection == 0){
                    foodStore.isCollection = 1;
                    showToast("取消收藏成功");
                    foodStore.collectionNum--;
                    foodStore.collectionNum = foodStore.collectionNum < 0?0:foodStore.collectionNum;
                }else {
                    foodStore.isCollection = 0;
                    showToast("收藏成功");
                    foodStore.collectionNum++;
                }
                tvCollectionText.setText(foodStore.isCollection == 0 ? "已收藏" : "收藏");
                mLoadDialog.cancel();
                // The checkbox and label are both driven from the flipped isCollection, so they
                // stay in step with each other.
                cbCollection.setChecked(foodStore.isCollection == 0 ? true : false);
            }

            @Override
            public void error(int code, String message) {
                mLoadDialog.cancel();
            }
        });
    }
}
