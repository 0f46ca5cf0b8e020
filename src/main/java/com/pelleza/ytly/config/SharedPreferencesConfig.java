/*
 * Holds string constants used as SharedPreferences file names and as keys for stored values such
 * as location coordinates, the chosen city, the notification setting, the login token and user
 * JSON.
 */
package com.pelleza.ytly.config;

public class SharedPreferencesConfig {
    public static final String Config="SharedPreferences_Config";
    public static final String ConfigList="SharedPreferences_ConfigList";
    public static final String User="SharedPreferences_User";
    public static final String Location="Location";//定位信息
    /**
     * Keys for the longitude and latitude values.
     */
    public static final String lon="lon";
    public static final String lat="lat";
    public static final String address="address";//经纬度对应的地址
    public static final String City="City";//经纬度对应的城市
    public static final String CityCode="CityCode";//经纬度对应的城市代码
    public static final String SelectCity="SelectCity";//选择的城市
    public static final String SelectCityCode="SelectCityCode";//选择的城市代码
    public static final String isOpenNotification="isOpenNotification";
    public static final String LoginSponsJson="SharedPreferences_LoginSponsJson"; //发起人用户Json数据
    public static final String LoginUserToken="SharedPreferences_LoginUserToken"; //登录用户Token
    public static final String LoginUserJson="SharedPreferences_LoginUserJson"; //普通用户Json数据
    public static final String USER_MESSAGE_NUM="SharedPreferences_USER_MESSAGE_NUM"; // 消息数量
}
