/*
 * 替身后端（见 Server）的钱包、银行卡、提现、主办方认证与管理部分。
 * 集合: sponsors {userId, sponsName, sponsLogo, sponsSignature, sponsPhone, isAuthen, businessBalance(主办方可提现余额)},
 * ledger {id, userId, userType(0 用户钱包/1 主办方), type(1 收入/2 支出), money "0.00", tradeType, payTime}（收支明细）,
 * pointLogs {id, userId, type(IntegralDetail 0-6), score(有符号), time}（积分明细）,
 * bankCards {bankCardId, userId, bankCardName, userName, cardNo}, withdrawals {id, userId, bankCardId, money, status, createTime},
 * walletRecharges {rechargeId, userId, money(元), payMethod, status(0 待支付), createTime},
 * authApplications {id, userId, kind(1 个人/2 企业), sponsorName, logoUrl, ..., createTime}。
 * 其他领域记账请调 Wallets.ledger(...) / Wallets.points(...)。微信/支付宝没有真实网关: 充值单停在待支付。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static outdoor.api.Server.*;

public class Wallets {

    static void register() {
        on("info/myWallet", r -> {
            JsonObject u = requireUser(r), s = find("sponsors", "userId", str(u, "userId"));
            return ok(obj("money", money(r.num("type", 0) == 1 ? (s == null ? 0 : dec(s, "businessBalance")) : dec(u, "walletMoney"))));
        });
        on("info/IncomeAndExpenditure", r -> {
            JsonObject u = requireUser(r);
            int type = r.num("type", 0);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : newest("ledger", "userId", str(u, "userId"), "payTime"))
                if (num(o, "userType") == r.num("userType", 0) && (type == 0 || num(o, "type") == type))
                    l.add(o);
            return ok(obj("totalCount", String.valueOf(l.size()), "detailList", page(l, r)));
        });
        on("info/pointIncomeBreakdown", r -> ok(page(newest("pointLogs", "userId", str(requireUser(r), "userId"), "time"), r)));
        on("info/balanceRecharge", r -> {
            JsonObject u = requireUser(r);
            int cents = r.num("money", 0), method = r.num("payMethod", 0);
            check(cents >= 1 && cents <= 5000000, "充值金额须在0.01至50000元之间");
            check(method == 1 || method == 2, "请选择支付方式");
            String id = newId();
            add("walletRecharges", obj("rechargeId", id, "userId", str(u, "userId"), "money", money(cents / 100.0),
                    "payMethod", method, "status", 0, "createTime", now()));
            // 待支付单交给支付 SDK；本机没有支付网关，不会有到账通知
            return ok(method == 2 ? obj("aliPaySign", aliPay("CZ" + id, cents / 100.0)) : obj("wxPaySign", wxPay("CZ" + id)));
        });
        registerSponsor();
        on("info/personalAuthentication", r -> authenticate(r, 1));
        on("info/enterpriseAuthentication", r -> authenticate(r, 2));
        on("sponsor/getSponsInfo", r -> {
            JsonObject u = requireUser(r), s = find("sponsors", "userId", str(u, "userId"));
            return ok(s != null ? s : obj("isAuthen", 0, "sponsPhone", str(u, "phone")));
        });
        on("sponsor/changeSponsInfo", r -> {
            JsonObject s = sponsor(r);
            check(r.has("sponsName"), "请输入主办方名称");
            if (r.has("sponsLogo")) {
                String url = Uploads.url(r.str("sponsLogo"));
                check(url != null, "logo已失效，请重新上传");
                s.addProperty("sponsLogo", url);
            }
            s.addProperty("sponsName", r.str("sponsName").trim());
            if (r.str("signature") != null)
                s.addProperty("sponsSignature", r.str("signature"));
            return ok();
        });
        on("sponsor/addBankCard", r -> {
            JsonObject u = requireUser(r);
            check(r.has("userName"), "请输入持卡人姓名");
            String no = r.has("cardNo") ? r.str("cardNo").replace(" ", "") : "";
            check(no.matches("\\d{12,19}"), "请输入正确的银行卡号");
            check(r.has("bankName"), "请输入银行名称");
            add("bankCards", obj("bankCardId", newId(), "userId", str(u, "userId"), "bankCardName", r.str("bankName").trim(),
                    "userName", r.str("userName").trim(), "cardNo", no));
            return ok();
        });
        on("sponsor/bankCardList", r -> ok(obj("bankCardList", where("bankCards", "userId", str(requireUser(r), "userId")))));
        on("sponsor/applyToCash", r -> {
            JsonObject s = sponsor(r), card = find("bankCards", "bankCardId", r.str("bankCardId"));
            check(card != null && eq(card, "userId", str(s, "userId")), "请选择到账银行");
            double yuan = r.num("money", 0) / 100.0;
            check(yuan > 0, "请输入正确的提现金额");
            check(yuan <= dec(s, "businessBalance") + 1e-9, "可提现余额不足");
            s.addProperty("businessBalance", round(dec(s, "businessBalance") - yuan));
            add("withdrawals", obj("id", newId(), "userId", str(s, "userId"), "bankCardId", str(card, "bankCardId"),
                    "money", money(yuan), "status", 0, "createTime", now()));
            ledger(str(s, "userId"), 1, 2, yuan, "提现");
            String no = str(card, "cardNo");
            add("sysMessages", obj("messageId", newId(), "userId", str(s, "userId"), "pushTime", now(), "coverPic", null,
                    "pushContent", "您申请提现" + money(yuan) + "元到" + str(card, "bankCardName") + "(尾号" + no.substring(no.length() - 4) + ")，预计1-3个工作日到账。"));
            return ok();
        });
    }

    static final String[] USERS_TAB = {"2356", "2", "3", "56"};    // 报名页签 全部/未使用/已验票/售后 -> 订单状态
    static final String[][] ITEMS = {{"activities", "activityId"}, {"matches", "matchId"}, {"notes", "noteId"}};

    static void registerSponsor() {
        on("sponsor/sponsReleaseList", r -> {
            String me = str(requireUser(r), "userId");
            List<JsonObject> a = new ArrayList<>(), m = new ArrayList<>(), n = new ArrayList<>();
            for (JsonObject o : mine(0, me))
                a.add(Activities.view(o, null));
            for (JsonObject o : mine(1, me))
                m.add(Activities.view(o, null));
            for (JsonObject o : mine(2, me))
                n.add(Orders.note(o.deepCopy()));
            return ok(obj("activity", a, "match", m, "note", n));
        });
        on("sponsor/mySponAcitvityList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : mine(0, str(sponsor(r), "userId"))) {
                List<JsonObject> f = Activities.fileds(str(o, "activityId"), false);
                l.add(obj("activityId", str(o, "activityId"), "activityTitle", str(o, "activityTitle"), "coverPic", str(o, "coverPic"),
                        "signEndTime", f.isEmpty() ? null : str(f.get(f.size() - 1), "signEndTime"), "saleNum", Activities.sold(1, str(o, "activityId"), Activities.PAID)));
            }
            return ok(obj("activityList", page(l, r)));
        });
        on("sponsor/mySponMatchList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : mine(1, str(sponsor(r), "userId")))
                l.add(obj("matchId", str(o, "matchId"), "matchTitle", str(o, "matchTitle"), "coverPic", str(o, "coverPic"),
                        "endTime", str(o, "endTime"), "saleNum", String.valueOf(Activities.sold(2, str(o, "matchId"), Activities.PAID))));
            return ok(obj("matchList", page(l, r)));
        });
        on("sponsor/mySponNoteList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : mine(2, str(sponsor(r), "userId")))    // 门票从今天起 60 天可订
                l.add(obj("noteId", str(o, "noteId"), "noteTitle", str(o, "noteTitle"), "coverPic", str(o, "coverPic"),
                        "endTime", date(60), "saleNum", Activities.sold(3, str(o, "noteId"), Activities.PAID)));
            return ok(obj("noteList", page(l, r)));
        });
        on("sponsor/mySponActivityUsers", r -> users(r, 1));
        on("sponsor/mySponMatchUsers", r -> users(r, 2));
        on("sponsor/mySponNoteUsers", r -> users(r, 3));
    }

    /** 主办方自己发布的活动(0)/赛事(1)/门票(2)，后发布的在前。 */
    static List<JsonObject> mine(int kind, String userId) {
        List<JsonObject> l = where(ITEMS[kind][0], "sponsorId", userId);
        Collections.reverse(l);
        return l;
    }

    /** 某活动/赛事/门票(goodType 1/2/3)的已付款订单按页签筛选 → 下单人 RegistrationUser，新的在前。 */
    static JsonObject users(Req r, int type) {
        String[] item = ITEMS[type - 1];
        JsonObject o = find(item[0], item[1], r.str(item[1]));
        check(o != null && eq(o, "sponsorId", str(sponsor(r), "userId")), "只能查看自己发布的项目");
        String tab = USERS_TAB[Math.max(0, Math.min(3, r.num("status", 0)))];
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : newest("orders", "goodId", r.str(item[1]), "createTime"))
            if (num(x, "goodType") == type && tab.contains(str(x, "orderStatus"))) {
                JsonObject u = find("users", "userId", str(x, "userId"));
                l.add(obj("icoUrl", str(u, "iconUrl"), "userName", str(u, "userName"), "underwrite", str(u, "underwrite"), "status", num(x, "orderStatus")));
            }
        return ok(obj("userList", page(l, r)));
    }

    /** 个人(1)/企业(2)认证: 存申请并直接通过（替身不设人工审核），用户成为主办方。 */
    static JsonObject authenticate(Req r, int kind) {
        JsonObject u = requireUser(r);
        check(num(u, "authentication") == 0, "您已是认证主办方");
        String logo = Uploads.url(r.str("logoUrl"));
        check(logo != null, "请设置主办方logo");
        check(r.has("sponsorName"), "请输入主办方名称");
        if (kind == 1)
            check(r.has("idCard") && (r.str("idCard").length() == 15 || r.str("idCard").length() == 18), "请输入正确的身份证号码");
        else
            check(r.has("enterpriseName") && r.has("businessCode"), "请填写企业名称和工商注册码");
        check(r.has("userName"), kind == 1 ? "请输入您的姓名" : "请输入法定代表人姓名");
        check(Uploads.url(r.str("positive")) != null && Uploads.url(r.str("fanm")) != null, "请上传身份证正反面照片");
        JsonObject a = obj("id", newId(), "userId", str(u, "userId"), "kind", kind, "logoUrl", logo, "createTime", now());
        for (String k : new String[]{"sponsorName", "userName", "idCard", "enterpriseName", "businessCode"})
            a.addProperty(k, r.str(k));
        for (String k : new String[]{"positive", "fanm", "businessPhoto", "otherPhoto"})
            a.addProperty(k, Uploads.url(r.str(k)));
        add("authApplications", a);
        u.addProperty("authentication", kind);
        add("sponsors", obj("userId", str(u, "userId"), "sponsName", r.str("sponsorName").trim(), "sponsLogo", logo,
                "sponsSignature", "", "sponsPhone", str(u, "phone"), "isAuthen", 1, "businessBalance", 0));
        return ok();
    }

    /** 当前用户的主办方资料；非主办方以 "您还不是认证主办方" 结束。 */
    static JsonObject sponsor(Req r) {
        JsonObject s = find("sponsors", "userId", str(requireUser(r), "userId"));
        check(s != null, "您还不是认证主办方");
        return s;
    }

    /** by = value 的记录，按 field（时间文本）新到旧；同一时间的后加的在前。 */
    static List<JsonObject> newest(String name, String by, String value, String field) {
        List<JsonObject> l = where(name, by, value);
        Collections.reverse(l);
        l.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, field))).reversed());
        return l;
    }

    /** 记一笔收支: userType 0 用户钱包/1 主办方，type 1 收入/2 支出。 */
    static void ledger(String userId, int userType, int type, double yuan, String tradeType) {
        add("ledger", obj("id", newId(), "userId", userId, "userType", userType, "type", type, "money", money(yuan),
                "tradeType", tradeType, "payTime", now()));
    }

    /** 记一笔积分并改用户的 score: type 同 IntegralDetail（0 兑换…6 erp对接），score 有符号。 */
    static void points(JsonObject user, int type, int score) {
        user.addProperty("score", num(user, "score") + score);
        add("pointLogs", obj("id", newId(), "userId", str(user, "userId"), "type", type, "score", score, "time", now()));
    }

    /** 测试用: 该手机号用户最近一张充值单 "金额 状态"（状态 0 待支付），没有则 null。 */
    public static String lastRecharge(String phone) {
        synchronized (Server.class) {
            JsonObject u = find("users", "phone", phone);
            List<JsonObject> l = u == null ? new ArrayList<>() : where("walletRecharges", "userId", str(u, "userId"));
            return l.isEmpty() ? null : str(l.get(l.size() - 1), "money") + " " + str(l.get(l.size() - 1), "status");
        }
    }
}
