package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Logged-in user, also used for fans/follow rows and user home pages. iconUrl is the own avatar,
 * icoUrl the avatar in user rows. giftBalance is formatted with "%.2f", so it is a double.
 */
public class UserInfo implements Serializable {
    public String userId;
    public String userName;         //昵称
    public String icoUrl;           //头像(用户列表)
    public String iconUrl;          //头像(我的)
    public String phone;
    public String underwrite;       //个性签名
    public String code;             //我的邀请码
    public String inviteCode;       //已绑定的邀请码
    public int authentication;      //主办方认证 0 未认证
    public int pwIsOk;              //交易密码 1 已设置
    public int vipLevel;            //会员等级 1..3
    public int toBeUpgraded;        //距离升级还需消费次数
    public int consumptionTimes;    //以往消费
    public double giftBalance;      //礼品卡余额
    public int score;               //积分
    public int fansNum;
    public int followNum;

    /**
     * 会员等级名称; levels without an entry give null.
     */
    public static Map<Integer, String> getVipGrade() {
        Map<Integer, String> map = new HashMap<>();
        map.put(1, "金卡会员");
        map.put(2, "铂金会员");
        map.put(3, "钻石会员");
        return map;
    }

    public static String getVip(int vipLevel) {
        return getVipGrade().get(vipLevel);
    }
}
