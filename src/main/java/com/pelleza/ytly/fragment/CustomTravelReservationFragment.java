/*
 * Lists the user's custom travel reservations as a paged, pull-to-refresh list. initViewDate
 * styles the list and starts netData. netData requests pages of 10 from tourismList, merges the
 * "tourisms" entries into listData and drives the refresh header or load-more footer. getCount and
 * getView then render each order into a reused booking row layout.
 */
package com.pelleza.ytly.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.CustomTravelOrder;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomTravelReservationFragment extends BaseListFragment {
    /**
     * Null until the first successful response; getCount treats that as an empty list.
     */
    List<CustomTravelOrder> listData;
    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    public void initViewDate(View view) {
        // Using 5dp for both padding and divider height gives equal gaps around every card; with
        // clipToPadding off, rows scroll through the padding.
        int mPadding = DensityUtil.dip2px(getActivity(),5);
        lvData.RefreshView.setPadding(0,mPadding,0,mPadding);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView)lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView)lvData.RefreshView).setDividerHeight(mPadding);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        if(listData!=null)
            return listData.size();
        return 0;
    }

    /**
     * This adapter does not use item or id lookups: getItem always returns null and getItemId
     * always returns 0.
     */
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
        if(convertView==null)
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_car_renting,null);
        TextView tvReservationDate = (TextView)convertView.findViewById(R.id.tvReservationDate);
        TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
        TextView tvDate = (TextView)convertView.findViewById(R.id.tvDate);
        TextView tvNumber = (TextView)convertView.findViewById(R.id.tvNumber);
        TextView tvContacts = (TextView)convertView.findViewById(R.id.tvContacts);
        TextView tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
        TextView tvRequirement = (TextView)convertView.findViewById(R.id.tvRequirement);
        TextView tvCarRequirements = (TextView)convertView.findViewById(R.id.tvCarRequirements);
        TextView tvOtherRequirement = (TextView)convertView.findViewById(R.id.tvOtherRequirement);

        // The row layout has car and other-requirement lines that this order type does not fill,
        // so they are hidden on every bind, including for recycled rows.
        tvCarRequirements.setVisibility(View.GONE);
        tvOtherRequirement.setVisibility(View.GONE);

        CustomTravelOrder item = listData.get(position);
        // Each null field prints as an empty value after its label. The date line joins start and
        // end with a dash, so when both dates are missing only the dash shows.
        tvReservationDate.setText("预定日期:"+(item.appointTime==null?"":item.appointTime));
        tvName.setText("行程:"+(item.appointTrip==null?"":item.appointTrip));
        String startDate = item.startTime==null?"":item.startTime;
        tvDate.setText("出行日期:"+startDate+"-"+(item.endTime==null?"":item.endTime));
        tvNumber.setText("出行人数:"+item.personNum+"人");
        tvContacts.setText("联系人:"+(item.contacts==null?"":item.contacts));
        tvPhone.setText("联系电话:"+(item.tel==null?"":item.tel));
        // The requirement line shows the average budget per person.
        tvRequirement.setText("人均预算:"+(item.averageBudget==null?"":item.averageBudget));
        return convertView;
    }
    @Override
    public void netData() {
        if(page==0&&listData==null){
            mErrorViewUtil.showLoadding();
        }
        // Because page is pre-incremented, the first request is page 1 of size 10; the error
        // callback decrements it so a retry fetches the same page.
        HttpManage.request(HttpManage.createApi().tourismList(mMainApplication.getToken(),++page,10), this, false, new HttpManage.ResultListener<Map<String, List<CustomTravelOrder>>>() {
            @Override
            public void success(Map<String, List<CustomTravelOrder>> object) {
                if(listData==null)
                    listData = new ArrayList<>();
                TextView ivText = null;
                // Page 1 is a refresh: existing rows are dropped and the message goes to the
                // refresh header. Other pages append and report through the footer.
                if(page==1){
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText = (TextView)RefreshView.findViewById(R.id.ivText);
                }else {
                    ivText = (TextView)LoadView.findViewById(R.id.ivText);
                }
                if(object.get("tourisms")!=null) listData.addAll(object.get("tourisms"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                if(listData.size()==0){
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                    return;
                }
                // Load-more stays open only after a later page that returned items; otherwise the
                // animation ends with the refresh-done or no-more-data text.
                if(page!=1&&object.get("tourisms")!=null&&object.get("tourisms").size()!=0)
                    lvData.onCompleted();
                else {
                    String text = page==1?"刷新成功":"没有更多数据";
                    lvData.onAnimCompleted();
                    ivText.setText(text);
                }
            }

            @Override
            public void error(int error, String errorStr) {
                lvData.onAnimCompleted();
                // Errors replace the list with the error view only when no rows are loaded yet.
                if(listData==null||listData.size()==0)
                    mErrorViewUtil.showError(errorStr);
                page--;
            }
        });
    }
    
}
