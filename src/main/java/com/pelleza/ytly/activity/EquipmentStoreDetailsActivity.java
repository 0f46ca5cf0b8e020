/*
 * Shows an equipment store's details: a banner pager, the name with its introduction, the address,
 * and HTML content in a WebView. A store object passed in the intent is shown at once by
 * initViewDate; netData then fetches the store by id and redraws the screen with the server copy.
 * initDate must run before initViewDate, because initPager uses the pager helper that initDate
 * creates. Tapping the address opens a map app at the store's converted coordinates, and the phone
 * row dials the customer number from the app config. The title's right button opens a share
 * dialog.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.EquipmentStoreInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GPSUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class EquipmentStoreDetailsActivity extends BaseTitleActivity {
    View viewBinner;
    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;
    TextView tvName;
    TextView tvAddress;
    WebView wvDetails;

    /**
     * Key for the detail request. A passed-in object, if any, only fills the screen until the
     * response arrives.
     */
    String id;
    EquipmentStoreInfo equipmentStoreInfo;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_equipment_store_details;
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        tvName = (TextView) findViewById(R.id.tvName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
    }

    @Override
    protected void initDate() {
        //设置顶部颜色
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate("门店详情", R.mipmap.icon_back_white, R.mipmap.icon_share_white);

        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String path, ImageView imageView) {
                Glide.with(imageView.getContext()).load(path).into(imageView);
                GlideUtil.load(imageView, path);
            }
        };
        //设置banner的高度 5:3
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) /5* 3);

        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        // NARROW_COLUMNS makes the WebView fit its text columns to the screen width.
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            id = intent.getStringExtra("id");
            equipmentStoreInfo = (EquipmentStoreInfo) intent.getSerializableExtra("equipmentStoreInfo");
        }
    }

    @Override
    protected void initViewDate() {
        initDetailsView();
        netData();
    }

    /**
     * 详情布局
     */
    public void initDetailsView() {
        if (equipmentStoreInfo == null) return;
        // The name is wrapped in 【】 and followed directly by the introduction; a missing part adds
        // "".
        String name = equipmentStoreInfo.name == null ? "" : "【" + equipmentStoreInfo.name + "】";
        name += equipmentStoreInfo.introduction == null ? "" : equipmentStoreInfo.introduction;
        tvName.setText(name);
        tvAddress.setText(equipmentStoreInfo.address == null ? "" : equipmentStoreInfo.address);
        LoadWebContentUtil.loadContent(wvDetails, equipmentStoreInfo.content);
        initPager();
    }

    /**
     * banner 布局
     */
    public void initPager() {
        if (equipmentStoreInfo == null) return;
        List<String> list = null;
        // With no banner images, the pager falls back to a one-item list holding the icon; if the
        // icon is also null, upData gets null.
        if (equipmentStoreInfo.bannerList == null || equipmentStoreInfo.bannerList.size() == 0) {
            if (equipmentStoreInfo.iconUrl != null) {
                list = new ArrayList<>();
                list.add(equipmentStoreInfo.iconUrl);
            }
        } else {
            list = equipmentStoreInfo.bannerList;
        }
        mBinnerViewPagerUtil.upData(list);
    }

    @Override
    public void onRightClick(View view) {
        ShareDialog.Builder builder = new ShareDialog.Builder(this);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to UMShareAPI so the Umeng share SDK receives results of activities
        // it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.tvAddress) {//定位
            if (equipmentStoreInfo == null || equipmentStoreInfo.GCJ02 == null) return;
            // The stored coordinates are GCJ-02. They are converted to WGS-84 because a geo: URI
            // takes standard GPS latitude and longitude.
            double[] gpsPoint = GPSUtil.gcj02_To_Gps84(equipmentStoreInfo.GCJ02.lat, equipmentStoreInfo.GCJ02.lng);
            // The q parameter carries the address text so the map app can search for or label the
            // place.
            Uri mapUri = Uri.parse("geo:" + gpsPoint[0] + "," + gpsPoint[1] + "?q=" + equipmentStoreInfo.address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            // Without this check, startActivity would throw ActivityNotFoundException when no app
            // can handle the map intent.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {//有可打开地图的应用时才跳转
                startActivity(mapIntent);
            } else {
                showToast("手机中没有安装地图程,请安装地图程序");
            }
        } else if (view.getId() == R.id.llPhone) {
            // The number comes from the "customerInfo" entry of the app config. If the config or
            // that entry is missing, a toast is shown instead of dialling.
            if (mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null) {
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this, mMainApplication.getConfig().get("customerInfo").confValue);
        }
    }

    /**
     * 请求数据
     */
    public void netData() {
        // On success, the response replaces equipmentStoreInfo and the views are rebuilt. Errors
        // are ignored, so any passed-in copy stays on screen.
        HttpManage.request(HttpManage.createApi().equipmentStoreDetail(id), this, false, new HttpManage.ResultListener<EquipmentStoreInfo>() {
            @Override
            public void success(EquipmentStoreInfo data) {
                equipmentStoreInfo = data;
                initDetailsView();
            }

            @Override
            public void error(int code, String msg) {
            }
        });
    }

}
