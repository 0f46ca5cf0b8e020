/*
 * Shows the logged-in user's gift cards as a paged list with pull-to-refresh and load-more, and
 * shows the gift balance in a header. The list container, the page counter, the error/loading view
 * and the refresh and load views come from BaseTitleListActivity. initViewDate configures the list
 * and calls netData. netData increments page before each request. Its callback either replaces
 * listData (page 1) or appends to it, then notifies the shared Adapter. getCount and getView read
 * listData, so they show whatever the latest callback left there.
 */
package com.pelleza.ytly.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.MyCard;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCardListActivity extends BaseTitleListActivity{
    /** 记录所有的礼品卡数据 **/
    List<MyCard> listData;
    /**
     * Header label for the total gift balance, looked up after super.initView so the base layout
     * is already in place.
     */
    TextView tvAmount;
    @Override
    protected void initView() {
        super.initView();
        tvAmount=(TextView) findViewById(R.id.tvAmount);
    }

    @Override
    protected void initViewDate() {
        //设置标题颜色和文字
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("我的礼品卡", R.mipmap.icon_back_white,0);
        // Two decimals with a yuan sign: a giftBalance of 12.5 shows as "￥12.50".
        tvAmount.setText(String.format("￥%.2f", mMainApplication.getLoginUser().giftBalance));
        //设置内边距，不裁剪内边距区域
        int padding= DensityUtil.dip2px(this,10);
        // Top and bottom padding with clipToPadding off lets rows scroll through the padded area
        // instead of being cut at its edge.
        lvData.RefreshView.setPadding(0,padding,0,padding);
        lvData.RefreshView.setClipToPadding(false);
        //设置divider颜色为无色，同时将分割线设为10dp，相当于加了内边距
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(Color.TRANSPARENT));
        ((ListView)lvData.RefreshView).setDividerHeight(padding);
        //初始化操作
        setRefresh(true);
        setLoad(true);
        netData();
    }

    @Override
    public int getCount() {
        // listData stays null until the first successful response, so the list shows no rows
        // before then.
        if (listData==null){
            return 0;
        }
        return listData.size();
    }

    /**
     * 设置item的view显示
     * @param position 位置
     * @param convertView 缓存view
     * @param parent 父容器，ListView
     * @return 填充好数据的item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            // Rows are recycled: inflation happens only when the ListView has no view to reuse,
            // and every field is reset below.
            convertView= LayoutInflater.from(this).inflate(R.layout.item_activity_my_card,null);
        }
        //获取布局中组件
        TextView tvItemAmount=(TextView) convertView.findViewById(R.id.tvAmount);
        TextView tvCardNum=(TextView) convertView.findViewById(R.id.tvCardNum);
        ImageView ivCard=(ImageView) convertView.findViewById(R.id.ivCard);
        //设置适配字体大小
        tvItemAmount.setTextSize((float) (DensityUtil.getScreenWidth(this)*0.02));
        tvCardNum.setTextSize((float) (DensityUtil.getScreenWidth(this)*0.01));
        //获取相应位置的数据
        MyCard card=listData.get(position);
        //赋值
        tvItemAmount.setText(String.format("￥%.2f",card.money));
        tvCardNum.setText("礼品卡编号："+card.cardNo);
        // Only cardType 2 gets the bg_card_dzk background; any other value, including unknown
        // types, falls back to bg_card_stk.
        if (card.cardType==2){
            ivCard.setImageResource(R.mipmap.bg_card_dzk);
        }else{
            ivCard.setImageResource(R.mipmap.bg_card_stk);
        }
        return convertView;
    }

    /**
     * 加载界面所用的网络请求方法，过程为开始，成功，失败，会根据失败情况对页面请求页数修改，然后关闭组件
     */
    @Override
    public void netData() {
        //第一次加载且没有数据时显示加载布局
        if (page==0&&listData==null){
            // The full-screen loading view appears only before the very first page, not on later
            // refresh or load-more calls.
            mErrorViewUtil.showLoadding();
        }
        // page is pre-incremented, so the first call asks for page 1, and every request asks for
        // 10 cards.
        HttpManage.request(HttpManage.createApi().getUserGiftList(mMainApplication.getToken(), 0, ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<MyCard>>>() {
            @Override
            public void success(Map<String, List<MyCard>> map) {
                // The list is created lazily here so a failed first request leaves it null.
                if(listData==null)listData=new ArrayList<>();
                TextView tvText=null;
                //判断是请求第一次或加载更多还是刷新操作
                if (page==1) {
                    lvData.onAnimCompleted();
                    // removeAll with the list itself empties it, so a page-1 response replaces old
                    // rows instead of adding to them.
                    listData.removeAll(listData);
                    // The status text is taken from the refresh header for page 1 and from the
                    // load-more footer otherwise.
                    tvText=(TextView)RefreshView.findViewById(R.id.ivText);
                }else{
                    tvText=(TextView)LoadView.findViewById(R.id.ivText);
                }
                //添加数据
                if(map.get("cardList")!=null) listData.addAll(map.get("cardList"));
                //关闭加载布局
                mErrorViewUtil.close();
                //刷新列表
                Adapter.notifyDataSetChanged();
                //如果没有数据，则将加载布局修改为没数据显示，如果都没数据了就会刷新，就会有动画和提示
                if (listData.size()==0) {
                    // An empty list after merging shows the error view, prompting the user to pull
                    // down again.
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else if(page!=1&&map.get("cardList")!=null&&map.get("cardList").size()!=0){
                    lvData.onCompleted();
                }else{
                    // Reached for a page-1 result that has data, or for a later page with no
                    // cards. Example: page 3 returns an empty cardList, so the footer reads
                    // "没有更多数据".
                    String text="";
                    //刷新或没有更多数据
                    if(page==1) {
                        text="刷新成功";
                    }else {
                        text="没有更多数据";
                    }
                    lvData.onAnimCompleted();
                    tvText.setText(text);
                }
            }

            @Override
            public void error(int code, String msg) {
                // The refresh or load animation is ended on failure too, so the list is not left
                // stuck in a loading state.
                lvData.onAnimCompleted();
                //如果list是空的，显示错误页面
                if (listData==null||listData.size()==0){
                    mErrorViewUtil.showError(msg);
                }
                // Undoes the increment, so a failed request for page 3 leaves page at 2 and the
                // next load asks for page 3 again.
                --page;
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_my_card_list;
    }
}
