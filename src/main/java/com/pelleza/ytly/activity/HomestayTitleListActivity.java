/*
 * Shows a paged, pull-to-refresh list of homestays, with a search header at adapter position 0 and
 * one row per loaded homestay after it. The base list activity supplies the list view, adapter,
 * page counter and refresh/load views, and this class fills them through the adapter callbacks and
 * netData. Pressing search, picking a city and refreshing all funnel into netData. When page is 0
 * it requests page 1 and replaces the list; otherwise it appends the next page. Tapping a row
 * opens the details screen with that homestay attached.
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
import com.pelleza.ytly.model.Homestay;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomestayTitleListActivity extends BaseTitleListActivity{
    List<Homestay> listData;
    EditText etSearch;
    /**
     * Updated on every keystroke by the TextWatcher, so netData sends the current text even when a
     * refresh or load-more triggers it rather than the search key. Empty until the user types.
     */
    String strSearch="";
    /**
     * Taken from the application in initDate and replaced by the picker result in
     * onActivityResult; null or empty makes the header show the nationwide label.
     */
    String city;//当前城市
    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initDate() {
        super.initDate();
        this.setTitleDate("特色民宿",0,0);
        this.setLoad(true);
        this.setRefresh(true);
        city=mMainApplication.getCity();
    }

    @Override
    protected void initViewDate() {

        netData();

    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a recycled header view from being handed to initTickList, and a
        // recycled row from being handed to initSearchTick.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0) return 0;
        else return 1;
    }

    @Override
    public int getCount() {
        // One extra slot for the header row; before the first response listData is null and only
        // the header is shown.
        return listData==null?1:listData.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry their Homestay in the view tag instead, so nothing here depends on getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position==0) {
            convertView=initSearchTick(convertView);
        }else{
            // Shifts past the header: adapter position 1 maps to listData index 0.
            convertView=initTickList(convertView,position-1);
        }
        return convertView;
    }

    public View initSearchTick(View convertView){
        if(convertView==null) convertView=LayoutInflater.from(this).inflate(R.layout.item_activity_ticket_list_search,null);
        LinearLayout llAddress= (LinearLayout) convertView.findViewById(R.id.llAddress);
        TextView tvAddress= (TextView) convertView.findViewById(R.id.tvAddress);
        if(city!=null&&!"".equals(city))tvAddress.setText(city);
        else tvAddress.setText("全国");
        // The field is reassigned on each bind, so the layout listener focuses the header
        // currently on screen.
        etSearch= (EditText) convertView.findViewById(R.id.etSearch);
        etSearch.setHint("搜索民宿");
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    // Resetting to 0 makes netData's ++page request page 1, so success clears the
                    // old results instead of appending.
                    page=0;
                    // Kept in mLoadDialog so success and error can cancel it and null it.
                    mLoadDialog = LoadDialog.showDialog(HomestayTitleListActivity.this,"正在搜索",null);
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
                strSearch=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult checks for the picked city.
                SelectCityActivity.startAction(HomestayTitleListActivity.this,false,1);
            }
        });
        etSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                HomestayTitleListActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Treats the keyboard as open when it hides more than a third of the root height.
                // For example, a root height of 1920 with a visible bottom of 1100 gives 820,
                // which is over 640, so the search field takes focus.
                int screenHeight = HomestayTitleListActivity.this.getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                boolean visible = heightDifference > screenHeight / 3;
                if(visible){
                    if(etSearch!=null){
                        etSearch.setFocusable(true);
                        etSearch.requestFocus();
                    }
                }
            }
        });
        return convertView;
    }
    public View initTickList(View convertView,int position){
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_activity_homestay_list, null);
        }
        ImageView ivImage= (ImageView) convertView.findViewById(R.id.ivImage);
        TextView tvName= (TextView) convertView.findViewById(R.id.tvName);
        TextView tvAddress= (TextView) convertView.findViewById(R.id.tvAddress);
        TextView tvRemark= (TextView) convertView.findViewById(R.id.tvRemark);
        LinearLayout llScore= (LinearLayout) convertView.findViewById(R.id.llScore);
        // position here is already the data index, shifted in getView.
        Homestay bean=listData.get(position);
        tvAddress.setText(bean.address==null?"":bean.address);
        tvRemark.setText(bean.introduction==null?"":bean.introduction);
        tvName.setText(bean.name==null?"":bean.name);

        int evalStar=0;
        try {
            // Truncates the score, so "4.7" gives 4 of 5 stars. A null or non-numeric value
            // throws, which is ignored and leaves 0 stars.
            evalStar=(int)Double.parseDouble(bean.evalStar);
        }catch (Exception e){

        }
        ScoreViewUtil.addStar(llScore,5,evalStar);
        if(ivImage!=null) {
            // Icon is drawn with radius 15 on all four corners; the null check covers a layout
            // without the image.
            GlideUtil.loadCorners(this,ivImage,bean.iconUrl,15, RoundedCornersTransformation.CornerType.ALL);
        }
        // The click handler reads the bean from the tag, so a recycled view opens the homestay it
        // is bound to now, not the one it first showed.
        convertView.setTag(bean);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Homestay bean= (Homestay) v.getTag();
                Intent intent=new Intent(HomestayTitleListActivity.this,HomestayDetailsActivity.class);
                // Passes both the id and the whole bean to the details screen.
                intent.putExtra("id",bean.homestayId);
                intent.putExtra("homestay",bean);
                startActivity(intent);
            }
        });
        return convertView;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city picker's request code with a returned intent counts; a pick that returns
        // no data keeps the current city.
        if(requestCode==1&& data!=null){
            city=data.getStringExtra("SelectCity");
            // Redraws the header with the new city name right away, before the new results arrive.
            Adapter.notifyDataSetChanged();
            page=0;
            netData();
        }

    }
    @Override
    public void netData() {
        // The city sent is the one the header shows (the picked one, else the app's city).
        // ++page means page 0 requests page 1, ten items per page.
        HttpManage.request(HttpManage.createApi().homestayList(city,strSearch,++page,10),this, false, new HttpManage.ResultListener<Map<String, List<Homestay>>>() {
            @Override
            public void success(Map<String, List<Homestay>> response) {
                // Created lazily on the first success, so getCount stays at the header alone until
                // then.
                if(listData==null)listData=new ArrayList<>();
                TextView ivText;
                // Page 1 means a fresh load (first, refresh, search or new city). The list is
                // cleared and the refresh header's label is used; later pages use the load-more
                // footer's label.
                if(page==1){
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText= (TextView) RefreshView.findViewById(R.id.ivText);
                }else ivText= (TextView) LoadView.findViewById(R.id.ivText);

                // Results come under the "storeList" key; a missing key adds nothing.
                if(response.get("storeList")!=null)listData.addAll(response.get("storeList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // With no rows at all, a toast appears. Otherwise page 1, or a later page that
                // returned nothing, shows a label. For example, page 3 returning 0 items after 20
                // shown puts the no-more-data text on the footer.
                if(listData.size()==0){
                    showToast("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else if(page== 1||(response.get("storeList")==null || response.get("storeList").size()==0)){
                    String msg= page== 1 ?"刷新成功" :"没有更多数据";
                    lvData.onAnimCompleted();
                    ivText.setText(msg);
                }else  lvData.onCompleted();
                // Present only when a search started the dialog; cleared so a later refresh does
                // not cancel a stale one.
                if(mLoadDialog!=null)mLoadDialog.cancel();
                mLoadDialog=null;
            }

            @Override
            public void error(int code, String msg) {
                if(mLoadDialog!=null)mLoadDialog.cancel();
                mLoadDialog=null;
                lvData.onAnimCompleted();
                if(page==1){
                    TextView ivText= (TextView) RefreshView.findViewById(R.id.ivText);
                    ivText.setText("刷新失败");
                    lvData.onAnimCompleted();
                }else{
                    TextView ivText= (TextView) LoadView.findViewById(R.id.ivText);
                    ivText.setText("加载失败");
                    lvData.onAnimCompleted();
                }
                mLoadDialog=null;
                // Undoes netData's ++page so the next attempt asks for the same page: a failed
                // page 3 sets page back to 2, and the next load requests 3 again.
                page--;
            }
        });
    }
}
