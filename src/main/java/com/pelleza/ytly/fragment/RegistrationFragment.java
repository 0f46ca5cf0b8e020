/*
 * Shows a paged, pull-to-refresh list of users tied to one sponsored item. The id, type and
 * Interfacetype setters must run before initViewDate starts the first load. Interfacetype chooses
 * the endpoint: 1 for matches, 2 for notes, and any other value for activities. Paging works by
 * advancing page before each request. Page 1 replaces the list, later pages append to it, and an
 * error steps page back. Each row shows the user's avatar, name, signature and a status label.
 */
package com.pelleza.ytly.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.model.RegistrationUser;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationFragment extends BaseListFragment {
    String id;
    /**
     * Interfacetype picks the endpoint in netData; type is passed through to it as a filter.
     */
    int Interfacetype, type;
    /**
     * Has no entry for status 1, so a user with that status shows an empty status.
     */
    Map<Integer, String> mapOrderStatus;

    public void setInterfacetype(int interfacetype) {
        Interfacetype = interfacetype;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void initDate() {
        super.initDate();
        mapOrderStatus = new HashMap<>();
        mapOrderStatus.put(2, "待参与");
        mapOrderStatus.put(3, "已完成");
        mapOrderStatus.put(4, "已取消");
        mapOrderStatus.put(5, "退款申请中");
        mapOrderStatus.put(6, "已退款");
    }

    @Override
    public void initViewDate(View view) {
        setLoad(true);
        setRefresh(true);
        int padding = DensityUtil.dip2px(getActivity(), 5);
        // Padding here goes on the inner RefreshView, and clipping is off so rows can scroll
        // through that padding.
        lvData.RefreshView.setPadding(0, padding, 0, padding);
        lvData.RefreshView.setClipToPadding(false);
        ((ListView) lvData.RefreshView).setDivider(new ColorDrawable(getResources().getColor(R.color.bg)));
        ((ListView) lvData.RefreshView).setDividerHeight(padding);

        netData();
    }

    /**
     * Null until the first successful response; getCount treats null as an empty list.
     */
    List<RegistrationUser> listData;

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A reused row has all four fields set again below, so nothing carries over from the
        // previous user.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_registration, null);
        }

        ImageView ivHeadImage = view.findViewById(R.id.ivHeadImage);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvUserName = view.findViewById(R.id.tvUserName);
        TextView tvUnderwrite = view.findViewById(R.id.tvUnderwrite);

        RegistrationUser registrationUser = listData.get(position);
        GlideUtil.loadCircular(getActivity(), ivHeadImage, registrationUser.icoUrl);
        tvUserName.setText(registrationUser.userName == null ? "" : registrationUser.userName);
        tvUnderwrite.setText(registrationUser.underwrite == null ? "" : registrationUser.underwrite);
        String s = mapOrderStatus.get(registrationUser.status);
        tvStatus.setText(s == null ? "" : s);

        return view;
    }

    @Override
    public void netData() {
        if (page == 0 && listData == null) mErrorViewUtil.showLoadding();
        // The three endpoints share one result type, so the same listener handles whichever is
        // chosen.
        Flowable<ResultData<Map<String, List<RegistrationUser>>>> flowable = null;
        // An unset Interfacetype of 0 falls to the default and loads activity users.
        switch (Interfacetype) {
            case 1:
                // page is incremented only in the chosen branch, so each call advances it once;
                // the first call requests page 1.
                flowable = HttpManage.createApi().mySponMatchUsers(mMainApplication.getToken(), id, type, ++page, 10);
                break;
            case 2:
                flowable = HttpManage.createApi().mySponNoteUsers(mMainApplication.getToken(), id, type, ++page, 10);
                break;
            default:
                flowable = HttpManage.createApi().mySponActivityUsers(mMainApplication.getToken(), id, type, ++page, 10);
                break;
        }
        HttpManage.request(flowable, this, false, new HttpManage.ResultListener<Map<String, List<RegistrationUser>>>() {
            @Override
            public void success(Map<String, List<RegistrationUser>> result) {
                if (listData == null) listData = new ArrayList<>();
                TextView ivText = null;
                // Page 1 is a first load or refresh: the list is emptied and the header's text
                // view is used instead of the footer's.
                if (page == 1) {
                    lvData.onAnimCompleted();
                    listData.removeAll(listData);
                    ivText = RefreshView.findViewById(R.id.ivText);
                } else {
                    ivText = LoadView.findViewById(R.id.ivText);
                }
                // Reads the "userList" entry; if it is missing, nothing is added.
                if (result.get("userList") != null) listData.addAll(result.get("userList"));
                mErrorViewUtil.close();
                Adapter.notifyDataSetChanged();
                // No users loaded at all shows the error view in place of the list.
                if (listData.size() == 0) {
                    mErrorViewUtil.showError("没有获取到数据\n刷新一下吧");
                    lvData.onCompleted();
                } else if (page == 1 || (result.get("userList") == null || result.get("userList").size() == 0)) {
                    //提示没有更多数据
                    String content = "";
                    // A non-empty page 1 reports a successful refresh; a later page that returned
                    // no users reports no more data.
                    if (page == 1) {
                        content = "刷新成功";
                    } else {
                        content = "没有更多数据";
                    }
                    lvData.onAnimCompleted();
                    ivText.setText(content);
                } else {
                    // A later page with users simply ends the load-more state.
                    lvData.onCompleted();
                }
            }

            @Override
            public void error(int code, String msg) {
                lvData.onAnimCompleted();
                if (listData == null || listData.size() == 0)
                    mErrorViewUtil.showError(msg);
                // Stepping back keeps the next attempt on the page that failed.
                page--;
            }
        });
    }

}
