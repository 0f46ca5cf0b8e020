/*
 * Shows the details of an ExpandInfo item: a banner pager, a title line built from the name and
 * introduction, and HTML content in a WebView. An item passed in the intent is shown first;
 * netData then fetches the item by id with the user token and redraws the screen with the "expand"
 * entry of the response. The sign-up button opens SignExpandActivity with the current expandInfo
 * after a login check. The phone row dials the customer number from the app config.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.ExpandInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拓展详情
 */

public class ExpandDetailsActivity extends BaseTitleActivity {
    View viewBinner;
    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;
    TextView tvName;
    WebView wvDetails;

    String id;
    /**
     * Starts as the object passed under "expandInfo" and is replaced by the "expand" entry of the
     * detail response.
     */
    ExpandInfo expandInfo;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_expand_details;
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        tvName = (TextView) findViewById(R.id.tvName);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
    }

    @Override
    protected void initDate() {
        setTitleDate("拓展详情", 0, R.mipmap.icon_share_gray);

        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String path, ImageView imageView) {
                Glide.with(imageView.getContext()).load(path).into(imageView);
                GlideUtil.load(imageView, path);

            }
        };
        //设置banner的高度 5:3
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) / 5 * 3);

        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            id = intent.getStringExtra("id");
            expandInfo = (ExpandInfo) intent.getSerializableExtra("expandInfo");
        }
    }

    @Override
    protected void initViewDate() {
        initDetailsView();
        netData();
    }

    @Override
    public void onRightClick(View view) {
        ShareDialog.Builder builder = new ShareDialog.Builder(this);
        builder.create().show();
    }

    /**
     * 详情布局
     */
    public void initDetailsView() {
        if (expandInfo == null) return;
        String name = expandInfo.name == null ? "" : "【" + expandInfo.name + "】";
        name += expandInfo.introduction == null ? "" : expandInfo.introduction;
        tvName.setText(name);
        LoadWebContentUtil.loadContent(wvDetails, expandInfo.content);
        initPager();
    }

    /**
     * banner 布局
     */
    public void initPager() {
        if (expandInfo == null) return;
        List<String> list = null;
        // With no banner images, the pager falls back to a one-item list holding the icon; if the
        // icon is also null, upData gets null.
        if (expandInfo.expandBanner == null || expandInfo.expandBanner.size() == 0) {
            if (expandInfo.iconUrl != null) {
                list = new ArrayList<>();
                list.add(expandInfo.iconUrl);
            }
        } else {
            list = expandInfo.expandBanner;
        }
        mBinnerViewPagerUtil.upData(list);
    }

    /**
     * 请求数据
     */
    public void netData() {
        HttpManage.request(HttpManage.createApi().expandDetail(mMainApplication.getToken(), id), this, false, new HttpManage.ResultListener<Map<String, ExpandInfo>>() {
            @Override
            public void success(Map<String, ExpandInfo> data) {
                // If the map has no "expand" key, expandInfo becomes null and initDetailsView
                // returns early, so the views keep their earlier content.
                expandInfo = data.get("expand");
                initDetailsView();
            }

            @Override
            public void error(int code, String msg) {
            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnSign) {//立刻报名
            // When showLoginDialog returns true, the sign-up screen is not opened.
            if (showLoginDialog()) return;
            Intent intent = new Intent(this, SignExpandActivity.class);
            // Passes whatever expandInfo holds at tap time, which is the refreshed copy once
            // netData has succeeded.
            intent.putExtra("mExpandInfo", expandInfo);
            startActivity(intent);

        } else if (view.getId() == R.id.llPhone) {
            // The number comes from the "customerInfo" config entry. A missing config or entry
            // shows a toast instead of dialling.
            if (mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null) {
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this, mMainApplication.getConfig().get("customerInfo").confValue);
        }

    }
}
