/*
 * Shows one homestay's details: banner images, title, address, HTML description, first review and
 * a collection toggle. It first renders any Homestay passed in the intent. Then on every onStart
 * it requests the record by id and re-renders from the reply through initDetailsView and
 * initPager. The status bar is made transparent so the banner draws behind it, and a scroll
 * listener colors the title bar once the page scrolls past 120 px. onClick handles collecting,
 * reviews, phone, map, back and share, and netcollection flips the shared homestay's collection
 * state after the server accepts.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.Homestay;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GPSUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.util.LoadWebContentUtil;
import com.pelleza.ytly.util.PhoneUtil;
import com.pelleza.ytly.view.BinnerViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店民宿详情
 */
public class HomestayDetailsActivity extends BaseActivity {
    BinnerViewPagerUtil<String> mBinnerViewPagerUtil;
    TextView tvTitle;
    TextView tvAddress;
    CheckBox cbCollection;

    View viewBinner;

    WebView wvDetails;
    View rlTitle;
    View rlComment;
    View viewComment;
    View viewStatusBar;
    TextView tvCollectionText;

    NestedScrollView svData;

    /**
     * Record id read from the intent; used for the detail request and passed to the review list.
     */
    String id;
    /**
     * Starts as the intent's copy and is replaced by each detail response; every view update and
     * click handler reads it.
     */
    Homestay homestay;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_homestay_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor needs API 21, so older devices keep their default status bar; the
        // flags are applied before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Layout-fullscreen lets content start under the status bar; viewStatusBar sits in
            // that space and is colored on scroll.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        viewBinner = findViewById(R.id.viewBinner);
        rlComment = findViewById(R.id.rlComment);
        viewComment = findViewById(R.id.viewComment);
        tvCollectionText = (TextView) findViewById(R.id.tvCollectionText);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
        cbCollection = (CheckBox) findViewById(R.id.cbCollection);
        rlTitle = findViewById(R.id.rlTitle);
        viewStatusBar = findViewById(R.id.viewStatusBar);
        svData = (android.support.v4.widget.NestedScrollView) findViewById(R.id.svData);
        initListener();
    }

    public void initListener() {
        svData.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 120 px of scroll the status bar space and title bar take the title color;
                // at 120 or less both are transparent over the banner, e.g. scrollY 121 colors
                // them and 120 clears them.
                if (scrollY > 120) {
                    viewStatusBar.setBackgroundColor(getResources().getColor(R.color.title_color));
                    rlTitle.setBackgroundColor(getResources().getColor(R.color.title_color));
                } else {
                    viewStatusBar.setBackgroundColor(Color.TRANSPARENT);
                    rlTitle.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    @Override
    protected void initDate() {
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String data, ImageView iv) {
                Glide.with(iv.getContext()).load(data).into(iv);
                GlideUtil.load(iv, data);
            }
        };
        // Banner height is three fifths of screen width, with integer division first, e.g. 1080 px
        // wide gives 216 × 3 = 648 px.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) / 5 * 3);
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent != null) {
            id = intent.getStringExtra("id");
            // A Homestay passed here is drawn at once by initViewDate, before the network reply
            // arrives.
            homestay = (Homestay) intent.getSerializableExtra("homestay");
        }
    }

    @Override
    protected void initViewDate() {
        initDetailsView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including on return from another screen, so details and collection
        // state are fetched again every time.
        netData();
    }

    public void initDetailsView() {
        if (homestay == null) return;
        // The title reads "【name】introduction", dropping either part that is null.
        String title = homestay.name == null ? "" : "【" + homestay.name + "】";
        title += homestay.introduction == null ? "" : homestay.introduction;
        tvTitle.setText(title);
        // address falls back to place when null; if both are null the text is empty.
        String address = homestay.address == null ? homestay.place : homestay.address;
        tvAddress.setText(address == null ? "" : address);
        // isCollection 0 means collected; any other value shows the uncollected text and an
        // unchecked box.
        tvCollectionText.setText((homestay.isCollection == 0 ? "已收藏" : "收藏"));
        cbCollection.setChecked(homestay.isCollection == 0);//是否收藏
        LoadWebContentUtil.loadContent(wvDetails, homestay.content);
        // Only the first review is shown; with none, viewComment is hidden but rlComment keeps the
        // visibility the layout gave it.
        if (homestay.evaluate == null || homestay.evaluate.size() == 0) {
            viewComment.setVisibility(View.GONE);
        } else {
            rlComment.setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.VISIBLE);
            CommentInfo.initCommentView(viewComment, homestay.evaluate.get(0));
        }
        initPager();
    }

    public void initPager() {
        if (homestay == null) return;
        List<String> listPager = null;
        // The banner prefers storeBanner; with a null or empty list it falls back to the single
        // iconUrl, and with neither, null is handed to upData.
        if (homestay.storeBanner != null && homestay.storeBanner.size() != 0) {
            listPager = homestay.storeBanner;
        } else if (homestay.iconUrl != null) {
            listPager = new ArrayList<>();
            listPager.add(homestay.iconUrl);
        }
        mBinnerViewPagerUtil.upData(listPager);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.llCollection) {
            // A true result from showLoginDialog ends the click before any request.
            if (showLoginDialog()) {
                return;
            }
            if (homestay == null) {
                return;
            }
            // Both branches send the same request; netcollection's success handler decides the
            // direction of the change from the current isCollection.
            if (homestay.isCollection == 1) {
                netcollection(homestay.homestayId);
            } else {//取消收藏
                netcollection(homestay.homestayId);
            }

        } else if (view.getId() == R.id.rlComment) {
            CommentTitleListActivity.startAction(this, id, 5);
        } else if (view.getId() == R.id.llPhone) {
            // The number comes from the "customerInfo" config entry; a missing config or entry
            // only shows a toast.
            if (mMainApplication.getConfig() == null ||
                    mMainApplication.getConfig().get("customerInfo") == null) {
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this, mMainApplication.getConfig().get("customerInfo").confValue);

        } else if (view.getId() == R.id.tvAddress) {
            if (homestay == null || homestay.GCJ02 == null) {
                return;
            }
            // The stored GCJ02 lat/lng go through GPSUtil.gcj02_To_Gps84, and index 0 and 1 of the
            // result fill the latitude and longitude of a geo: URI with the address as the query.
            double[] lat_lon = GPSUtil.gcj02_To_Gps84(homestay.GCJ02.lat, homestay.GCJ02.lng);
            Uri mUri = Uri.parse("geo:" + lat_lon[0] + "," + lat_lon[1] + "?q=" + homestay.address);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            // Checking for a handler first means a toast is shown instead of startActivity failing
            // when no app can open the URI.
            if (mIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mIntent);
            } else {
                showToast("手机中没有安装地图程,请安装地图程序");
            }
        } else if (view.getId() == R.id.ivBack) {
            finish();
        } else if (view.getId() == R.id.ivShare) {
            new ShareDialog.Builder(this).create().show();
        }
    }

    public void netData() {
        HttpManage.request(HttpManage.createApi().homestayDetail(mMainApplication.getToken(), id), this, false, new HttpManage.ResultListener<Homestay>() {
            @Override
            public void success(Homestay obj) {
                homestay = obj;
                initDetailsView();
            }

            // Errors are ignored, so whatever was last drawn stays on screen.
            @Override
            public void error(int code, String error) {

            }
        });
    }


    /**
     * 收藏
     */
    public void netcollection(String id) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        HttpManage.request(HttpManage.createApi().collectionHomestay(mMainApplication.getToken(), id), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType obj) {
                // Success from 0 uncollects and decrements the count, clamped at 0, so
                // collectionNum 0 stays 0; from any other value it collects and increments.
                if (homestay.isCollection == 0) {
                    homestay.isCollection = 1;
                    showToast("取消收藏成功");
                    homestay.collectionNum--;
                    homestay.collectionNum = homestay.collectionNum < 0 ? 0 : homestay.collectionNum;
                } else {
                    homestay.isCollection = 0;
                    showToast("收藏成功");
                    homestay.collectionNum++;
                }
                // Text and checkbox are set from the flipped state; the loading dialog closes in
                // both callbacks.
                tvCollectionText.setText((homestay.isCollection == 0 ? "已收藏" : "收藏"));
                mLoadDialog.cancel();
                cbCollection.setChecked(homestay.isCollection == 0);//是否收藏
            }

            @Override
            public void error(int code, String error) {
                mLoadDialog.cancel();
            }
        });
    }
}
