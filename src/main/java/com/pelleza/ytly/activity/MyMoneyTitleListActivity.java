/*
 * Full paged list of wallet income and expense records, with pull-to-refresh and load-more, built
 * on BaseTitleListActivity. It is opened from the wallet screen with an isBusiness extra that
 * picks the account flag sent to the server. netData pre-increments the shared page counter,
 * requests 10 records of all types, and replaces listData on page 1 or appends to it on later
 * pages. It then notifies the base Adapter, and getView reads listData row by row. On failure the
 * counter is decremented so that the same page is asked for again.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.BaseTitleListActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.IncomeAndExpenditure;
import com.pelleza.ytly.model.IncomeAndExpenditurePage;
import com.pelleza.ytly.net.HttpManage;

import java.util.ArrayList;
import java.util.List;

public class MyMoneyTitleListActivity extends BaseTitleListActivity {
    /** 记录所有的收支数据 **/
    List<IncomeAndExpenditure> listData;
    boolean isBusiness=false;
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Here a missing extra defaults to true, the opposite of MyMoneyActivity's default.
        isBusiness=intent.getBooleanExtra("isBusiness",true);
    }
    @Override
    protected void initViewDate() {
        //设置标题颜色和文字
        setTitleTextColor(Color.WHITE);
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleDate("收支明细", R.mipmap.icon_back_white,0);

        //初始化操作
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        // Null until the first successful response, which means zero rows.
        if (listData==null){
            return 0;
        }
        return listData.size();
    }

    /**
     * 设置item的view显示
     *
     * @param position    位置
     * @param convertView 缓存view
     * @param parent      父容器，ListView
     * @return 填充好数据的item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            // Recycled rows are refilled in full below, so no stale text carries over.
            convertView= LayoutInflater.from(this).inflate(R.layout.item_my_mony,null);
        }
        //获取布局中组件
        TextView itemType=(TextView)convertView.findViewById(R.id.tvType);
        TextView tvItemTime=(TextView)convertView.findViewById(R.id.tvTime);
        TextView tvTradeType=(TextView)convertView.findViewById(R.id.tvTradeType);
        TextView tvMoney=(TextView)convertView.findViewById(R.id.tvMoney);
        //获取相应位置的数据
        IncomeAndExpenditure record=listData.get(position);
        //赋值
        itemType.setText("收支类型");
        tvItemTime.setText(record.payTime==null?"":record.payTime);
        tvTradeType.setText(record.tradeType==null? "" :record.tradeType);
        tvMoney.setText(record.money==null?"0":record.money);
        // Type 1 is shown as "+", any other type as "-". For example, money "12.00" with type 1
        // shows "+12.00". A null money shows as a signed "0".
        String sign =record.type==1?"+":"-";
        tvMoney.setText(sign+(record.money==null?"0":record.money));
        return convertView;
    }


    @Override
    public void netData() {
        //第一次加载且没有数据时显示加载布局
        if (page==0&&listData==null){
            // The loading view is shown only before the first page ever loads.
            mErrorViewUtil.showLoadding();
        }
        // The type filter is fixed at 0 (all records), and each page holds 10. The first call
        // sends page 1.
        HttpManage.request(HttpManage.createApi().IncomeAndExpenditure(mMainApplication.getToken(),0,isBusiness?1:0,++page,10), this, false, new HttpManage.ResultListener<IncomeAndExpenditurePage>() {
            @Override
            public void success(IncomeAndExpenditurePage recordPage) {
                if(listData==null)listData=new ArrayList<>();
                TextView tvText=null;
                //判断是请求第一次或加载更多还是刷新操作
                if (page==1) {
                    lvData.onAnimCompleted();
                    // Empties the list so a page-1 result replaces the old rows rather than
                    // duplicating them.
                    listData.removeAll(listData);
                    tvText=(TextView)RefreshView.findViewById(R.id.ivText);
                }else{
                    tvText=(TextView)LoadView.findViewById(R.id.ivText);
                }
                //添加数据
                if(recordPage!=null&&recordPage.detailList!=null){
                    // A null page or a null detailList adds nothing but still goes through the
                    // empty and status checks below.
                    listData.addAll(recordPage.detailList);
                }

                //关闭加载布局
                mErrorViewUtil.close();
                //刷新列表
                Adapter.notifyDataSetChanged();
                //如果没有数据，则将加载布局修改为没数据显示，如果都没数据了就会刷新，就会有动画和提示
                if (listData.size()==0) {
                    // Shown whenever no rows exist after merging, whether this was a refresh or a
                    // later page.
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else if(page!=1&&recordPage!=null&&recordPage.detailList!=null&&recordPage.detailList.size()!=0){
                    lvData.onCompleted();
                }else{
                    // Covers page 1 with data ("刷新成功") and a later page that came back empty or
                    // null ("没有更多数据").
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
                // Ends the animation first. If rows already exist, the old rows stay visible and
                // only the header or footer text changes.
                lvData.onAnimCompleted();
                //如果list是空的，显示错误页面
                if (listData==null||listData.size()==0){
                    mErrorViewUtil.showError(msg);
                }else{
                    // Page 1 failing shows "刷新失败" in the refresh header; a later page failing
                    // shows "加载失败" in the footer.
                    if (page==1){
                        TextView textView=(TextView)RefreshView.findViewById(R.id.ivText);
                        textView.setText("刷新失败");
                        lvData.onAnimCompleted();
                    }else{
                        TextView textView=(TextView)LoadView.findViewById(R.id.ivText);
                        textView.setText("加载失败");
                        lvData.onAnimCompleted();
                    }
                }
                // Rolls the counter back. For example, if page 4 fails, page returns to 3 and the
                // next load-more asks for 4 again.
                --page;
            }
        });
    }
}
