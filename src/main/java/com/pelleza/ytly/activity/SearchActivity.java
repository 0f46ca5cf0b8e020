/*
 * Paged search screen built on BaseListActivity and scoped by the "type" extra. The type picks the
 * search hint and is sent with every searchAll request. A search IME action stores the query,
 * resets page to 0 and calls netData, which asks for 10 results per page. Page 1 replaces listData
 * and later pages append to it. getView renders each SearchInfo and stores it as the row's tag,
 * and the shared click listener opens a detail activity chosen by the item's own type through
 * mapClass.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.SearchInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SearchActivity extends BaseListActivity {
    EditText etSearch;
    /**
     * Defaults to 0 when the extra is missing; 0 only has a hint entry, with no detail class.
     */
    int type;
    List<SearchInfo> listData;
    Map<Integer, String> mapHint;
    Map<Integer, Class> mapClass;
    /**
     * Set only when a search is submitted; later page requests reuse the last submitted query.
     */
    String strSearch;
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        type=intent.getIntExtra("type",0);
    }
    @Override
    protected void initView() {
        super.initView();
        etSearch=(EditText)findViewById(R.id.etSearch);
    }

    @Override
    protected void initDate() {
        super.initDate();
        // Maps an item's type to its detail screen; keys 1 to 5 only.
        mapClass=new HashMap<>();
        mapClass.put(1, ActivityDetailsActivity.class);
        mapClass.put(2, MatchDetailsActivity.class);
        mapClass.put(3, TicketDetailsActivity.class);
        mapClass.put(4, FoodDetailsActivity.class);
        mapClass.put(5, HomestayDetailsActivity.class);
        mapHint= new HashMap<>();
        mapHint.put(0,"搜索赛事/活动/景点/美食/民宿");
        mapHint.put(1,"搜索活动");
        mapHint.put(2,"搜索赛事");
        mapHint.put(3,"搜索景点");
        mapHint.put(4,"搜索美食");
        mapHint.put(5,"搜索民宿");
    }
    @Override
    protected void initViewDate() {
        setRefresh(true);
        setLoad(true);
        initEditText();
    }

    /**
     * 初始化搜索框
     */
    public void initEditText(){
        // For a type outside 0 to 5 the map returns null, which leaves the field with no hint.
        etSearch.setHint(mapHint.get(type));
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(etSearch.getText().length()==0){
                        showToast("请输入您想搜索的内容");
                        return true;
                    }
                    // Resetting to 0 makes netData show the loading view and request page 1, which
                    // replaces the current list.
                    page=0;
                    strSearch=etSearch.getText().toString();
                    netData();
                    return true;
                }
                return false;
            }
        });
    }

    public void onBackClick(View view){
        finish();
    }

    /**
     * 页面内容布局ID
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    public int getCount() {
        // listData stays null until the first successful response.
        if(listData==null){
            return 0;
        }
        return listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; only a null one is inflated.
        if(convertView==null){
            convertView= LayoutInflater.from(this).inflate(R.layout.item_fragment_activity_list,null);
        }
        int dp10= DensityUtil.dip2px(this,10);
        // The first row gets a 10dp top padding and later rows get none, so every row is separated
        // by a single 10dp gap.
        if(position==0) {
            convertView.setPadding(dp10, dp10, dp10, dp10);
        }else {
            convertView.setPadding(dp10, 0, dp10, dp10);
        }
        ImageView ivImage=(ImageView)convertView.findViewById(R.id.ivImage);
        TextView tvName=(TextView) convertView.findViewById(R.id.tvName);
        TextView tvAddress=(TextView)convertView.findViewById(R.id.tvAddress);
        TextView tvDate=(TextView)convertView.findViewById(R.id.tvDate);
        TextView tvPrice=(TextView)convertView.findViewById(R.id.tvPrice);
        SearchInfo item=listData.get(position);
        tvName.setText(item.title==null?"":item.title);
        tvAddress.setText(item.address==null?"":item.address);
        tvDate.setVisibility(View.GONE);
        tvPrice.setVisibility(View.GONE);
        LinearLayout llscore=(LinearLayout) convertView.findViewById(R.id.llscore);
        if (item!=null){
            // A null or non-numeric score makes the parse throw, the exception is swallowed, and
            // no stars are added for that row.
            try {
                ScoreViewUtil.addStar(llscore,5,Integer.parseInt(item.score));
            }catch (Exception e){}
        }
        if(ivImage!=null){
            GlideUtil.loadCorners(this, ivImage, item.coverPic,15, RoundedCornersTransformation.CornerType.ALL);
        }
        // The tag carries the item to the one listener that all rows share.
        convertView.setTag(item);
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchInfo data=(SearchInfo) v.getTag();
            // Items whose type has no entry in mapClass do nothing when clicked.
            if(mapClass.get(data.type)!=null) {
                Intent intent = new Intent(SearchActivity.this, mapClass.get(data.type));
                intent.putExtra("id", data.id);
                startActivity(intent);
            }
        }
    };



    @Override
    public void netData() {
        //第一次加载时的效果
        if(page==0){
            mErrorViewUtil.showLoadding();
        }
        // Incremented before the request, so a fresh search asks for page 1 with a page size of
        // 10.
        page++;
        HttpManage.request(HttpManage.createApi().searchAll(type,strSearch,page,10), this, false, new HttpManage.ResultListener<Map<String,List<SearchInfo>>>() {
            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                if(listData==null||listData.size()==0){
                    //显示空界面 + 具体信息
                    mErrorViewUtil.showError(msg);
                }
                // Rolls back the increment so the same page is requested again next time; for
                // example, a failed page 2 leaves page at 1.
                page--;
            }

            @Override
            public void success(Map<String,List<SearchInfo>> data) {
                TextView tvText = null;
                if(listData==null){
                    listData=new ArrayList<>();
                }
                //记录刷新完的文字位置
                if(page==1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    tvText = (TextView) RefreshView.findViewById(R.id.ivText);
                }else {
                    tvText = (TextView) LoadView.findViewById(R.id.ivText);
                }
                // A response without "searchList" adds nothing.
                if(data.get("searchList")!=null) listData.addAll(data.get("searchList"));
                //关闭空界面显示
                mErrorViewUtil.close();
                //重书布局
                Adapter.notifyDataSetChanged();

                //显示空界面 + 具体信息
                if(listData.size()==0){
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else {
                    //设置刷新完成
                    if (page!=1&&data.get("searchList")!=null&&data.get("searchList").size()!=0){
                        lvData.onCompleted();
                    }else {
                        String strText=page==1?"刷新成功":"没有更多数据";
                        lvData.onAnimCompleted();
                        tvText.setText(strText);
                    }
                }
            }
        });
    }
}
