/*
 * Paged list of the signed-in user's reservation orders, where the fragment itself acts as the
 * list adapter through getCount and getView. netData requests the token's appointment list ten per
 * page and collects the enterpriseExpands entries into listData. initViewDate styles the inner
 * list with 5 dp padding and dividers, enables pull-to-refresh and load-more, and starts the first
 * request. The page counter is incremented before each request and decremented on failure, so a
 * failed page is asked for again.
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
import com.pelleza.ytly.model.ExpandOrder;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyReservationFragment extends BaseListFragment {
    //预约单集合
    List<ExpandOrder> listData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    public void initViewDate(View view) {
        int padding = DensityUtil.dip2px(getActivity(), 5);
        // RefreshView inside lvData is cast to ListView below, so the wrapped view must be a
        // ListView for the divider calls to work.
        lvData.RefreshView.setPadding(0, padding, 0, padding);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);
        setLoad(true);
        setRefresh(true);
        netData();
    }

    @Override
    public int getCount() {
        // Reports zero rows until the first successful response creates listData.
        if (listData != null) {
            return listData.size();
        }
        return 0;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_my_reservation, null);
        }
        TextView tvReservationDate = (TextView) convertView.findViewById(R.id.tvReservationDate);//预定日期
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);//公司名称
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);//拓展日期
        TextView tvLong = (TextView) convertView.findViewById(R.id.tvLong);//时长
        TextView tvRequirement = (TextView) convertView.findViewById(R.id.tvRequirement);//培训要求
        TextView tvOtherRequirements = (TextView) convertView.findViewById(R.id.tvOtherRequirements);//其他要求
        TextView tvContacts = (TextView) convertView.findViewById(R.id.tvContacts);//联系人
        TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);//联系电话
        TextView tvBudget = (TextView) convertView.findViewById(R.id.tvBudget);//活动预算
        TextView tvPeopleNum = (TextView) convertView.findViewById(R.id.tvPeopleNum);//参与人数
        TextView tvEmall = (TextView) convertView.findViewById(R.id.tvEmall);//电子邮箱
        // The position is within range because getCount uses listData's size. Each null text field
        // below shows as an empty value after its label.
        ExpandOrder data = listData.get(position);
        tvReservationDate.setText("预定日期:" + (data.appointTime == null ? "" : data.appointTime));
        tvName.setText("公司名称:" + (data.enterpriseName == null ? "" : data.enterpriseName));
        tvDate.setText("拓展日期:" + (data.startTime == null ? "" : data.startTime));
        tvLong.setText("时长:" + (data.expandDays == null ? "" : data.expandDays));
        tvRequirement.setText("培训要求:" + (data.expandRequirement == null ? "" : data.expandRequirement));
        // Unlike the other fields, a missing other-requirement value shows 无 instead of an empty
        // value.
        tvOtherRequirements.setText("其他要求:" + (data.otherRequirement == null ? "无" : data.otherRequirement));
        tvContacts.setText("联系人:" + (data.contacts == null ? "" : data.contacts));
        tvPhone.setText("联系电话:" + (data.tel == null ? "" : data.tel));
        tvBudget.setText("活动预算:" + (data.budget == null ? "" : data.budget));
        tvPeopleNum.setText("活动人数:" + data.travelNumber);
        tvEmall.setText("电子邮箱:" + (data.email == null ? "" : data.email));


        return convertView;
    }

    //加载数据  page表示页数  page==1表示加载或刷新
    @Override
    public void netData() {
        // The loading view appears only for the very first request, while page is still 0 and no
        // data has arrived.
        if (page == 0 && listData == null) mErrorViewUtil.showLoadding();
        // Pre-increment: the first call sends page 1, and the token ties the list to the signed-in
        // user.
        HttpManage.request(HttpManage.createApi().appointmentList(mMainApplication.getToken(), ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<ExpandOrder>>>() {
            @Override
            public void success(Map<String, List<ExpandOrder>> data) {
                if (listData == null) listData = new ArrayList<>();
                final TextView view;
                if (page == 1) {
                    lvData.onAnimCompleted();
                    // On page 1 the old rows are cleared, so a refresh shows only the fresh data.
                    listData.removeAll(listData);
                    view = (TextView) RefreshView.findViewById(R.id.ivText);
                } else {
                    view = (TextView) LoadView.findViewById(R.id.ivText);
                }
                // A missing enterpriseExpands key adds nothing and leaves the list unchanged.
                if (data.get("enterpriseExpands") != null) listData.addAll(data.get("enterpriseExpands"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else {
                    // Only a later page that returned rows ends loading normally; otherwise a
                    // status text is set. For example, an empty page 4 shows the no-more-data
                    // text.
                    if (page != 1 && data.get("enterpriseExpands") != null && data.get("enterpriseExpands").size() != 0) {
                        lvData.onCompleted();
                    } else {
                        String text;
                        if (page == 1) {
                            text = "刷新成功";
                        } else {
                            text = "没有更多数据";
                        }
                        lvData.onAnimCompleted();
                        view.setText(text);
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                lvData.onAnimCompleted();
                // Only an empty list gets the full error view; with rows already shown, a failure
                // only stops the header or footer animation.
                if (listData == null || listData.size() == 0) {
                    mErrorViewUtil.showError(message);
                }
                // Undo the pre-increment: a failed page 2 leaves page at 1, so the next load asks
                // for page 2 again.
                page--;
            }
        });
    }


}
