/*
 * Shows the signed-in user's points income and expense records as a paged list with
 * pull-to-refresh and load-more, built on the base list activity. netData sends the user's token
 * and the next page number, ten records per page. Page 1 replaces the list, later pages append to
 * it, and a failed request rolls the page counter back. An empty result, or an error with nothing
 * loaded, goes to the error view instead of the list labels.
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
import com.pelleza.ytly.model.IntegralDetail;
import com.pelleza.ytly.net.HttpManage;

import java.util.ArrayList;
import java.util.List;

public class IntegralListActivity extends BaseTitleListActivity{
    boolean isBusiness;
    List<IntegralDetail> listData;
    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        // Defaults to true when the starting intent lacks the extra.
        isBusiness=intent.getBooleanExtra("isBusiness",true);
    }

    @Override
    protected void initViewDate() {
        this.setTitleTextColor(Color.WHITE);
        this.setTitleColor(getResources().getColor(R.color.title_color));
        this.setTitleDate("积分明细", R.mipmap.icon_back_white,0);
        this.setLoad(true);
        this.setRefresh(true);
        netData();
    }
    @Override
    public int getCount() {
        // No header row here, so the count equals the records; zero before the first response.
        return listData==null?0:listData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.item_my_mony, null);
        }
        TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
        TextView tvTime= (TextView) convertView.findViewById(R.id.tvTime);
        TextView tvUnit= (TextView) convertView.findViewById(R.id.tvUnit);
        TextView tvTradeType= (TextView) convertView.findViewById(R.id.tvTradeType);
        TextView tvMoney= (TextView) convertView.findViewById(R.id.tvMoney);
        IntegralDetail bean=listData.get(position);
        tvType.setText("收支类型");
        tvUnit.setText("积分");
        tvTime.setText(bean.time==null?"":bean.time);
        tvTradeType.setText(bean.getStringType()==null?"":bean.getStringType());
        // Positive scores get an explicit plus sign: 20 shows "+20", -5 shows "-5" and 0 shows
        // "0".
        tvMoney.setText((bean.score>0?"+":"")+bean.score);
        return convertView;
    }

    @Override
    public void netData() {
        // The full-screen loading view appears only on the very first load; later refreshes rely
        // on the list's own indicator.
        if(page==0&&listData==null)mErrorViewUtil.showLoadding();
        // ++page means page 0 requests page 1, ten records at a time.
        HttpManage.request(HttpManage.createApi().pointIncomeBreakdown(mMainApplication.getToken(),++page,10),this, false, new HttpManage.ResultListener<List<IntegralDetail>>() {
            @Override
            public void success(List<IntegralDetail> response) {
                if(listData==null)listData=new ArrayList<>();
                TextView ivText;
                if(page==1){
                    lvData.onAnimCompleted();
                    // A page-1 result is a refresh, so the old records are dropped before the new
                    // ones are added.
                    listData.removeAll(listData);
                    ivText= (TextView) RefreshView.findViewById(R.id.ivText);
                }else ivText= (TextView) LoadView.findViewById(R.id.ivText);
                if(response!=null)listData.addAll(response);
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                if(listData.size()==0){
                    // An empty result goes to the full error view rather than a toast, hiding the
                    // empty list.
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                }else if(page== 1||(response==null || response==null || response.size()==0)){
                    String msg= page== 1 ?"刷新成功" :"没有更多数据";
                    lvData.onAnimCompleted();
                    ivText.setText(msg);
                }else  lvData.onCompleted();
            }

            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                // With nothing loaded, the server message goes to the error view; otherwise the
                // refresh or load-more label reports the failure.
                if(listData==null||listData.size()==0) {
                    mErrorViewUtil.showError(msg);
                }else {
                    if (page == 1) {
                        TextView ivText= (TextView) RefreshView.findViewById(R.id.ivText);
                        ivText.setText("刷新失败");
                        lvData.onAnimCompleted();
                    } else {
                        TextView ivText= (TextView) LoadView.findViewById(R.id.ivText);
                        ivText.setText("加载失败");
                        lvData.onAnimCompleted();
                    }
                }
                // Rolls back the ++page from netData so a retry requests the same page.
                page--;
            }
        });
    }
}
