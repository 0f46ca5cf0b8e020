/*
 * Activity tab screen: a header of banners above a paged list of activities, shown through
 * Tab2Adapter. The lifecycle follows Tab1Fragment. initDate builds a placeholder banner and the
 * adapter, and initViewDate binds views, resolves the city and fires the first list and banner
 * requests. Paging uses the inherited page counter directly, pre-incremented per request and
 * decremented on failure. A city-change event resets paging and reloads the list.
 */
package com.pelleza.ytly.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.ytly.BaseListFragment;
import com.pelleza.ytly.R;
import com.pelleza.ytly.activity.QrCodeActivity;
import com.pelleza.ytly.activity.SearchActivity;
import com.pelleza.ytly.activity.SelectCityActivity;
import com.pelleza.ytly.adapter.Tab2Adapter;
import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.LocatedCity;
import com.pelleza.ytly.net.HttpManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab2Fragment extends BaseListFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    LinearLayout llAddress, llTitle;
    ImageView ivSS;
    TextView tvAddress;
    LinearLayout llSearch;
    /**
     * Created in initDate and needed by initViewDate, netData and netBander afterward.
     */
    Tab2Adapter mAdapter;
    //数据
    int cityCode;
    String city;
    List<Banner> listBinner;//轮播图
    List<ActivityInfo> listActivityInfo;//活动集合

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy so location only receives events while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View inflate) {
        super.initView(inflate);
        llAddress = inflate.findViewById(R.id.llAddress);
        llTitle = inflate.findViewById(R.id.llTitle);
        ivSS = inflate.findViewById(R.id.ivSS);
        tvAddress = inflate.findViewById(R.id.tvAddress);
        llSearch = inflate.findViewById(R.id.llSearch);
    }

    @Override
    public void initDate() {
        super.initDate();
        //轮播图
        listBinner = new ArrayList<>();
        Banner banner01 = new Banner();
        banner01.resIcon = R.mipmap.image_home_banner;
        listBinner.add(banner01);

        // Placeholder banner, replaced once netBander succeeds.
        mAdapter = new Tab2Adapter(getContext(), listBinner);
    }

    @Override
    public void initViewDate(android.view.View view) {
        //绑定监听
        llAddress.setOnClickListener(this);
        ivSS.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        //设置自定义列表
        lvData.setAdapter(mAdapter);
        lvData.RefreshView.setOnScrollListener(this);

        //首次加载请求必要数据
        cityCode = mMainApplication.getCityCode();
        city = mMainApplication.getCity();
        // "全国" marks no city filter; netData converts it to null.
        city = city == null ? "全国" : city;
        tvAddress.setText(city);

        //开启刷新、加载更多
        setRefresh(true);
        setLoad(true);
        netData();
        netBander();
    }

    @Override
    public void onClick(android.view.View v) {
        if (v.getId() == R.id.llAddress) {// 选择地址
            SelectCityActivity.startAction(getActivity());
        } else if (v.getId() == R.id.ivSS) { //扫描
            // Without camera permission a dialog is requested instead, and
            // onRequestPermissionsResult opens the scanner on grant.
            if (getCameraPermission())
                startActivity(new Intent(getActivity(), QrCodeActivity.class));
        } else if (v.getId() == R.id.llSearch) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Type 1 distinguishes this search from the home tab's type 0.
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            View childAt = view.getChildAt(0);
            // Opaque title once the first row is scrolled up at least half its height, for example
            // getY −150 with height 300. Any later first visible row always gives the colour.
            if (childAt != null && childAt.getY() <= -childAt.getHeight() / 2) {
                llTitle.setBackgroundColor(getResources().getColor(R.color.title_color));
            } else {
                llTitle.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {
            llTitle.setBackgroundColor(getResources().getColor(R.color.title_color));
        }
    }

    /**
     * 向用户请求权限
     *
     * @return 1、当前android版本小于6.0 或者当前权限已经同意了 true
     * 2、当前权限未被授予，弹出请求框 请求权限 false
     */
    public boolean getCameraPermission() {
        boolean flag = true;

        //如果系统版本不低于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //扫描权限
            String[] permissions = {Manifest.permission.CAMERA};

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                flag = false;
                // 124 must match the request code checked in onRequestPermissionsResult.
                requestPermissions(permissions, 124);
            }
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户同意

                startActivity(new Intent(getActivity(), QrCodeActivity.class));
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        }
    }

    /**
     * 网络请求数据
     */
    @Override
    public void netData() {
        String requestCity = city;
        // Unlike Tab1Fragment's empty string, the "全国" placeholder becomes null here; calling
        // equals on the literal also tolerates a null city.
        requestCity = "全国".equals(city) ? null : requestCity;

        // page is pre-incremented, so the first call after a reset requests page 1, 10 items per
        // page.
        HttpManage.request(HttpManage.createApi().activityList(requestCity, null, null, ++page, 10), this, false, new HttpManage.ResultListener<Map<String, List<ActivityInfo>>>() {
            @Override
            public void success(Map<String, List<ActivityInfo>> activityListMap) {
                listActivityInfo = listActivityInfo == null ? new ArrayList<>() : listActivityInfo;
                List<ActivityInfo> activityList = activityListMap.get("activityList");
                // A non-empty later page just ends loading. Page 1 is always handled as a refresh,
                // and an empty later page shows the end message.
                if (activityList != null && activityList.size() != 0 && page != 1) {
                    lvData.onCompleted();
                } else {
                    if (page == 1) {//刷新
                        // The old rows are cleared before addAll so a refresh replaces them
                        // instead of appending.
                        listActivityInfo.removeAll(listActivityInfo); //刷新成功，清空列表
                        TextView textView = RefreshView.findViewById(R.id.ivText);
                        textView.setText("刷新成功");
                        lvData.onAnimCompleted();
                    } else {//加载更多
                        TextView textView = LoadView.findViewById(R.id.ivText);
                        textView.setText("没有更多数据");
                        lvData.onAnimCompleted();

                    }
                    lvData.onAnimCompleted();
                }
                // A missing "activityList" key keeps the existing rows while the adapter is still
                // redrawn.
                if (activityList != null)
                    listActivityInfo.addAll(activityList);
                mAdapter.setListActivityInfo(listActivityInfo);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String str) {
                if (page == 1) {//刷新
                    TextView textView = RefreshView.findViewById(R.id.ivText);
                    textView.setText("刷新失败");
                    lvData.onAnimCompleted();
                } else {//加载更多
                    TextView textView = LoadView.findViewById(R.id.ivText);
                    textView.setText("加载失败");
                    lvData.onAnimCompleted();
                }
                // The rollback makes the next load retry the failed page. Example: page 4 fails,
                // page drops to 3, and the next call asks for 4.
                page--;

            }
        });
    }

    /**
     * 接收定位数据
     * 判断当前定位城市是否与原有城市相同
     *
     * @param locatedCity 1 如果相同则不做处理
     *                    2 如果不同则重新请求数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void location(LocatedCity locatedCity) {
        if (getActivity() == null || locatedCity == null)
            return;
        if (("" + locatedCity.Id).equals("" + cityCode))//当前城市和服务返回的城市相同不做处理
            return;

        //重置page为0
        page = 0;
        cityCode = mMainApplication.getCityCode();
        city = mMainApplication.getCity();
        city = city == null ? "全国" : city;
        tvAddress.setText(city);

        netData();
    }

    public void netBander() {
        // Banner category 3; failures keep the placeholder banner.
        HttpManage.request(HttpManage.createApi().homestayBannerList(3), this, false, new HttpManage.ResultListener<Map<String, List<Banner>>>() {
            @Override
            public void success(Map<String, List<Banner>> stringListMap) {
                if (stringListMap != null) {
                    listBinner = stringListMap.get("banners");
                    mAdapter.setListBinner(listBinner);
                }
            }

            @Override
            public void error(int code, String str) {

            }
        });
    }

}
