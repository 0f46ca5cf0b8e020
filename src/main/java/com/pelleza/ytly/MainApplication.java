/*
 * Holds app-wide state: the login token, user and sponsor, the selected city, the saved
 * configuration, and the open activities. Getters fall back to SharedPreferences when memory has
 * nothing, because some screens write only there. The city getters always read preferences, so the
 * in-memory values act only as defaults. Activities register through addActivity and
 * removeActivity, which lets FinishActivity close them by class name.
 */
package com.pelleza.ytly;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelleza.ytly.config.SharedPreferencesConfig;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.model.Configuration;
import com.pelleza.ytly.model.SponsInfo;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application：登录信息、城市、配置和打开的 activity
 * 内存中没有的登录信息从 SharedPreferences（各界面写入的文件和键）恢复
 */
public class MainApplication extends Application {
    // 登录过期对话框，全局同时只显示一个
    public static MyDialog LogonExpiresDialog;

    /** Dismisses and clears the expiry dialog if this screen shows it, so a later expiry can prompt again. */
    public static void dismissLogonExpires(Activity owner) {
        if (LogonExpiresDialog != null && LogonExpiresDialog.getOwnerActivity() == owner) {
            LogonExpiresDialog.dismiss();
            LogonExpiresDialog = null;
        }
    }
    /**
     * Set in onCreate. getInstance returns null before then.
     */
    private static MainApplication mMainApplication;

    private String token;
    private UserInfo loginUser;
    private SponsInfo loginSpons;
    private String city;
    private int cityCode;
    /**
     * Open activities in registration order, so FinishActivity can find them by class.
     */
    private List<BaseActivity> listActivity = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mMainApplication = this;
    }

    public static MainApplication getInstance() {
        return mMainApplication;
    }

    /**
     * 内存中没有 token 时读取 SharedPreferences（注册绑定只写了 SharedPreferences）
     * 未登录返回 null
     */
    public String getToken() {
        // An empty token counts as missing, so the value is reread from preferences on every call
        // until a non-empty one is saved.
        if (token == null || token.length() == 0)
            token = (String) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.User, SharedPreferencesConfig.LoginUserToken, "");
        // A stored empty string becomes null, which is what makes isLogin false.
        return token.length() == 0 ? null : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogin() {
        return getToken() != null;
    }

    public UserInfo getLoginUser() {
        // When nothing is saved, parsing "" gives null, so loginUser stays null and the read is
        // tried again on the next call.
        if (loginUser == null)
            loginUser = new Gson().fromJson((String) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.User, SharedPreferencesConfig.LoginUserJson, ""), UserInfo.class);
        return loginUser;
    }

    public void setLoginUser(UserInfo loginUser) {
        this.loginUser = loginUser;
    }

    public SponsInfo getLoginSpons() {
        if (loginSpons == null)
            loginSpons = new Gson().fromJson((String) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.User, SharedPreferencesConfig.LoginSponsJson, ""), SponsInfo.class);
        return loginSpons;
    }

    public void setLoginSpons(SponsInfo loginSpons) {
        this.loginSpons = loginSpons;
    }

    /**
     * 选择的城市：切换城市只写入 SharedPreferences，所以每次都读取，没有时用内存中的
     */
    public String getCity() {
        // The in-memory city is only the default and applies only when the preference has no
        // value.
        return (String) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.Location, SharedPreferencesConfig.SelectCity, city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 选择的城市代码，0 表示还没有选择城市
     */
    public int getCityCode() {
        // Falls back to the in-memory cityCode, which is 0 until setCityCode runs.
        return (Integer) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.Location, SharedPreferencesConfig.SelectCityCode, cityCode);
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * 配置（confKey -> Configuration），MainActivity 获取后保存的 JSON；没有时返回 null
     */
    public Map<String, Configuration> getConfig() {
        String json = (String) SharedPreferencesUtil.getData(this, SharedPreferencesConfig.Config, SharedPreferencesConfig.ConfigList, "");
        // The TypeToken keeps the generic Map type, so Gson builds Configuration values rather
        // than plain maps.
        return new Gson().fromJson(json, new TypeToken<Map<String, Configuration>>() {
        }.getType());
    }

    public void addActivity(BaseActivity activity) {
        listActivity.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        listActivity.remove(activity);
    }

    /**
     * 关闭所有该类名的 activity
     */
    public void FinishActivity(String className) {
        // Loops over a copy so that removals from listActivity while screens finish cannot disturb
        // the loop. Every match is finished, not only the first.
        for (BaseActivity activity : new ArrayList<>(listActivity)) {
            if (activity.getClass().getName().equals(className))
                activity.finish();
        }
    }
}
