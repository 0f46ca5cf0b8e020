/*
 * Shows one ticket listing and lets the user pick a price package, buy, bookmark, call, share or
 * open a map. The listing covers title, address, rating, packages, description HTML, banner and
 * first review. The activity first renders the Ticket passed in the intent. netData, run from
 * onStart each time the screen becomes visible, then replaces that object with the server's copy
 * and renders again through initTicketView. mSelectProject holds the chosen package and is shared
 * by initTicketView, the package dialog and the buy button. ticket.isCollection, with 0 meaning
 * bookmarked, drives the bookmark label, the checkbox and the toggle in netcollection.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.BaseDialogFragment;
import com.pelleza.ytly.dialog.ListDialog;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.dialog.ShareDialog;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.TicketProject;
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

/**
 * Description: 门票详情
 */

public class TicketDetailsActivity extends BaseActivity {

    TextView tvScenicName;
    TextView tvAddress;
    TextView tvTicketName;
    TextView tvTicketPrice;
    TextView tvCollectionText;
    TextView tvSend;


    View viewComment;
    View viewBinner;
    WebView wvDetails;
    RelativeLayout rlProject;
    CheckBox cbCollection;
    LinearLayout llAddress;
    LinearLayout llScore;
    View rlTitle;
    View viewStatusBar;
    NestedScrollView svData;
    View rlComment;

    BinnerViewPagerUtil mBinnerViewPagerUtil;

    Ticket ticket;

    String id;

    ListDialog mListDialog;

