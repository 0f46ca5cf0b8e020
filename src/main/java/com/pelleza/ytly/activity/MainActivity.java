/*
 * Runs the app's main screen: five tab fragments share one container, a bottom bar has four tabs,
 * and location, user data and configuration are loaded when the screen starts. initDate adds the
 * fragments or finds them again by tag. Every tab change goes through onMenuClick, which hides all
 * five fragments and shows one in a single transaction; the fourth tab shows the fifth fragment
 * instead when isSponsor is set. Other screens switch tabs through the static SwitchTab broadcast,
 * which the inner receiver turns into skipFragment calls. Location starts once coarse location is
 * granted, and the first usable fix either sets the city or asks the user to switch to it.
 */
package com.pelleza.ytly.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelleza.ytly.BaseActivity;
import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.fragment.Tab1Fragment;
import com.pelleza.ytly.fragment.Tab2Fragment;
import com.pelleza.ytly.fragment.Tab3Fragment;
import com.pelleza.ytly.fragment.Tab4Fragment;
import com.pelleza.ytly.fragment.Tab5Fragment;
import com.pelleza.ytly.model.Configuration;
import com.pelleza.ytly.model.LocatedCity;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.net.HttpManage;
import com.pelleza.ytly.net.NotificationUtil;
import com.pelleza.ytly.receiver.JpushReceiver;
import com.pelleza.ytly.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {


    //fragment 恢复时判断显示哪个界面
    int tab;

    //创建fragment管理器
    FragmentManager mFragmentManager;

    //创建多个fragment对象
    BaseFragmnet tabFragment1 , tabFragment2 , tabFragment3 , tabFragment4 , tabFragment5;

    /**
     * Fixed tags let initDate find fragments that the FragmentManager restored after the activity
     * was recreated, so they are reused instead of being added a second time into
     * viewFragmentLayout.
     */
    String tab1Tag = "MainActivity.tabFragment1",
            tab2Tag = "MainActivity.tabFragment2",
            tab3Tag = "MainActivity.tabFragment3",
            tab4Tag = "MainActivity.tabFragment4",
            tab5Tag = "MainActivity.tabFragment5";

    // tab图片、tab文字
    ImageView ivTab1 ,ivTab2, ivTab3, ivTab4;
    TextView tvTab1 ,tvTab2 , tvTab3, tvTab4;

    // tab布局
    LinearLayout llTab1, llTab2, llTab3;
    /**
     * Found by R.id.llTab4, the same id that onMenuClick checks for the fourth tab.
     */
    RelativeLayout rlTab4;

    // 未读消息红点
    TextView tvDot;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    /**
     * Location starts here, before super.onCreate, only when coarse location is already granted;
     * otherwise getPermission requests it and onRequestPermissionsResult starts it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 动态获取权限
        if(getPermission()) {
            Location();
        }
        super.onCreate(savedInstanceState);
        // From API 21 the translucent flag is cleared, the status bar is given a transparent
        // colour, and SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN lets the layout extend under it.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // 判断推送是否开启
        NotificationUtil.openNotification(this);
    }

    @Override
    protected void initView() {
        ivTab1 = (ImageView)findViewById(R.id.ivTab1);
        ivTab2 = (ImageView)findViewById(R.id.ivTab2);
        ivTab3 = (ImageView)findViewById(R.id.ivTab3);
        ivTab4 = (ImageView)findViewById(R.id.ivTab4);
        tvTab1 = (TextView)findViewById(R.id.tvTab1);
        tvTab2 = (TextView)findViewById(R.id.tvTab2);
        tvTab3 = (TextView)findViewById(R.id.tvTab3);
        tvTab4 = (TextView)findViewById(R.id.tvTab4);
        llTab1 = (LinearLayout)findViewById(R.id.llTab1);
        llTab2 = (LinearLayout)findViewById(R.id.llTab2);
        llTab3 = (LinearLayout)findViewById(R.id.llTab3);
        rlTab4 = (RelativeLayout)findViewById(R.id.llTab4);
        tvDot = (TextView)findViewById(R.id.tvDot);
    }

    /**
     * 初始化
     * 1.打开显示第一个tab界面
     * 2.注册切换tab的广播
     */
    @Override
    protected void initDate() {
        //获取fragment管理器
        mFragmentManager = getSupportFragmentManager();
        // One transaction adds any missing fragments, hides all five and shows the first, so the
        // add, hide and show steps are applied together.
        FragmentTransaction transaction =  mFragmentManager.beginTransaction();
        // After recreation the FragmentManager has already restored the fragments, so they are
        // looked up by tag; only the ones not found are created and added below.
        tabFragment1 = (BaseFragmnet)mFragmentManager.findFragmentByTag(tab1Tag);
        tabFragment2 = (BaseFragmnet)mFragmentManager.findFragmentByTag(tab2Tag);
        tabFragment3 = (BaseFragmnet)mFragmentManager.findFragmentByTag(tab3Tag);
        tabFragment4 = (BaseFragmnet)mFragmentManager.findFragmentByTag(tab4Tag);
        tabFragment5 = (BaseFragmnet)mFragmentManager.findFragmentByTag(tab5Tag);
        if(tabFragment1 == null){
            tabFragment1 = new Tab1Fragment();
            transaction.add(R.id.viewFragmentLayout , tabFragment1 , tab1Tag);
        }

        if(tabFragment2 == null){
            tabFragment2 = new Tab2Fragment();
            transaction.add(R.id.viewFragmentLayout , tabFragment2 , tab2Tag);
        }

        if(tabFragment3 == null){
            tabFragment3 = new Tab3Fragment();
            transaction.add(R.id.viewFragmentLayout , tabFragment3 , tab3Tag);
        }

        if(tabFragment4 == null){
            tabFragment4 = new Tab4Fragment();
            transaction.add(R.id.viewFragmentLayout , tabFragment4 , tab4Tag);
        }

        if(tabFragment5 == null){
            tabFragment5 = new Tab5Fragment();
            transaction.add(R.id.viewFragmentLayout , tabFragment5 , tab5Tag);
        }

        //隐藏所有fragment
        hideFragment(transaction);
        //显示首页
        transaction.show(tabFragment1);
        // commitAllowingStateLoss lets the commit run even after the state has been saved, at the
        // cost of losing this change if it was.
        transaction.commitAllowingStateLoss();
        // The receiver is registered here and unregistered in onDestroy, so tab switches sent by
        // broadcast reach this activity for as long as it lives.
        mSwitchTabBroadcast = new SwitchTabBroadcast();


        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SwitchTabAction);
        registerReceiver(mSwitchTabBroadcast,filter);
    }

    @Override
    protected void onDestroy() {

        // 解除广播注册
        unregisterReceiver(mSwitchTabBroadcast);
        // A fix that has not come yet is no longer wanted.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }

        super.onDestroy();
    }

    @Override
    protected void initViewDate() {

        // 网络获取配置
        net_config();

    }

    /**
     * Returns true when location can start now: always below Android M, and from M only when
     * coarse location is granted. When it is not granted, all eleven permissions are requested
     * under code 123 and false is returned; the other ten do not affect the result.
     */
    public boolean getPermission() {
        // 动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE,
                              Manifest.permission.ACCESS_FINE_LOCATION,
                              Manifest.permission.CALL_PHONE,
                              Manifest.permission.READ_LOGS,
                              Manifest.permission.READ_PHONE_STATE,
                              Manifest.permission.READ_EXTERNAL_STORAGE,
                              Manifest.permission.SET_DEBUG_APP,
                              Manifest.permission.SYSTEM_ALERT_WINDOW,
                              Manifest.permission.GET_ACCOUNTS,
                              Manifest.permission.WRITE_APN_SETTINGS};
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, perms, 123);
                showToast("为了获得更好的使用体验，请您允许应用获取相应权限");
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results follow the requested order, so grantResults[0] is ACCESS_COARSE_LOCATION, the
        // first entry in the array from getPermission; it alone decides whether location starts.
        if (requestCode == 123) {
            // 请求被取消时结果为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Location();
            } else {
                showToast("您禁止了应用定位权限,程序可能无法正常运行");
            }
        }
    }

    /**
     * Creates the client only once and reuses it afterwards. It then sets the options (bd09ll
     * coordinates, address and description, GPS on), registers the listener and starts the client.
     */
    public void Location() {
        //  百度地图定位 开始
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
        }
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");             //返回的定位结果是百度经纬度，默认值gcj02
        option.setIsNeedAddress(true);            //返回的定位结果包含地址信息
        option.setOpenGps(true);                  //打开gps
        option.setLocationNotify(true);           //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);   //可选，设置是否需要地址描述
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(mBDLocationListener);    //注册监听函数
        mLocationClient.start();
    }


    /**
     * User data is fetched again on each start; configuration is fetched only while the
     * application holds none.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //网络请求个人数据
        net_user();

        // 配置为空时重新获取
        if(mMainApplication.getConfig() == null) {
            net_config();
        }

    }

    /**
     * Each resume refreshes the unread dot from JpushReceiver's count and selects the saved tab
     * again through skipFragment, which also runs the login check for the fourth tab again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //刷新未读消息
        int messageNum = JpushReceiver.getMessageNum(this);
        // A count of 0 hides the dot; a count of 3, for example, shows "3".
        tvDot.setText("" + messageNum);
        tvDot.setVisibility(messageNum == 0 ? View.GONE:View.VISIBLE);

        //刷新fragment
        skipFragment(tab);
    }

    //隐藏所有fragment
    public void hideFragment(FragmentTransaction transaction){
        // Expects all five fragment fields to be set, so it runs only after initDate has created
        // or recovered them.
        transaction.hide(tabFragment1);
        transaction.hide(tabFragment2);
        transaction.hide(tabFragment3);
        transaction.hide(tabFragment4);
        transaction.hide(tabFragment5);
    }

    //Bottom tab 重置所有图标和文字
    public void initBottomMenu(){

        // Resets all four tabs to the unselected look: tabcolor text and the icon_tab_N_focus
        // images. onMenuClick then marks the chosen tab with title_color and icon_tab_N.
        tvTab1.setTextColor(getResources().getColor(R.color.tabcolor));
        tvTab2.setTextColor(getResources().getColor(R.color.tabcolor));
        tvTab3.setTextColor(getResources().getColor(R.color.tabcolor));
        tvTab4.setTextColor(getResources().getColor(R.color.tabcolor));

        ivTab1.setImageResource(R.mipmap.icon_tab_1_focus);
        ivTab2.setImageResource(R.mipmap.icon_tab_2_focus);
        ivTab3.setImageResource(R.mipmap.icon_tab_3_focus);
        ivTab4.setImageResource(R.mipmap.icon_tab_4_focus);
    }

    /**
     * 根据另外的界面跳转过来的fragment
     * @param index 根据 index进行跳转
     */
    public void skipFragment(int index){
        // Maps 0 to 3 onto the four tab layouts and reuses onMenuClick; any other index leaves the
        // screen unchanged.
        switch (index){
            case 0:
                onMenuClick(findViewById(R.id.llTab1));
                break;
            case 1:
                onMenuClick(findViewById(R.id.llTab2));
                break;
            case 2:
                onMenuClick(findViewById(R.id.llTab3));
                break;
            case 3:
                onMenuClick(findViewById(R.id.llTab4));
                break;
        }
    }

    /**
     * 切换fragment
     * @param view
     */
    boolean isSponsor = false;
    /**
     * Resets the bottom bar, then builds one transaction that hides every fragment and shows the
     * one for the clicked layout, and records the tab index. Example: a click on llTab2 sets tab
     * to 1 and shows tabFragment2.
     */
    public void onMenuClick(View view) {
        // fragment栈管理器
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        initBottomMenu();
        hideFragment(transaction);
        if (view.getId() == R.id.llTab1) {
            tab = 0;
            tvTab1.setTextColor(getResources().getColor(R.color.title_color));
            ivTab1.setImageResource(R.mipmap.icon_tab_1);
            transaction.show(tabFragment1);
        } else if (view.getId() == R.id.llTab2) {
            tab = 1;
            tvTab2.setTextColor(getResources().getColor(R.color.title_color));
            ivTab2.setImageResource(R.mipmap.icon_tab_2);
            transaction.show(tabFragment2);
        } else if (view.getId() == R.id.llTab3) {
            tab = 2;
            tvTab3.setTextColor(getResources().getColor(R.color.title_color));
            ivTab3.setImageResource(R.mipmap.icon_tab_3);
            transaction.show(tabFragment3);
        } else if (view.getId() == R.id.llTab4) {
            // When showLoginDialog returns true the method returns here, before tab changes and
            // before the transaction is committed.
            if(showLoginDialog()) return;
            tab = 3;
            tvTab4.setTextColor(getResources().getColor(R.color.title_color));
            ivTab4.setImageResource(R.mipmap.icon_tab_4);
            // The fourth tab shows tabFragment5 when isSponsor is true and tabFragment4 otherwise;
            // isSponsor is set only by the SwitchTab broadcast.
            if(isSponsor) {
                transaction.show(tabFragment5);
            }else {
                transaction.show(tabFragment4);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used by both SwitchTab methods and by the receiver's IntentFilter, so senders and receiver
     * must use the same string.
     */
    public static final String SwitchTabAction = "com.wdl.app.activity.MainActivity&SwitchTabBroadcast.Action";
    SwitchTabBroadcast mSwitchTabBroadcast;

    /**
     * Sends only the "tab" extra, so the receiver keeps its current isSponsor value.
     */
    public static void SwitchTab(Context context , int tab){
        Intent intent = new Intent(SwitchTabAction);
        intent.putExtra("tab" , tab);
        context.sendBroadcast(intent);
    }

    /**
     * Also sends isSponsor, which decides whether the fourth tab shows tabFragment5 or
     * tabFragment4.
     */
    public static void SwitchTab(Context context , int tab , boolean isSponsor){
        Intent intent = new Intent(SwitchTabAction);
        intent.putExtra("tab" , tab);
        intent.putExtra("isSponsor",isSponsor);
        context.sendBroadcast(intent);
    }
    /**
     * 广播方式跳转指定的fragment
     */
    class SwitchTabBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "tab" extra falls back to 0, the first tab.
            int tab = intent.getIntExtra("tab" , 0);
            isSponsor = intent.getBooleanExtra("isSponsor",isSponsor);
            // Stores the index before switching, so that onResume later selects the same tab
            // again.
            MainActivity.this.tab = tab;
            skipFragment(tab);
        }
    }

    // 再次按返回键退出程序
    long lastBackTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // lastBackTime starts at 0, so the first back press always only shows the hint and is
            // consumed. A second press within 2000 ms falls through to the default handling.
            // Example: presses at t and t+1500 ms close the screen, while presses at t and t+2500
            // ms only show the hint again.
            if(System.currentTimeMillis() - lastBackTime > 2000) {
                showToast("再次点击返回键退出程序");
                lastBackTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 百度地图定位接口，回调
    LocationClient mLocationClient;
    BDLocationListener mBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Only GPS, network and offline fixes are used; any other result type is ignored and
            // the client keeps running. The client stops after the first usable fix.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation ||bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                mLocationClient.stop();
                final LocatedCity locatedCity = LocatedCity.getCityByCode(bdLocation.getCityCode());
                int cityCodeId = mMainApplication.getCityCode();
                mMainApplication.getCity();
                // A stored code of 0 means no city has been chosen yet, so the located city is
                // applied, saved to preferences and posted on EventBus without asking.
                if( cityCodeId == 0) {
                    mMainApplication.setCity(bdLocation.getCity());
                    mMainApplication.setCityCode(locatedCity.Id);
                    SharedPreferencesUtil.saveData(getApplicationContext(),"Location", "SelectCity", bdLocation.getCity());            // 保存城市
                    SharedPreferencesUtil.saveData(getApplicationContext(),"Location", "SelectCityCode", locatedCity.Id);      // 保存城市Code
                    EventBus.getDefault().post(locatedCity);    // 发送定位信息
                }else{
                    // 城市不相同重新选城市
                    if(cityCodeId != locatedCity.Id) {
                        MyDialog.Builder builder = new MyDialog.Builder(MainActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("定位到你的城市在" + bdLocation.getCity() + ",是否切换到" + bdLocation.getCity() + "？");
                        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                mMainApplication.setCity(bdLocation.getCity());
                                mMainApplication.setCityCode(locatedCity.Id);
                                SharedPreferencesUtil.saveData(getApplicationContext(),"Location", "SelectCity", bdLocation.getCity());            // 保存城市
                                SharedPreferencesUtil.saveData(getApplicationContext(),"Location", "SelectCityCode", locatedCity.Id);      // 保存城市Code
                                EventBus.getDefault().post(locatedCity);    // 发送定位信息
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }

                }
            }
        }
    };

    /**
     * Skips the request when the token is null or empty. On success the user is saved as JSON in
     * preferences, set on the application and posted on EventBus; errors are ignored.
     */
    public void net_user() {
        final String token = mMainApplication.getToken();
        if (token == null || "".equals(token))
            return;
        // 获取个人数据
        HttpManage.request(HttpManage.createApi().getMyData(token), this, false, new HttpManage.ResultListener<UserInfo>() {
            @Override
            public void success(UserInfo data) {
                String infoJson = new Gson().toJson(data);
                SharedPreferencesUtil.saveData(MainActivity.this, "SharedPreferences_User", "SharedPreferences_LoginUserJson", infoJson);
                mMainApplication.setLoginUser(data);
                EventBus.getDefault().post(data);
            }

            @Override
            public void error(int code, String errorMsg) {
            }
        });
    }

    /**
     * Returns without a request when the token is null or empty; errors from the request are
     * ignored.
     */
    public void net_config() {
        final String token = mMainApplication.getToken();
        if (token == null || "".equals(token))
            return;
        // 获取配置
        HttpManage.request(HttpManage.createApi().configuration(token), this, false, new HttpManage.ResultListener<Map<String,List<Configuration>>>() {
            @Override
            public void success(Map<String,List<Configuration>> data) {
                // The "configuration" list becomes a map keyed by confKey; when two entries share
                // a key, the later one replaces the earlier. The map is then saved as JSON and
                // posted on EventBus.
                List<Configuration> config = data.get("configuration");
                Map<String,Configuration> configMap = new HashMap<>();
                for(Configuration c: config) {
                    configMap.put(c.confKey , c);
                }
                String infoJson = new Gson().toJson(configMap);
                SharedPreferencesUtil.saveData(MainActivity.this, "SharedPreferences_Config", "SharedPreferences_ConfigList", infoJson);
                EventBus.getDefault().post(configMap);
            }

            @Override
            public void error(int code, String errorMsg) {
            }
        });
    }
}
