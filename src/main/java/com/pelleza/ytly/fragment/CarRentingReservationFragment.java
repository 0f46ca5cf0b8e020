/*
 * Lists the user's car-rental reservations, fetched ten at a time with the login token and drawn
 * by this fragment's own getCount and getView over listData. initViewDate applies 5dp padding and
 * dividers, turns on refresh and load-more, and fires the first netData. Each successful response
 * either replaces listData (page 1) or appends to it. Each error rolls page back so the same page
 * is requested again.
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
import com.pelleza.ytly.model.CarRentingOrder;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarRentingReservationFragment extends BaseListFragment {

    /**
     * Stays null until the first successful response, so getCount reports 0 until then; netData
     * shows the loading view only while it is still null on page 0.
     */
    List<CarRentingOrder> listData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    public void initViewDate(View view) {
        int dp5px = DensityUtil.dip2px(getActivity(), 5);
        lvData.RefreshView.setPadding(0, dp5px, 0, dp5px);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(dp5px);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row view when one is passed in; otherwise it inflates the row layout
        // with no parent.
        View v = view;
        if (v == null) {
            v = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_car_renting, null);
        }

        TextView tvReservationDate = (TextView) v.findViewById(R.id.tvReservationDate);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
        TextView tvNumber = (TextView) v.findViewById(R.id.tvNumber);
        TextView tvContacts = (TextView) v.findViewById(R.id.tvContacts);
        TextView tvPhone = (TextView) v.findViewById(R.id.tvPhone);
        TextView tvCarRequirements = (TextView) v.findViewById(R.id.tvCarRequirements);
        TextView tvOtherRequirement = (TextView) v.findViewById(R.id.tvOtherRequirement);

        // i indexes listData directly, so it has to stay below what getCount returned.
        CarRentingOrder carRentingOrder = listData.get(i);

        // A null field shows only its label; for example, a null appointTime gives just "预定日期:".
        tvReservationDate.setText("预定日期:" + (carRentingOrder.appointTime == null ? "" : carRentingOrder.appointTime));
        tvName.setText("行程:" + (carRentingOrder.appointTrip == null ? "" : carRentingOrder.appointTrip));
        // Start and end are joined with "-", so with both null the line is the label followed by a
        // lone "-".
        tvDate.setText("出行日期:" + (carRentingOrder.startTime == null ? "" : carRentingOrder.startTime)
                + "-" + (carRentingOrder.endTime == null ? "" : carRentingOrder.endTime));
        tvNumber.setText("乘车人数:"
                + carRentingOrder.personNum + "人");
        tvContacts.setText("联系人:" + (carRentingOrder.contacts == null ? "" : carRentingOrder.contacts));
        tvPhone.setText("联系电话:" + (carRentingOrder.tel == null ? "" : carRentingOrder.tel));
        tvCarRequirements.setText("车型需求:" + (carRentingOrder.carRequirements == null ? "" : carRentingOrder.carRequirements));
        tvOtherRequirement.setText("特殊需求:" + (carRentingOrder.specialRequirement == null ? "" : carRentingOrder.specialRequirement));

        return v;
    }

    @Override
    public void netData() {
        if (page == 0 && listData == null) {
            mErrorViewUtil.showLoadding();
        }

        // ++page runs before the request, so from the initial page 0 the first call asks for page
        // 1. error's page-- restores the previous number.
        HttpManage.request(HttpManage.createApi().carAppointmentList(mMainApplication.getToken(), ++this.page, 10),
                this, false, new HttpManage.ResultListener<Map<String, List<CarRentingOrder>>>() {
                    @Override
                    public void success(Map<String, List<CarRentingOrder>> inMap) {
                        //成功
                        if(listData==null) listData= new ArrayList<>();
                        TextView tv;
                        if(page == 1) {
                            lvData.onAnimCompleted();
                            // Emptying the list in place before the batch is added turns a page-1
                            // load into a refresh rather than an append.
                            listData.removeAll(listData);
                            tv= (TextView) RefreshView.findViewById(R.id.ivText);
                        }else{
                            tv= (TextView) LoadView.findViewById(R.id.ivText);
                        }
                        // A missing carAppointments key adds nothing and is treated below the same
                        // as an empty batch.
                        if (inMap.get("carAppointments") != null) listData.addAll(inMap.get("carAppointments"));
                        mErrorViewUtil.close();
                        Adapter.notifyDataSetChanged();
                        // When no rows remain after the merge, the error view covers the list and
                        // loading stops.
                        if(listData.size()==0) {
                            mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                            lvData.onCompleted();
                            return;
                        }
                        // Example: page 3 returning 10 rows just ends loading. Page 3 returning
                        // none shows "没有更多数据" in the load footer. Page 1 always shows "刷新成功" in
                        // the refresh header.
                        if (page != 1 && (inMap.get("carAppointments") != null && inMap.get("carAppointments").size() != 0))
                            lvData.onCompleted();
                        else{
                            String s=page==1?"刷新成功":"没有更多数据";
                            lvData.onAnimCompleted();
                            tv.setText(s);
                        }
                    }

                    @Override
                    public void error(int code, String message) {
                        //失败
                        lvData.onAnimCompleted();
                        // The error message covers the list only when nothing is shown yet, so
                        // rows that are already loaded stay visible.
                        if (listData == null || listData.size() == 0) {
                            mErrorViewUtil.showError(message);
                        }
                        page--;
                    }
                });

    }
}
