/*
 * Shows the paged comments of the item given by the intent's id and type, using the same 1 to 5
 * type mapping as the comment composer. Pages of 10 are fetched with pull-to-refresh and
 * load-more, and the page counter is shared with the base list activity. It is advanced before
 * each request and stepped back when a request fails. The comment button, and the empty-state
 * button, open CommentActivity for a result. A result of 1 resets the list and reloads it from the
 * first page.
 */
package com.pelleza.ytly.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;
import com.pelleza.ytly.view.ScoreViewUtil;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentTitleListActivity extends BaseTitleListActivity {
    List<CommentInfo> listData;
    String id;
    /**
     * Picks the list endpoint in netData and is forwarded to CommentActivity so the new comment
     * goes to the same kind of item. It defaults to 1.
     */
    int type=1;

    @Override
    protected int getLayoutID(){
        return R.layout.activity_comment_list;
    }
    @Override
    protected void initIntent(Intent intent){
        super.initIntent(intent);
        id= intent.getStringExtra("id");
        type = intent.getIntExtra("type",1);
    }
    @Override
    protected void initDate(){
        super.initDate();
        // In the empty state, the error view's button opens the composer. After a failed load,
        // netData replaces this listener with a retry that reloads from the first page.
        mErrorViewUtil.setErrorClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showLoginDialog returns true, the composer is not opened.
                if(showLoginDialog()){
                    return;
                }
                Intent intent =  new Intent(CommentTitleListActivity.this,CommentActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("type",type);
                startActivityForResult(intent,1);
            }
        });
    }
    @Override
    protected void initViewDate(){
        setRefresh(true);
        setLoad(true);
        setTitleDate("全部点评",0,0);
        // Padding with clipToPadding off lets the rows scroll through the 5dp top and bottom gap.
        // The dividers use the background colour and are 5dp high.
        lvData.RefreshView.setClipToPadding(false);
        lvData.RefreshView.setPadding(0, DensityUtil.dip2px(this,5), 0, DensityUtil.dip2px(this,5));
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView)lvData.RefreshView).setDividerHeight(DensityUtil.dip2px(this,5));
        netData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from CommentActivity means a comment was posted. Clearing listData and page
        // makes netData show the loading view and request page 1 again.
        if(requestCode==1&&resultCode==1){
            listData = null;
            page=0;
            netData();
        }
    }

    /**
     * Convenience launcher that fills the id and type extras this screen reads in initIntent.
     */
    public static void startAction(Context mContext, String id,int type) {
        Intent intent = new Intent(mContext, CommentTitleListActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        mContext.startActivity(intent);
    }

    public void onClick(View view){
        if(view.getId()==R.id.btnComment){
            if(showLoginDialog()){
                return;
            }
           Intent intent =  new Intent(CommentTitleListActivity.this,CommentActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("type",type);
           startActivityForResult(intent,1);
        }
    }
    @Override
    public int getCount(){
        if(listData==null){
            return 0;
        }
        return  listData.size();
    }
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Every image slot and both image rows are hidden first, because recycled views may still
        // show the previous comment's pictures.
        View view = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_comment_layout, null);
        }
        view = convertView;
        ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        LinearLayout llScore = (LinearLayout) view.findViewById(R.id.llScore);
        TextView tvComment = (TextView) view.findViewById(R.id.tvComment);

        CommentInfo itemData = listData.get(i);

        GlideUtil.loadCircular(this, ivHead, itemData.evalUserPic);
        tvUserName.setText(itemData.evalUserName == null ? "" : itemData.evalUserName);
        tvTime.setText(itemData.evalTime == null ? "" : itemData.evalTime);
        tvComment.setText(itemData.evalContent == null ? "" : itemData.evalContent);
        ScoreViewUtil.addStar(llScore, 5,itemData.evalStar);

        LinearLayout llImage1 = (LinearLayout) view.findViewById(R.id.llImage1);
        LinearLayout llImage2 = (LinearLayout) view.findViewById(R.id.llImage2);
        ImageView ivImage1 = (ImageView) view.findViewById(R.id.ivImage1);
        ImageView ivImage2 = (ImageView) view.findViewById(R.id.ivImage2);
        ImageView ivImage3 = (ImageView) view.findViewById(R.id.ivImage3);
        ImageView ivImage4 = (ImageView) view.findViewById(R.id.ivImage4);
        ImageView ivImage5 = (ImageView) view.findViewById(R.id.ivImage5);
        ImageView ivImage6 = (ImageView) view.findViewById(R.id.ivImage6);
        ivImage1.setVisibility(View.GONE);
        ivImage2.setVisibility(View.GONE);
        ivImage3.setVisibility(View.GONE);
        ivImage4.setVisibility(View.GONE);
        ivImage5.setVisibility(View.GONE);
        ivImage6.setVisibility(View.GONE);
        llImage1.setVisibility(View.GONE);
        llImage2.setVisibility(View.GONE);
        // Up to 3 pictures go in the first row. Exactly 4 are laid out 2 by 2 using slots 1, 2, 4
        // and 5. Five or six fill slots 1 to 3 and then 4 to 6. An empty list still shows the
        // first row but loads nothing into it.
        if (itemData.evalPic != null && itemData.evalPic.size() <= 3) {
            llImage1.setVisibility(View.VISIBLE);
            loadImage(itemData.evalPic,ivImage1,ivImage2,ivImage3);
        } else if(itemData.evalPic != null && itemData.evalPic.size()==4){
            llImage1.setVisibility(View.VISIBLE);
            llImage2.setVisibility(View.VISIBLE);
            loadImage(itemData.evalPic,ivImage1,ivImage2,ivImage4,ivImage5);
        }else if(itemData.evalPic != null){
            llImage1.setVisibility(View.VISIBLE);
            llImage2.setVisibility(View.VISIBLE);
            loadImage(itemData.evalPic,ivImage1,ivImage2,ivImage3,ivImage4,ivImage5,ivImage6);
        }
        return view;
    }
    /**
     * Pairs pictures with slots by index, so with 4 pictures the third one goes to the fourth slot
     * passed in.
     */
    public void loadImage(List<String> list,ImageView...ivImages){
        for(int i=0;i<list.size();i++){
            ivImages[i].setVisibility(View.VISIBLE);
            GlideUtil.load(ivImages[i],list.get(i));
        }
    }


    @Override
    public void netData(){
        // The full-screen loading view appears only on a first load or after a reset, not on
        // refresh or load-more.
        if(page==0&&listData==null){
            mErrorViewUtil.showLoadding();
        }
        String token =  mMainApplication.getToken();
        Flowable<ResultData<Map<String,List<CommentInfo>>>> flowable = null;
        switch (type){
            case 1:
                // ++page runs before the call, so a fresh list asks for page 1. Each later
                // load-more asks for the next page, 10 items per page.
                flowable= HttpManage.createApi().activityEvaluateList(token,id,++page,10);
                break;
            case 2:
                flowable= HttpManage.createApi().matchEvaluateList(token,id,++page,10);
                break;
            case 3:
                flowable= HttpManage.createApi().noteEvaluateList(token,id,++page,10);
                break;
            case 4:
                flowable= HttpManage.createApi().storeEvaluateList(token,id,++page,10);
                break;
            case 5:
                flowable= HttpManage.createApi().homestayEvaluateList(token,id,++page,10);
                break;
        }
        HttpManage.request(flowable, this, false, new HttpManage.ResultListener<Map<String,List<CommentInfo>>>() {
            @Override
            public void success(Map<String,List<CommentInfo>> itemData) {
                if(listData==null){
                    listData = new ArrayList<>();
                }
                TextView tvHint;
                // On page 1 the list is emptied (removeAll with itself) and the refresh header's
                // hint is used. Later pages keep the list and use the load-more footer's hint.
                if(page==1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    tvHint = (TextView)RefreshView.findViewById(R.id.ivText);
                }else{
                    tvHint = (TextView)LoadView.findViewById(R.id.ivText);
                }
                if(itemData.get("evalList")!=null) listData.addAll(itemData.get("evalList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // An empty total shows the empty state. A later page that returns items just
                // completes loading. Any other case shows a hint in the header or footer: the
                // refresh message on page 1 with data, or the no-more message when a later page
                // returns no items or none at all.
                if(listData.size()==0) {
                    mErrorViewUtil.showError("暂无评论，快来抢沙发", "抢沙发");
                    lvData.onCompleted();
                }else if(page!=1&&itemData.get("evalList")!=null&&itemData.get("evalList").size()!=0){
                    lvData.onCompleted();
                }else{
                    String str ;
                    if(page==1){
                        str = "刷新成功";
                    }else{
                        str = "没有更多数据";
                    }
                    lvData.onAnimCompleted();
                    tvHint.setText(str);
                }
            }
            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                // The error view replaces the list only when nothing has been loaded yet; its
                // retry resets page to 0 so netData asks for page 1.
                if(listData==null||listData.size()==0) {
                    mErrorViewUtil.showError(msg);
                    mErrorViewUtil.setErrorClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            page=0;
                            netData();
                        }
                    });
                }
                // Undoes the pre-increment so the next attempt requests the same page. For
                // example, if load-more of page 2 fails, page goes back to 1 and the next load
                // asks for 2 again.
                page--;
            }
        });
    }
}
