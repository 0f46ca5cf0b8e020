/*
 * Shows a points-mall screen as one list: row 0 is a card with the logged-in user's name, points
 * and membership background, row 1 is a search field, and every later row shows two goods side by
 * side. The inherited list machinery calls getCount, getItemViewType and getView here, and getView
 * routes each position to initUser, initSearch or initData. netData fetches goods ten per page
 * into listData. It clears the list when page comes back as 1 and appends otherwise, then redraws
 * the list. The search field's text is kept in strSearch, which every netData request sends as its
 * keyword.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.GoodsInfo;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 积分商城
 */
public class IntegralMallActivityTitle extends BaseTitleListActivity {
    /**
     * Keyword sent with every goods request; it is updated on each keystroke and reset to empty
     * after a search that finds nothing.
     */
    String strSearch = "";
    EditText etSearch;
    /**
     * Goods loaded so far, in server order; null until the first successful response, and the
     * goods rows are built from it in pairs.
     */
    List<GoodsInfo> listData;

    @Override
    protected void initView() {
        super.initView();
        rlContent.setBackgroundColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initViewDate() {
        setTitleDate("积分商城", R.mipmap.icon_back_white, 0);

        // Enables load-more and pull-to-refresh before the first goods request starts.
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws all rows when the screen comes back, so the user card rereads name and points
        // from the login user.
        Adapter.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Three view types: 0 for the user card, 1 for the search row and 2 for every goods row.
        // They match getItemViewType so a recycled view only goes back to the builder that
        // inflated it.
        return 3;
    }//类型个数

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 keep their own type; every position from 2 on maps to type 2.
        return position>1?2:position;
    }//类型

    @Override
    public int getCount() {
        // Two fixed rows plus one row per pair of goods, rounded up. With 5 goods: 5/2 = 2 and 5%2
        // = 1, so 2 + 1 + 2 = 5 rows. With no data yet only the two header rows exist, which keeps
        // initData from reading a null list.
        return listData==null?2:listData.size()/2+listData.size()%2+2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Goods rows are numbered from 0 by subtracting the two header rows, so list position 4
        // becomes goods row 2.
        if (position == 0)
            return initUser(convertView);
        else if (position==1)
            return initSearch(convertView);
        else
            return initData(convertView,position-2);
    }

    /**
     * 用户信息
     * @param view
     * @return
     */
    public View initUser(View view) {
        if (view == null)
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_integral_mall, null);

