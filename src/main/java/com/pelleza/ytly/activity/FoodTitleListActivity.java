/*
 * Shows a paged, pull-to-refresh list of food stores for the current city, with a search and city
 * header as row 0 of the list. The adapter methods shift every store row down by one so the header
 * stays first. netData fetches ten stores per page using the shared city, search text and page
 * counter. A search submit or a city picked in SelectCityActivity resets page to 0 before
 * fetching, so the next request asks for page 1 and replaces the list instead of appending.
 * Tapping a store row opens FoodDetailsActivity with that store.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.LoadDialog;
import com.pelleza.ytly.model.FoodStore;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FoodTitleListActivity extends BaseTitleListActivity {
    /**
     * Null until the first successful response; holds every loaded page in order, so adapter row i
     * shows index i-1 here.
     */
    List<FoodStore> listData;
    /**
     * City sent with each store request; read from the application at start and replaced by the
     * city picker result.
     */
    String city;

    EditText etSearch;
    /**
     * Updated on every keystroke, so any fetch, including pull-to-refresh, sends the box's current
     * text even if search was never pressed.
     */
    String strSearch = "";

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initDate() {
        super.initDate();
        city = mMainApplication.getCity();
    }

    @Override
    protected void initViewDate() {
        setTitleDate("美食店铺",0,0);
        setLoad(true);
        setRefresh(true);
        netData();
    }


    @Override
    public int getCount() {
        // The header row is always counted, so an empty or unloaded list still shows it; 3 stores
        // give a count of 4.
        if (listData == null)
            return 1;
        return listData.size()+1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row 1 shows listData index 0, row 2 index 1, and so on.
        if (i==0){
            return initSearchTick(view);
        }
        return initFoodList(view,i-1);
    }

    private View initFoodList(View view, int position){
        if (view == null)
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_food_list, null);
        ImageView ivImage = (ImageView)view.findViewById(R.id.ivImage);
        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        TextView tvAddress = (TextView)view.findViewById(R.id.tvAddress);
        TextView tvRemark = (TextView)view.findViewById(R.id.tvRemark);
        LinearLayout llScore = (LinearLayout)view.findViewById(R.id.llScore);

        FoodStore food = listData.get(position);

        tvAddress.setText(food.address==null?"":food.address);
        tvRemark.setText(food.introduction==null?"":food.introduction);
        tvName.setText(food.name==null?"":food.name);
        // evalStar arrives as a string and is truncated, so "4.7" draws 4 stars; a null or
        // non-numeric value falls back to 0 stars.
        int evalStar=0;
        try {
            evalStar = (int)Double.parseDouble(food.evalStar);
        }catch (Exception e){
            evalStar=0;
        }

        ScoreViewUtil.addStar(llScore,5,evalStar);

        if (ivImage!=null){
            GlideUtil.loadCorners(this,ivImage,food.iconUrl,15,RoundedCornersTransformation.CornerType.ALL);
        }
        // The listener reads the store from the tag rather than capturing it, and each bind
        // re-tags the view, so a recycled row opens the store it now shows.
        view.setTag(food);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoodStore foodStore = (FoodStore)view.getTag();
                Intent intent = new Intent(FoodTitleListActivity.this,FoodDetailsActivity.class);
                intent.putExtra("id",foodStore.storeId);
                intent.putExtra("foodStore",foodStore);
                startActivity(intent);
            }
        });
        return view;
    }

    public View initSearchTick(View view){
        if (view == null)
            view = LayoutInflater.from(this).inflate(R.layout.item_activity_ticket_list_search, null);

        LinearLayout llAddress =(LinearLayout) view.findViewById(R.id.llAddress);
        // Kept in a field so the keyboard listener below can move focus to it.
        etSearch = (EditText)view.findViewById(R.id.etSearch);
        etSearch.setHint("搜索美食");
        TextView tvAddress = (TextView)view.findViewById(R.id.tvAddress);
        if (city!=null && !"".equals(city)){
            tvAddress.setText(city);
        }else{
            tvAddress.setText("全国");
        }

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; page goes to 0 because
                // netData pre-increments it, so page 1 is requested and success clears the old
                // rows. The loading dialog is closed in either callback.
                if (actionId ==EditorInfo.IME_ACTION_SEARCH){
                    page = 0;
                    mLoadDialog = LoadDialog.showDialog(FoodTitleListActivity.this,"正在搜索",null);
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
                strSearch = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks to take the chosen city.
                SelectCityActivity.startAction(FoodTitleListActivity.this,false,1);
            }
        });

        //软键盘监听
        etSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被软键盘遮挡的高度)
                int rootInvisibleHeight = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于1/3屏幕高度，则键盘显示
                boolean isKeyboardShow = rootInvisibleHeight > getWindow().getDecorView().getRootView().getHeight()/3;
                // For example, a 1920-pixel root with the visible frame ending at 1100 leaves 820
                // hidden, which is above 640, so focus moves to the search box.
                if (isKeyboardShow && etSearch!=null){
                    etSearch.setFocusable(true);
                    etSearch.requestFocus();
                }
            }
        });

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result intent leaves city as it was. The header is refreshed
        // first so it shows the new city, then page is reset so the reload starts from page 1.
        if (requestCode == 1 && data != null) {
            city = data.getStringExtra("SelectCity");
            Adapter.notifyDataSetChanged();
            page = 0;
            netData();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void netData() {
        // page is incremented before the request, so it always holds the number of the page being
        // fetched, ten stores each.
        HttpManage.request(HttpManage.createApi().storeList(city,strSearch,++page,10), this
                , false,new HttpManage.ResultListener<Map<String, List<FoodStore>>>() {
                    @Override
                    public void success(Map<String, List<FoodStore>> result) {
                        if (listData == null)
                            listData = new ArrayList<>();
                        TextView tvText;
                        // Page 1 means a refresh or new search: old rows are dropped and the
                        // refresh header's text view is used; later pages report through the
                        // load-more footer.
                        if (page == 1) {
                            lvData.onAnimCompleted();
                            listData.removeAll(listData);
                            tvText = (TextView) RefreshView.findViewById(R.id.ivText);
                        } else {
                            tvText = (TextView) LoadView.findViewById(R.id.ivText);
                        }
                        // A response without a storeList entry adds nothing, but the list is still
                        // redrawn.
                        if (result.get("storeList") != null)
                            listData.addAll(result.get("storeList"));
                        mErrorViewUtil.close();
                        Adapter.notifyDataSetChanged();

                        //数据为空的话，显示提示
                        if (listData.size() == 0) {
                            showToast("没有获取到数据\n刷新一下吧");
                            lvData.onCompleted();
                        } else if (page == 1 || result.get("storeList") == null || result.get("storeList").size() == 0) {
                            String message = "";
                            //下拉刷新的提示
                            message = page == 1 ? "刷新成功" : "没有更多数据";
                            lvData.onAnimCompleted();
                            tvText.setText(message);
                        } else {
                            //完成（保证单次加载）
                            lvData.onCompleted();
                        }

                        // The dialog exists only for search-started requests, so it may be null
                        // here.
                        if (mLoadDialog != null) {
                            mLoadDialog.cancel();
                        }
                        mLoadDialog = null;
                    }

                    @Override
                    public void error(int error_code, String error_msg) {
                        if (mLoadDialog != null) {
                            mLoadDialog.cancel();
                        }
                        mLoadDialog = null;
                        lvData.onAnimCompleted();
                        // page decides which indicator shows the failure text: the refresh header
                        // for page 1, the footer otherwise.
                        if (page == 1) {
                            TextView tvText = (TextView) RefreshView.findViewById(R.id.ivText);
                            tvText.setText("刷新失败");
                            lvData.onAnimCompleted();
                        } else {
                            TextView tvText = (TextView) LoadView.findViewById(R.id.ivText);
                            tvText.setText("加载失败");
                            lvData.onAnimCompleted();
                        }
                        mLoadDialog = null;
                        // Undoes the pre-increment so a retry asks for the same page; a failed
                        // page 3 leaves page at 2 and the next load requests 3 again.
                        page--;
                    }
                });
    }
}
