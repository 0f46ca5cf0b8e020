/*
 * 替身后端（见 Server）的收货地址、常用报名人、签到、系统消息部分。
 * 集合: addresses {addressId, userId, name, phone, province, city, district, detail, isDefault},
 * commInfos {commInfoId, userId, userName, userPhone, userIdCard, sex(1 男/2 女), isDefault}（常用报名人）,
 * signIns {userId, dateTime(yyyy-MM-dd)}, signRewards {daysNum, info, points},
 * signRewardClaims {userId, daysNum, streakStart(领取时连续签到的第一天)},
 * sysMessages {messageId, userId(缺省 = 广播), pushContent, pushTime, coverPic}。
 * 签到积分记在 Wallets.points（类型 4 签到、5 签到领取）。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static outdoor.api.Server.*;

class Profiles {

    static void register() {
        // 名为 authentication，实为收货地址列表
        on("info/authentication", r -> ok(obj("addressList", page(mine("addresses", requireUser(r)), r))));
        on("info/addAddress", r -> address(r, null));
        on("info/updataAddress", r -> address(r, r.str("addressId")));
        on("info/delAddress", r -> {
            JsonObject u = requireUser(r);
            remove("addresses", own("addresses", "addressId", u, r.str("addressId")));
            return fix("addresses", u, null);
        });
        on("activity/userCommInfo", r -> ok(obj("commInfoList", mine("commInfos", requireUser(r)))));
        on("activity/addUserCommInfo", r -> traveller(r, null));
        on("activity/editUserCommInfo", r -> traveller(r, r.str("commInfoId")));
        on("other/userSignInInfo", r -> {
            JsonObject u = requireUser(r);
            List<String> days = streak(u);
            List<JsonObject> signIn = new ArrayList<>(), rewards = new ArrayList<>();
            for (String d : days)
                signIn.add(obj("dateTime", d));
            for (JsonObject t : rewards())
                if (!claimed(u, days, t))
                    rewards.add(obj("info", str(t, "info"), "daysNum", num(t, "daysNum")));
            return ok(obj("signRules", conf("signRules"), "days", days.size(), "rewardInformation", rewards, "signIn", signIn));
        });
        on("other/userSignIn", r -> {
            JsonObject u = requireUser(r);
            check(!signed(u, date(0)), "今日已签到");
            add("signIns", obj("userId", str(u, "userId"), "dateTime", date(0)));
            Wallets.points(u, 4, Integer.parseInt(conf("signInPoints")));
            return ok();
        });
        on("other/userSignInReward", r -> {
            JsonObject u = requireUser(r);
            JsonObject t = find("signRewards", "daysNum", r.num("daysNum", 0));
            check(t != null, "该奖励不存在");
            List<String> days = streak(u);
            check(days.size() >= num(t, "daysNum"), "连续签到天数不足");
            check(!claimed(u, days, t), "已领取该奖励");
            add("signRewardClaims", obj("userId", str(u, "userId"), "daysNum", num(t, "daysNum"), "streakStart", days.get(days.size() - 1)));
            Wallets.points(u, 5, num(t, "points"));
            return ok();
        });
        on("other/getSysMessage", r -> {
            String userId = str(requireUser(r), "userId");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : list("sysMessages"))
                if (str(m, "userId") == null || eq(m, "userId", userId))
                    l.add(m);
            l.sort(Comparator.comparing((JsonObject m) -> str(m, "pushTime")).reversed());
            return ok(page(l, r));
        });
    }

    static JsonObject address(Req r, String id) {
        JsonObject u = requireUser(r);
        JsonObject a = id == null ? obj("addressId", newId(), "userId", str(u, "userId")) : own("addresses", "addressId", u, id);
        check(r.has("name"), "请输入联系人名字");
        check(r.has("phone"), "请输入联系人电话");
        check(r.has("province") || r.has("city") || r.has("district"), "请选择地址");
        check(r.has("detail") && r.str("detail").trim().length() >= 5, "详细地址长度最少为5个字");
        for (String f : new String[]{"name", "phone", "province", "city", "district", "detail"})
            a.addProperty(f, r.str(f) == null ? "" : r.str(f).trim());
        a.addProperty("isDefault", r.num("isDefault", 0) == 1 ? 1 : 0);
        if (id == null)
            add("addresses", a);
        return fix("addresses", u, a);
    }

    static JsonObject traveller(Req r, String id) {
        JsonObject u = requireUser(r);
        JsonObject t = id == null ? obj("commInfoId", newId(), "userId", str(u, "userId")) : own("commInfos", "commInfoId", u, id);
        check(r.has("userName"), "请输入姓名");
        check(r.has("phone"), "请输入电话号码");
        check(r.has("idCard"), "请输入身份证信息");
        t.addProperty("userName", r.str("userName").trim());
        t.addProperty("userPhone", r.str("phone").trim());
        t.addProperty("userIdCard", r.str("idCard").trim());
        t.addProperty("sex", r.num("sex", 1) == 1 ? 1 : 2);
        t.addProperty("isDefault", r.num("isDefault", 0) == 1 ? 1 : 0);
        if (id == null)
            add("commInfos", t);
        return fix("commInfos", u, t);
    }

    /** 本人的记录: 默认的在前，其余按新到旧。 */
    static List<JsonObject> mine(String name, JsonObject u) {
        List<JsonObject> l = where(name, "userId", str(u, "userId"));
        Collections.reverse(l);
        l.sort(Comparator.comparingInt(o -> -num(o, "isDefault")));
        return l;
    }

    static JsonObject own(String name, String idField, JsonObject u, String id) {
        JsonObject o = find(name, idField, id);
        check(o != null && eq(o, "userId", str(u, "userId")), "该记录不存在");
        return o;
    }

    /** rec 为默认时清掉本人其他记录的默认；本人一条默认都没有时最新一条成为默认。 */
    static JsonObject fix(String name, JsonObject u, JsonObject rec) {
        for (JsonObject o : where(name, "userId", str(u, "userId")))
            if (rec != null && num(rec, "isDefault") == 1 && o != rec)
                o.addProperty("isDefault", 0);
        List<JsonObject> l = mine(name, u);
        if (!l.isEmpty() && num(l.get(0), "isDefault") == 0)
            l.get(0).addProperty("isDefault", 1);
        return ok();
    }

    static boolean signed(JsonObject u, String day) {
        for (JsonObject s : where("signIns", "userId", str(u, "userId")))
            if (eq(s, "dateTime", day))
                return true;
        return false;
    }

    /** 当前连续签到的日期，新到旧: 今天已签从今天数起，否则从昨天数起。 */
    static List<String> streak(JsonObject u) {
        List<String> l = new ArrayList<>();
        for (int d = signed(u, date(0)) ? 0 : -1; signed(u, date(d)); d--)
            l.add(date(d));
        return l;
    }

    static List<JsonObject> rewards() {
        List<JsonObject> l = new ArrayList<>(list("signRewards"));
        l.sort(Comparator.comparingInt(o -> num(o, "daysNum")));
        return l;
    }

    /** 该档奖励在本次连续签到中已领过。 */
    static boolean claimed(JsonObject u, List<String> days, JsonObject t) {
        for (JsonObject c : where("signRewardClaims", "userId", str(u, "userId")))
            if (!days.isEmpty() && num(c, "daysNum") == num(t, "daysNum") && eq(c, "streakStart", days.get(days.size() - 1)))
                return true;
        return false;
    }
}