    TicketProject mSelectProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later, the window is set to draw content under a transparent status bar
        // before super.onCreate. viewStatusBar and rlTitle then stand in for the bar and are
        // coloured by the scroll listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvScenicName = (TextView) findViewById(R.id.tvScenicName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTicketName = (TextView) findViewById(R.id.tvTicketName);
        tvTicketPrice = (TextView) findViewById(R.id.tvTicketPrice);
        tvCollectionText = (TextView) findViewById(R.id.tvCollectionText);
        tvSend = (TextView) findViewById(R.id.tvSend);
        rlComment = findViewById(R.id.rlComment);
        viewComment = findViewById(R.id.viewComment);
        viewBinner = findViewById(R.id.viewBinner);
        wvDetails = (WebView) findViewById(R.id.wvDetails);
        rlProject = (RelativeLayout) findViewById(R.id.rlProject);
        cbCollection = (CheckBox) findViewById(R.id.cbCollection);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llScore = (LinearLayout) findViewById(R.id.llScore);
        rlTitle = findViewById(R.id.rlTitle);
        viewStatusBar = findViewById(R.id.viewStatusBar);
        svData = (NestedScrollView) findViewById(R.id.svData);
        initListener();
    }

    @Override
    protected void initDate() {
        mBinnerViewPagerUtil = new BinnerViewPagerUtil<String>(viewBinner) {
            @Override
            public void loadImage(String url, ImageView ivImage) {
                Glide.with(ivImage.getContext())
                        .load(url)
                        .into(ivImage);
                GlideUtil.load(ivImage, url);
            }
        };
        // Banner height is three fifths of the screen width, with the integer division done first:
        // a width of 1080 gives 216 * 3 = 648 px, and 1079 gives 215 * 3 = 645.
        mBinnerViewPagerUtil.setPagerHeight(DensityUtil.getScreenWidth(this) / 5 * 3);

        // Sets UTF-8 as the default encoding for the description HTML that LoadWebContentUtil
        // loads later.
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // ticket can stay null when the screen is started without it. initTicketView then draws
        // nothing until netData succeeds.
        if (intent != null) {
            id = intent.getStringExtra("id");
            ticket = (Ticket) intent.getSerializableExtra("ticket");
        }
    }

    @Override
    protected void initViewDate() {
        initTicketView();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from purchase or another screen reloads the detail
        // and redraws it.
        netData();
    }

    /**
     * Runs once for the intent copy and again after each successful netData, and each run
     * overwrites the labels, stars, description and banner. It relies on mBinnerViewPagerUtil,
     * which initDate creates.
     */
    public void initTicketView() {
        if (ticket == null) {
            return;
        }
        tvScenicName.setText(ticket.noteTitle == null ? "" : ticket.noteTitle);
        tvAddress.setText(ticket.destination == null ? "" : ticket.destination);
        // The address falls back to notePlace when destination is null or empty.
        if (ticket.destination == null || "".equals(ticket.destination)) {
            tvAddress.setText(ticket.notePlace == null ? "" : ticket.notePlace);
        }
        tvCollectionText.setText(ticket.isCollection == 0 ? "已收藏" : "收藏");
        cbCollection.setChecked(ticket.isCollection == 0);
        // The rating defaults to 5 stars. An evaluateStar of "4.5" truncates to 4, while null or
        // non-numeric text throws inside the try and keeps 5.
        int star = 5;
        try {
            star = (int) Double.parseDouble(ticket.evaluateStar);
        } catch (Exception e) {

        }
        ScoreViewUtil.addStar(llScore, 5, star);
        LoadWebContentUtil.loadContent(wvDetails, ticket.noteContent);
        // The first package is preselected. The picker is wired only when at least one package
        // exists, so with none the row does not respond and buying shows the choose-package toast.
        if (!(ticket.noteProject == null || ticket.noteProject.size() == 0)) {
            mSelectProject = ticket.noteProject.get(0);
            tvTicketName.setText("门票价格套餐:" + ticket.noteProject.get(0).projectName);
            tvTicketPrice.setText("(￥" + ticket.noteProject.get(0).projectMoney + ")");
            mSelectProject = ticket.noteProject.get(0);
            rlProject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTicketProject();
                }
            });
        }

        if (ticket.publisher != null) {
            // A null publisher name leaves just the label prefix.
            tvSend.setText(ticket.publisher.publisherName == null ? "发布者:" : "发布者:" + ticket.publisher.publisherName);
        }
        // Only the first review is shown, and rlComment is made visible only in the branch that
        // has reviews.
        if (ticket.evaluate == null || ticket.evaluate.size() == 0) {
            viewComment.setVisibility(View.GONE);
        } else {
            rlComment.setVisibility(View.VISIBLE);
            viewComment.setVisibility(View.VISIBLE);
            CommentInfo.initCommentView(viewComment, ticket.evaluate.get(0));
        }
        initPager();
    }

    public void initPager() {
        if (ticket == null) {
            return;
        }
        // Banner images are the noteBanner list when it is non-empty, else a one-item list holding
        // coverPic, else null is handed to upData.
        List<String> list = null;
        if (!(ticket.noteBanner == null || ticket.noteBanner.size() == 0)) {
            list = ticket.noteBanner;
        } else if (ticket.coverPic != null) {
            list = new ArrayList<>();
            list.add(ticket.coverPic);
        }
        mBinnerViewPagerUtil.upData(list);

    }

    public void initListener() {
        svData.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past 120 px of scroll the title bar and status bar take the title colour.
                // Otherwise they are fully transparent.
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

    /**
     * The ticket travels as a Serializable extra and is the object rendered first. The id is used
     * for the detail and comment requests.
     */
    public static void startAction(Context context, String id, Ticket ticket) {
        Intent intent = new Intent(context, TicketDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("ticket", ticket);
        context.startActivity(intent);
    }

    public void onClick(View view) {
        // When showLoginDialog returns true the click ends, so buying and bookmarking go on only
        // when it returns false.
        if (view.getId() == R.id.btnSign) {
            if (showLoginDialog()) {
                return;
            }
            Intent intent = new Intent(this, TicketPurchaseActivity.class);
            intent.putExtra("mTicket", ticket);
            // A package must be selected. When none is, the intent built above is dropped.
            if (mSelectProject == null) {
                showToast("请选择一个门票套餐");
                return;
            }
            intent.putExtra("mTicketProject", mSelectProject);
            startActivity(intent);
        } else if (view.getId() == R.id.llCollection) {
            if (showLoginDialog()) {
                return;
            }
            if (ticket == null) {
                return;
            }
            // Both states send the same collectionNote request. The success handler then flips the
            // local state according to the current isCollection.
            if (ticket.isCollection == 1) {
                netcollection(ticket.noteId);
            } else {
                netcollection(ticket.noteId);
            }
        } else if (view.getId() == R.id.rlComment) {
            CommentTitleListActivity.startAction(this, id, 3);
        } else if (view.getId() == R.id.ivBack) {
            finish();
        } else if (view.getId() == R.id.ivShare) {
            new ShareDialog.Builder(this).create().show();
        } else if (view.getId() == R.id.llPhone) {
            // The phone number is the confValue of the customerInfo entry in the application
            // config. Without the config or that entry, a toast is shown instead.
            if (mMainApplication.getConfig() == null || mMainApplication.getConfig().get("customerInfo") == null) {
                showToast("获取电话号码失败");
                return;
            }
            PhoneUtil.callPhone(this, mMainApplication.getConfig().get("customerInfo").confValue);
        } else if (view.getId() == R.id.llAddress) {
            // Coordinates are converted from GCJ-02 to WGS-84 for the geo: URI. Before the
            // detail has loaded, or without coordinates, the tap does nothing.
            if (ticket == null || ticket.GCJ02 == null) {
                return;
            }
            double[] doubles = GPSUtil.gcj02_To_Gps84(ticket.GCJ02.lat, ticket.GCJ02.lng);
            Uri gmmIntentUri = Uri.parse("geo:" + doubles[0] + "," + doubles[1] + "?q=" + ticket.notePlace);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // resolveActivity returns null when no app handles geo: URIs, and then a toast is
            // shown instead of starting the intent.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                showToast("手机中没有安装地图程,请安装地图程序");
            }
        }

    }


    /**
     * Builds a new ListDialog on every tap, listing ticket.noteProject by name. Choosing one
     * updates mSelectProject and the package labels in the same format initTicketView uses.
     */
    public void showTicketProject() {
        mListDialog = new ListDialog();
        mListDialog.setStringAdapter(new BaseDialogFragment.StringAdapter() {
            @Override
            public int getCount() {
                // A missing ticket or package list gives an empty list.
                if (ticket == null || ticket.noteProject == null) {
                    return 0;
                }
                return ticket.noteProject.size();
            }

            @Override
            public String getItemString(int position) {
                return ticket.noteProject.get(position).projectName;
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void onClick(int position) {
                mSelectProject = ticket.noteProject.get(position);
                TicketProject project = ticket.noteProject.get(position);
                tvTicketName.setText("门票价格套餐:" + project.projectName);
                tvTicketPrice.setText("(￥" + project.projectMoney + ")");
            }
        });
        mListDialog.show(getSupportFragmentManager(), "");
    }

    public void netData() {
        // Sends the token and the intent id. On success the whole ticket is replaced and redrawn,
        // including isCollection and collectionNum. Errors are ignored and the current view stays.
        HttpManage.request(HttpManage.createApi().noteDetail(mMainApplication.getToken(), id), this, false, new HttpManage.ResultListener<Ticket>() {
            @Override
            public void success(Ticket object) {
                ticket = object;
                initTicketView();
            }

            @Override
            public void error(int code, String error) {

            }
        });
    }

    /**
     * The loading dialog is cancelled on both success and error. The success handler reads ticket,
     * which the llCollection branch checks for null before calling.
     */
    public void netcollection(String id) {
        mLoadDialog = LoadDialog.showDialog(this, "正在请求");
        HttpManage.request(HttpManage.createApi().collectionNote(mMainApplication.getToken(), id), this, true, new HttpManage.ResultListener<FunctionType>() {
            @Override
            public void success(FunctionType object) {
                // Going from bookmarked (0) to not bookmarked decrements collectionNum and clamps
                // it at zero: a count of 0 becomes -1 and then 0 again.
                if (ticket.isCollection == 0) {
                    ticket.isCollection = 1;
                    showToast("取消收藏成功");
                    --ticket.collectionNum;
                    ticket.collectionNum = ticket.collectionNum < 0 ? 0 : ticket.collectionNum;
                } else {
                    ticket.isCollection = 0;
                    showToast("收藏成功");
                    ++ticket.collectionNum;
                }
                tvCollectionText.setText(ticket.isCollection == 0 ? "已收藏" : "收藏");
                mLoadDialog.cancel();
                cbCollection.setChecked(ticket.isCollection == 0 ? true : false);
            }

            @Override
            public void error(int code, String error) {
                mLoadDialog.cancel();
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_ticket_details;
    }
}