        TextView tvOrder = (TextView) view.findViewById(R.id.tvOrder);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvIntegral = (TextView) view.findViewById(R.id.tvIntegral);

        ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
        ImageView ivBg = (ImageView) view.findViewById(R.id.ivBg);

        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntegralMallActivityTitle.this,GoodsOrderActivityTitle.class);
                startActivity(intent);
            }
        });

        // Reads the login user on every bind, so a notifyDataSetChanged is enough to show updated
        // points.
        UserInfo userInfo = mMainApplication.getLoginUser();

        // Falls back to the phone number when there is no user name. An 11-digit number keeps its
        // first three and last four digits, with the middle four shown as ****. If both are null
        // the name view keeps whatever text it had.
        if (userInfo.userName == null){
            if (userInfo.phone != null)
                tvUserName.setText(userInfo.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
        }else{
            tvUserName.setText(userInfo.userName);
        }
        tvIntegral.setText("积分："+userInfo.score);

        GlideUtil.loadCircular(this,ivHead,userInfo.iconUrl);

        // Picks the card background by vipLevel: 2 and 3 get their own images, and every other
        // level, including 0 or unknown values, keeps this default.
        int resources = R.mipmap.img_jinka;
        switch (userInfo.vipLevel){
            case 2:
                resources = R.mipmap.img_bojin;
                break;
            case 3:
                resources = R.mipmap.img_zuanshi;
                break;
        }
        ivBg.setImageResource(resources);
        return view;
    }

    /**
     * 搜索
     * @param view
     * @return
     */
    public View initSearch(View view){
        if (view == null)
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_integral_mall_search, null);
        etSearch = (EditText) view.findViewById(R.id.etSearch);

        etSearch.setHint("搜索商品");
        etSearch.setOnEditorActionListener(  new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard's search key sets page to 0, so netData's increment makes
                // it 1, which its success handler treats as a refresh that replaces the list. The
                // loading dialog shown here is also what marks the request as a search there.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 0;
                    mLoadDialog = LoadDialog.showDialog(IntegralMallActivityTitle.this,"正在搜索",null);
                    netData();
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only stores the text; nothing is sent until the search key is pressed.
                strSearch = s.toString();
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        etSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isKeyboardUp;
                Rect r = new Rect();
                // Treats the keyboard as open when the visible frame ends more than a third of the
                // screen above the bottom. With a 1920 px root view and a visible bottom at 1000,
                // the difference 920 exceeds 640. Focus is then put on the search field.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                isKeyboardUp = heightDifference > screenHeight / 3;
                if (isKeyboardUp && etSearch != null) {
                    etSearch.setFocusable(true);
                    etSearch.requestFocus();
                }
            }
        });
        return view;
    }

    /**
     * 商品数据
     * @param view
     * @param position
     * @return
     */
    public View initData(View view, int position) {
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_integral_mall_goods, null);
            // Sizes the two images once, when the row is inflated, and recycled rows keep these
            // params. Each column is half of the screen minus three 10 dp gaps, and the image
            // height is three quarters of that width. On a 1080 px screen at 30 px per 10 dp:
            // (1080 - 90) / 2 = 495, then 495 / 4 * 3 = 123 * 3 = 369, since integer division runs
            // first.
            int padding = DensityUtil.dip2px(this, 10);
            int imageWidth = (DensityUtil.getScreenWidth(this) - padding*3) / 2;
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth / 4 * 3);
            ImageView ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
            ImageView ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
            ivImage1.setLayoutParams(imageParams);
            ivImage2.setLayoutParams(imageParams);
        }

        // Goods row n shows items 2n and 2n+1. The second exists only if the list holds at least
        // 2n+2 items, so with 5 goods, row 2 shows item 4 alone.
        GoodsInfo goodsInfo1 = listData.get(position * 2);
        GoodsInfo goodsInfo2 = null;
        if (listData.size() >= (position+1) * 2)
            goodsInfo2 = listData.get(position*2+1);

        ImageView ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        TextView tvName1 = (TextView) view.findViewById(R.id.tvName1);
        TextView tvNumber1 = (TextView) view.findViewById(R.id.tvNumber1);
        TextView tvIntegral1 = (TextView) view.findViewById(R.id.tvIntegral1);

        ImageView ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        TextView tvName2 = (TextView) view.findViewById(R.id.tvName2);
        TextView tvNumber2 = (TextView) view.findViewById(R.id.tvNumber2);
        TextView tvIntegral2 = (TextView) view.findViewById(R.id.tvIntegral2);

        View rlData1 = view.findViewById(R.id.rlData1);
        View rlData2 = view.findViewById(R.id.rlData2);

        // The clicked goods travels on the view's tag, which goodsClickListener reads back. The
        // tag is reset on every bind so recycled rows open the right item.
        rlData1.setOnClickListener(goodsClickListener);
        rlData1.setTag(goodsInfo1);

        RoundedCornersTransformation transformation  = new RoundedCornersTransformation(5,
                0, RoundedCornersTransformation.CornerType.TOP);

        tvName1.setText(goodsInfo1.goodName);
        tvNumber1.setText("已兑换:" + goodsInfo1.goodNum + "份");
        tvIntegral1.setText("价值：" + goodsInfo1.goodPrice + "积分");
        Glide.with(ivImage1.getContext()).load(goodsInfo1.goodUrl).apply(RequestOptions.bitmapTransform(transformation)).into(ivImage1);
        GlideUtil.load(ivImage1,goodsInfo1.goodUrl);

        if (goodsInfo2 != null) {
            rlData2.setVisibility(View.VISIBLE);
            tvName2.setText(goodsInfo2.goodName);
            tvNumber2.setText("已兑换:" + goodsInfo2.goodNum + "份");
            tvIntegral2.setText("价值：" + goodsInfo2.goodPrice + "积分");
            GlideUtil.load(ivImage2,goodsInfo2.goodUrl);

            rlData2.setOnClickListener(goodsClickListener);
            rlData2.setTag(goodsInfo2);
        } else {
            // Hides the right cell on the last row of an odd-length list; it is made visible again
            // when a recycled row gets a second item.
            rlData2.setVisibility(View.GONE);
        }
        return view;
    }

    View.OnClickListener goodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on initData having set a GoodsInfo tag on the clicked cell; the details
            // screen gets both the id and the whole object.
            GoodsInfo goodsInfo = (GoodsInfo) v.getTag();
            Intent intent = new Intent(IntegralMallActivityTitle.this,GoodsDetailsActivity.class);
            intent.putExtra("id",goodsInfo.goodId);
            intent.putExtra("goods",goodsInfo);
            startActivity(intent);
        }
    };

    @Override
    public void netData() {
        // Moves to the next page before the request. Page 1 means a first load or refresh, and any
        // higher page means an append. Ten goods are asked for per page.
        page++;
        HttpManage.request(HttpManage.createApi().integralGoodList(strSearch, page, 10, mMainApplication.getToken()), this, false, new HttpManage.ResultListener<Map<String, List<GoodsInfo>>>() {
            @Override
            public void success(Map<String, List<GoodsInfo>> result) {
                // Created lazily so getCount keeps reporting only the header rows until data
                // arrives.
                if (listData == null)
                    listData = new ArrayList<>();
                if (page == 1) {//刷新
                    TextView textView = (TextView) RefreshView.findViewById(R.id.ivText);
                    textView.setText("刷新成功");
                    lvData.onAnimCompleted();

                    // A non-null dialog means this refresh came from the search key. If that
                    // search finds nothing, the old goods stay on screen, a message names the
                    // keyword, and the keyword is cleared so later pages and refreshes fetch
                    // unfiltered goods. Any other first page replaces the whole list.
                    if (mLoadDialog != null && (result.get("goodList") == null || result.get("goodList").size() == 0)){
                        showToast("很抱歉，没有搜索到" + strSearch + "相关的商品");
                        strSearch = "";
                    }else
                        listData.removeAll(listData);
                } else {//加载
                    TextView LoadTxt = (TextView) LoadView.findViewById(R.id.ivText);
                    // An empty page ends loading with a no-more-data message; a page with goods
                    // finishes the load normally.
                    if (result.get("goodList") == null || result.get("goodList").size() == 0) {
                        lvData.onAnimCompleted();
                        LoadTxt.setText("没有更多数据");
                    } else {
                        lvData.onCompleted();
                    }
                }
                // Adds the page after the clear above, so a refresh ends with only the new page's
                // goods.
                if (result.get("goodList") != null)
                    listData.addAll(result.get("goodList"));
                Adapter.notifyDataSetChanged();
                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }
                // Cleared so the next plain refresh is not mistaken for a search.
                mLoadDialog = null;
            }

            @Override
            public void error(int code, String message) {
                if (mLoadDialog != null) {
                    mLoadDialog.cancel();
                }

                // The label depends on which kind of request failed, judged by the page it asked
                // for.
                if (page == 1) {//刷新
                    TextView textView = (TextView) RefreshView.findViewById(R.id.ivText);
                    textView.setText("刷新失败");
                    lvData.onAnimCompleted();
                } else {//加载
                    TextView LoadTxt = (TextView) LoadView.findViewById(R.id.ivText);
                    LoadTxt.setText("加载失败");
                    lvData.onAnimCompleted();
                }
                mLoadDialog = null;
                // Undoes the increment, so the next load asks for the failed page again.
                page--;
            }
        });
    }
}
