/*
 * Home tab screen: a list whose header shows banners and a grid of shortcut entries, followed by a
 * paged list of either match or ticket items, both fed through one HomeAdapter. initDate builds
 * placeholder data and the adapter, and initViewDate binds views, reads the current city and fires
 * the first list and banner requests, so initDate must already have run. netData routes to
 * netMatchData or netTicketData according to isMatch. Each of those keeps its own page counter,
 * pre-incremented per request and rolled back on error. EventBus events for city, login and
 * configuration changes either reload the list or just redraw the adapter.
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
import com.pelleza.ytly.activity.ActivityListActivity;
import com.pelleza.ytly.activity.CarRentingActivity;
import com.pelleza.ytly.activity.CustomTravelActivity;
import com.pelleza.ytly.activity.ExpandTitleListActivity;
import com.pelleza.ytly.activity.FoodTitleListActivity;
import com.pelleza.ytly.activity.HomestayTitleListActivity;
import com.pelleza.ytly.activity.MatchListActivity;
import com.pelleza.ytly.activity.QrCodeActivity;
import com.pelleza.ytly.activity.SearchActivity;
import com.pelleza.ytly.activity.SelectCityActivity;
import com.pelleza.ytly.activity.TicketTitleListActivity;
import com.pelleza.ytly.adapter.HomeAdapter;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.Configuration;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.LocatedCity;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Tab1Fragment extends BaseListFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    HomeAdapter mAdapter;
    /**
     * Chooses both the list shown and the request netData issues; the adapter's type-change
     * listener flips it.
     */
    boolean isMatch = true;//true 赛事 false 门票
    LinearLayout llAddress, llTitle;
    ImageView ivSS;
    TextView tvAddress, tvSearch;
    LinearLayout llSearch;
    //数据
    int cityCode;
    String city;

    List<Banner> listBinner;//轮播图
    List<FunctionType> listFunctionType;//功能显示集合
    List<Match> listMatchInfo;//赛事集合
    List<Ticket> listTicketInfo;//门票集合

    /**
     * Last page requested per list. The request methods pre-increment it, so 0 means the next
     * request asks for page 1, which the success handler treats as a refresh and clears that list.
     */
    int matchPage = 0;
    int ticketPage = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab1;
    }

    /**
     * Rows do not come from these overrides; lvData is given mAdapter in initViewDate.
     */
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
        // Registering here and unregistering in onDestroy limits delivery to the @Subscribe
        // methods to the fragment's lifetime.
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
        tvSearch = inflate.findViewById(R.id.tvSearch);
        llSearch = inflate.findViewById(R.id.llSearch);


    }

    @Override
    public void initDate() {
        super.initDate();

        //轮播图
        listBinner = new ArrayList<>();
        // Local placeholder banner, shown until netBander replaces the list with the server's
        // banners.
        Banner banner01 = new Banner();
        banner01.resIcon = R.mipmap.image_home_banner;
        listBinner.add(banner01);



        //功能显示集合
        listFunctionType = new ArrayList<>();
        // Each entry pairs an icon and label with either an Activity class to open or, for the
        // insurance entry, a URL string.
        listFunctionType.add(new FunctionType(R.mipmap.icon_huodong, "活动", ActivityListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_saishi, "徒步", MatchListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_menpiao, "亲子", TicketTitleListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_dingzhi, "定制旅游", CustomTravelActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_baoxian, "保险", "http://www.baidu.com"));
        listFunctionType.add(new FunctionType(R.mipmap.icon_tuozhan, "企业拓展", ExpandTitleListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_meishi, "美食", FoodTitleListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_minsu, "特色民宿", HomestayTitleListActivity.class));
        listFunctionType.add(new FunctionType(R.mipmap.icon_zc, "租车", CarRentingActivity.class));

        mAdapter = new HomeAdapter(getActivity(), listBinner, listFunctionType);
        // On a toggle, any running indicator is stopped, and a request is made only when the
        // target list is null or empty, so switching back to a loaded list reuses its cached rows.
        mAdapter.setOnTypeChangeListener(new HomeAdapter.OnTypeChangeListener() {
            @Override
            public void onChange(boolean selected) {
                isMatch = selected;
                lvData.onCompleted();
                if (!selected) {//门票
                    if (listTicketInfo == null || listTicketInfo.size() == 0) {
                        netData();
                    }
                } else {//赛事
                    if (listMatchInfo == null || listMatchInfo.size() == 0) {
                        netData();
                    }
                }
            }
        });

    }

    @Override
    public void initViewDate(android.view.View view) {
        //绑定监听
        llAddress.setOnClickListener(this);
        ivSS.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        //设置自定义列表
        lvData.setAdapter(mAdapter);
        // The scroll listener lives on RefreshView and drives the title bar colour in onScroll.
        lvData.RefreshView.setOnScrollListener(this);

        //首次加载请求必要数据
        cityCode = mMainApplication.getCityCode();
        city = mMainApplication.getCity();
        // A null city falls back to "全国", which netData later turns into an empty city parameter.
        city = city == null ? "全国" : city;
        tvAddress.setText(city);

        //开启刷新、加载更多
        setRefresh(true);
        setLoad(true);
        // Both requests are issued back to back and complete independently, in either order.
        netData();
        netBander();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is null until initDate has run, hence the check.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * 网络请求数据
     */
    @Override
    public void netData() {
        String requestCity = city;
        // city must already be set (initViewDate or location does this), since equals is called on
        // it; "全国" is sent as an empty string.
        requestCity = city.equals("全国") ? "" : requestCity;

        if (isMatch) {
            // The inherited page is 0 on a first load or refresh, which resets this list's
            // counter. Example: page 0 sets matchPage to 0, and the request asks for 1. On the
            // next load page is 1, matchPage stays 1, and the request asks for 2.
            if (page == 0) //首次加载或刷新 page 重置
                matchPage = 0;
            page++;

            netMatchData(requestCity, null, matchPage);
        } else {
            if (page == 0) //首次加载或刷新 page 重置
                ticketPage = 0;
            page++;

            netTicketData(requestCity, null, ticketPage);
        }

    }

    @Override
    public void onClick(android.view.View v) {
        // Address opens city selection, the scan icon opens the QR scanner once camera permission
        // is held, and search opens SearchActivity.
        if (v.getId() == R.id.llAddress) {// 选择地址
            SelectCityActivity.startAction(getActivity());
        } else if (v.getId() == R.id.ivSS) { //扫描
            // When permission is missing, a request dialog starts instead, and
            // onRequestPermissionsResult opens the scanner if it is granted.
            if (getCameraPermission())
                startActivity(new Intent(getActivity(), QrCodeActivity.class));
        } else if (v.getId() == R.id.llSearch) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            // Type 0 here; Tab2Fragment sends 1 for its search.
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The title turns opaque once the first row has scrolled up by half its height or more.
        // Example: height 400 and getY −200 gives the colour, while getY −199 stays transparent.
        // With any other first visible item, it is always coloured.
        if (firstVisibleItem == 0) {
            View childAt = view.getChildAt(0);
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
        // Below API 23 camera access is granted at install, so true is returned without checking.
        boolean flag = true;

        //如果系统版本不低于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //扫描权限
            String[] permissions = {Manifest.permission.CAMERA};

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                flag = false;
                // Request code 124 must match the check in onRequestPermissionsResult.
                requestPermissions(permissions, 124);
            }
        }

        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124) {
            // An empty result array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户同意

                startActivity(new Intent(getActivity(), QrCodeActivity.class));
            } else {
                showToast("很抱歉，由于您拒绝了应用获取相机权限，将无法完成后续操作");
            }
        }
    }

    //赛事
    public void netMatchData(String city, String name, int page) {
        // matchPage is incremented before the call, so the request carries the new page number,
        // with 10 items per page.
        HttpManage.request(HttpManage.createApi().matchList(city, name, ++matchPage, 10), this, false, new HttpManage.ResultListener<Map<String, List<Match>>>() {
            @Override
            public void success(Map<String, List<Match>> matchListMap) {
                listMatchInfo = listMatchInfo == null ? new ArrayList<>() : listMatchInfo;
                List<Match> matchList = matchListMap.get("matchList");
                // A non-empty page after the first just ends loading. Otherwise page 1 is handled
                // as a refresh, even when empty, and an empty later page shows the "没有更多数据" end
                // message.
                if (matchList != null && matchList.size() != 0 && matchPage != 1) {
                    lvData.onCompleted();
                } else {
                    if (matchPage == 1) {//刷新
                        // The list is cleared before addAll below, so refreshed rows replace the
                        // old ones instead of appending.
                        listMatchInfo.removeAll(listMatchInfo); //刷新成功，清空列表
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
                // A missing "matchList" key leaves the current rows, but the adapter is still
                // updated and redrawn.
                if (matchList != null)
                    listMatchInfo.addAll(matchList);
                mAdapter.setListMatchInfo(listMatchInfo);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String str) {
                if (matchPage == 1) {//刷新
                    TextView textView = RefreshView.findViewById(R.id.ivText);
                    textView.setText("刷新失败");
                    lvData.onAnimCompleted();
                } else {//加载更多
                    TextView textView = LoadView.findViewById(R.id.ivText);
                    textView.setText("加载失败");
                    lvData.onAnimCompleted();
                }
                // Rolling back lets the next load retry the same page. Example: page 3 fails,
                // matchPage returns to 2, and the next request asks for 3 again.
                matchPage--;

            }
        });
    }

    //门票
    public void netTicketData(String city, String name, int page) {
        // Same flow as netMatchData, using ticketPage and the "noteList" key.
        HttpManage.request(HttpManage.createApi().noteList(city, name, ++ticketPage, 10), this, false, new HttpManage.ResultListener<Map<String, List<Ticket>>>() {
            @Override
            public void success(Map<String, List<Ticket>> ticketListMap) {
                listTicketInfo = listTicketInfo == null ? new ArrayList<>() : listTicketInfo;
                List<Ticket> ticketList = ticketListMap.get("noteList");
                if (ticketList != null && ticketList.size() != 0 && ticketPage != 1) {
                    lvData.onCompleted();
                } else {
                    if (ticketPage == 1) {//刷新
                        listTicketInfo.removeAll(listTicketInfo); //刷新成功，清空列表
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
                if (ticketList != null)
                    listTicketInfo.addAll(ticketList);
                mAdapter.setListTicketInfo(listTicketInfo);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int code, String str) {
                if (ticketPage == 1) {//刷新
                    TextView textView = RefreshView.findViewById(R.id.ivText);
                    textView.setText("刷新失败");
                    lvData.onAnimCompleted();
                } else {//加载更多
                    TextView textView = LoadView.findViewById(R.id.ivText);
                    textView.setText("加载失败");
                    lvData.onAnimCompleted();
                }
                ticketPage--;

            }
        });
    }

    //轮播图
    public void netBander() {
        // Banner category 1 here; Tab2Fragment requests 3. On error the placeholder banner stays.
        HttpManage.request(HttpManage.createApi().homestayBannerList(1), this, false, new HttpManage.ResultListener<Map<String, List<Banner>>>() {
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

    /**
     * 接收定位数据
     * 判断当前定位城市是否与原有城市相同
     *
     * @param locatedCity 1 如果相同则不做处理
     *                    2 如果不同则重新请求数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void location(LocatedCity locatedCity) {
        // Events can arrive while the fragment is detached; getActivity is null then.
        if (getActivity() == null || locatedCity == null)
            return;
        // Both IDs are turned into strings, so the check works whatever type Id has.
        if (("" + locatedCity.Id).equals("" + cityCode))//当前城市和服务返回的城市相同不做处理
            return;

        //重置page为0  清空列表
        matchPage = 0;
        ticketPage = 0;
        cityCode = mMainApplication.getCityCode();
        city = mMainApplication.getCity();
        city = city == null ? "全国" : city;
        tvAddress.setText(city);
        if (listMatchInfo != null)
            listMatchInfo.removeAll(listMatchInfo);
        if (listTicketInfo != null)
            listTicketInfo.removeAll(listTicketInfo);

        netData();
    }

    /**
     * 接收登录状态，刷新列表显示
     *
     * @param userInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUser(UserInfo userInfo) {
        // The payload is not read; the event only triggers a redraw.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * 接收配置信息，刷新列表显示
     * @param configs
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getConfig(Map<String, List<Configuration>> configs) {
        // As with getUser, configs is unused and only a redraw happens.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
