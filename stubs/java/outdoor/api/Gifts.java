/*
 * 替身后端（见 Server）的礼品卡、优惠券、积分商城部分。
 * 集合: giftPictures {giftCardPic, bannerPic[]},
 * giftCards {cardNo, cardPassword, money, cardMoney "500.00", cardType(1 实体/2 电子), deadline, cardStatus(1 未用/2 已用),
 *   buyTime, buyerUserId, rechargeId, redeemedBy, redeemedTime},
 * giftRecharges {rechargeId, orderId(= rechargeId), userId, type(1 充值/2 电子卡/3 实体卡), money, num, cardMoney [{money, num}](字符串),
 *   orderStatus(1 待付款/2 待确认(实体卡已付)/3 已完成), buyTime, payMethod, payTime, invoice, address, logistics, courierNumber},
 * userCoupons（Accounts.grantCoupon 的形状; status 0 未用/1 已用, redeemCode）, redeemCodes {code, templateId, maxUses, usedCount},
 * integralGoods {goodId, goodName, goodUrl, goodUrlList, goodPrice "200", goodNum "12"(已兑换), inventory, goodContent,
 *   commodityIntroduction, exchangeRules},
 * goodsOrders {orderId, userId, goodId, goodName, goodUrl, goodNum, goodScore, acceptUser, phone, acceptAddress,
 *   orderStatus(1 待发货/2 待收货/3 已完成), expressCompany, expressNo, createTime}。
 */
package outdoor.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static outdoor.api.Server.*;

public class Gifts {

    static void register() {
        on("info/giftCardGetPictures", r -> ok(list("giftPictures").get(0)));
        on("info/rechargeGiftBalance", r -> recharge(r, 1));
        on("info/rechargeElectronicsGiftCard", r -> recharge(r, 2));
        on("info/rechargeEntityGiftCard", Gifts::entityOrder);
        on("info/rechargeCardPay", Gifts::pay);
        on("info/getElectronicsGiftCardList", r -> {
            String id = str(requireUser(r), "userId");
            return ok(obj("electronicsGiftCard", page(newest("giftCards", c -> eq(c, "buyerUserId", id) && num(c, "cardType") == 2), r)));
        });
        on("info/getEntityGiftBalance", r -> {
            String id = str(requireUser(r), "userId");
            return ok(obj("entityGiftCard", page(newest("giftRecharges", g -> eq(g, "userId", id) && num(g, "type") == 3), r)));
        });
        on("info/entityGiftBalanceReceive", Gifts::receive);
        on("info/addUserCardBalance", Gifts::addCard);
        on("info/getUserGiftList", r -> {
            String id = str(requireUser(r), "userId");
            List<JsonObject> l = filter("giftCards", c -> eq(c, "redeemedBy", id));
            l.sort(Comparator.comparing((JsonObject c) -> str(c, "redeemedTime")).reversed());
            return ok(obj("cardList", page(l, r)));
        });
        on("info/couponsList", Gifts::coupons);
        on("info/currencyToDia", Gifts::redeem);
        on("info/couponDescription", r -> ok(obj("description", conf("couponDescription"))));
        on("info/integralGoodList", r -> {
            String name = r.has("goodName") ? r.str("goodName").trim() : "";
            return ok(obj("goodList", page(filter("integralGoods", g -> str(g, "goodName").contains(name)), r)));
        });
        on("info/integralGoodDetail", r -> ok(good(r.str("goodId"))));
        on("info/exchangeIntegralGood", Gifts::exchange);
        on("info/integralGoodOrderList", r -> {
            String id = str(requireUser(r), "userId");
            int tab = r.num("orderStatus", 0);
            List<JsonObject> l = newest("goodsOrders", o -> eq(o, "userId", id) && (tab == 0 || num(o, "orderStatus") == tab));
            return ok(obj("totalCount", l.size(), "orderList", page(l, r)));
        });
        on("info/integralGoodConfirmReceipt", r -> {
            JsonObject u = requireUser(r), o = find("goodsOrders", "orderId", r.str("orderId"));
            check(o != null && eq(o, "userId", str(u, "userId")), "订单不存在");
            check(num(o, "orderStatus") == 2, "订单状态已改变");
            o.addProperty("orderStatus", 3);
            return ok();
        });
    }

    /** 测试用: 集合里 field = value 的记录（JSON 文本）。 */
    public static String rows(String name, String field, String value) {
        synchronized (Server.class) {
            return gson.toJson(where(name, field, value));
        }
    }

    static List<JsonObject> filter(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(name))
            if (p.test(o))
                l.add(o);
        return l;
    }

    /** 按插入先后倒序（最新在前）。 */
    static List<JsonObject> newest(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = filter(name, p);
        Collections.reverse(l);
        return l;
    }

    static JsonObject address(JsonObject u, String addressId) {
        JsonObject a = find("addresses", "addressId", addressId);
        return a != null && eq(a, "userId", str(u, "userId")) ? a : null;
    }

    static JsonObject recharge(Req r, int type) {
        JsonObject u = requireUser(r);
        double money = round(r.dec("money", 0));
        check(money >= 100 && money <= 10000, "金额最小为100,最大为10000");
        return ok(obj("user", rechargeUser(u, newRecharge(u, type, money))));
    }

    static JsonObject newRecharge(JsonObject u, int type, double money) {
        String id = newId();
        return add("giftRecharges", obj("rechargeId", id, "orderId", id, "userId", str(u, "userId"), "type", type,
                "money", money, "orderStatus", 1, "buyTime", now(), "cardType", 1));
    }

    static JsonObject rechargeUser(JsonObject u, JsonObject g) {
        return obj("type", num(g, "type"), "rechargeId", str(g, "rechargeId"), "rechargeMoney", dec(g, "money"),
                "userId", str(u, "userId"), "userName", str(u, "userName"), "userPhone", str(u, "phone"), "userIdCard", "");
    }

    static JsonObject entityOrder(Req r) {
        JsonObject u = requireUser(r);
        JsonArray items = new JsonArray(), in;
        try {
            in = new JsonParser().parse(r.str("moneyParam")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw error("请选择礼品卡面额");
        }
        check(in.size() > 0, "请选择礼品卡面额");
        double total = 0;
        int count = 0;
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            double money = round(dec(o, "money"));
            int n = num(o, "num");
            check(money >= 100 && money <= 10000 && n >= 1, "礼品卡面额或数量有误");
            total += money * n;
            count += n;
            items.add(obj("money", money(money), "num", String.valueOf(n)));
        }
        check(total <= 10000, "购买金额最大为10000");
        JsonObject g = newRecharge(u, 3, round(total));
        g.addProperty("num", count);
        g.add("cardMoney", items);
        return ok(obj("user", rechargeUser(u, g)));
    }

    static JsonObject pay(Req r) {
        JsonObject u = requireUser(r), g = find("giftRecharges", "rechargeId", r.str("rechargeId"));
        check(g != null && eq(g, "userId", str(u, "userId")), "订单不存在");
        if (num(g, "orderStatus") != 1)
            return reply(2, "订单已支付", null);
        JsonObject addr = r.has("addressId") ? address(u, r.str("addressId")) : null;
        check(num(g, "type") != 3 || addr != null, "请选择收货地址");
        if (r.num("isNeedInvoice", 0) == 1)
            g.add("invoice", obj("invoiceType", r.num("invoiceType", 0), "invoiceTitle", r.str("invoiceTitle"),
                    "invoiceNumber", r.str("invoiceNumber"), "invoceContent", r.str("invoceContent"),
                    "invoiceMoney", r.str("invoiceMoney"), "address", addr));
        if (num(g, "type") == 3)
            g.add("address", addr);
        int method = r.num("payMethod", 0);
        double money = dec(g, "money");
        g.addProperty("payMethod", method);
        if (method == 3) {
            debit(u, "walletMoney", r.str("password"), money);
            Wallets.ledger(str(u, "userId"), 0, 2, money, new String[]{"礼品卡充值", "电子卡购买", "实体卡购买"}[num(g, "type") - 1]);
            paid(u, g);
            return ok();
        }
        check(method == 1 || method == 2, "请选择支付方式");
        // 第三方支付: 只发出待支付凭据，没有真实网关确认，订单保持待付款
        return ok(method == 1 ? obj("wxPay", wxPay(str(g, "rechargeId"))) : obj("aliPay", aliPay(str(g, "rechargeId"), money)));
    }

    /** 支付完成: 充值入礼品卡余额 / 发一张电子卡 / 实体卡订单转待确认。 */
    static void paid(JsonObject u, JsonObject g) {
        int type = num(g, "type");
        double money = dec(g, "money");
        g.addProperty("orderStatus", type == 3 ? 2 : 3);
        g.addProperty("payTime", now());
        if (type == 1)
            u.addProperty("giftBalance", round(dec(u, "giftBalance") + money));
        else if (type == 2)
            newCard(2, money, str(u, "userId"), str(g, "rechargeId"));
    }

    static JsonObject newCard(int cardType, double money, String buyer, String rechargeId) {
        String no;
        do {
            no = (cardType == 2 ? "8" : "6") + String.format("%015d", (long) (Accounts.random.nextDouble() * 1e15));
        } while (find("giftCards", "cardNo", no) != null);
        return add("giftCards", obj("cardNo", no, "cardPassword", String.valueOf(100000 + Accounts.random.nextInt(900000)),
                "money", money, "cardMoney", money(money), "cardType", cardType, "deadline", date(3 * 365), "cardStatus", 1,
                "buyTime", now(), "buyerUserId", buyer, "rechargeId", rechargeId));
    }

    /** 实体卡确认收货: 订单完成，卡片随之生效（卡号与密码印在寄出的卡上）。 */
    static JsonObject receive(Req r) {
        JsonObject u = requireUser(r), g = find("giftRecharges", "orderId", r.str("orderId"));
        check(g != null && num(g, "type") == 3 && eq(g, "userId", str(u, "userId")), "订单不存在");
        check(num(g, "orderStatus") == 2, "订单状态已改变");
        g.addProperty("orderStatus", 3);
        for (JsonElement e : g.getAsJsonArray("cardMoney"))
            for (int i = 0; i < num(e.getAsJsonObject(), "num"); i++)
                newCard(1, dec(e.getAsJsonObject(), "money"), str(u, "userId"), str(g, "orderId"));
        return ok();
    }

    static JsonObject addCard(Req r) {
        JsonObject u = requireUser(r), c = find("giftCards", "cardNo", r.has("cardNo") ? r.str("cardNo").trim() : null);
        check(c != null && eq(c, "cardPassword", r.str("cardPassword")), "卡号或密码错误");
        check(num(c, "cardStatus") == 1, "该卡已使用");
        check(str(c, "deadline").compareTo(date(0)) >= 0, "该卡已过期");
        c.addProperty("cardStatus", 2);
        c.addProperty("redeemedBy", str(u, "userId"));
        c.addProperty("redeemedTime", now());
        u.addProperty("giftBalance", round(dec(u, "giftBalance") + dec(c, "money")));
        add("sysMessages", obj("messageId", newId(), "userId", str(u, "userId"), "pushTime", now(),
                "pushContent", "礼品卡" + str(c, "cardNo") + "添加成功，￥" + money(dec(c, "money")) + "已计入礼品卡余额。",
                "coverPic", base() + "outdoor/img/giftcard.png"));
        return ok();
    }

    /** 我的可用优惠券；带 orderId 时只列该订单可用的（满减券需达到门槛）。 */
    static JsonObject coupons(Req r) {
        String id = str(requireUser(r), "userId");
        JsonObject order = r.has("orderId") ? find("orders", "orderId", r.str("orderId")) : null;
        check(!r.has("orderId") || order != null && eq(order, "userId", id), "订单不存在");
        double pay = order == null ? 0 : dec(order, "payMoney");
        List<JsonObject> l = newest("userCoupons", c -> eq(c, "userId", id) && num(c, "status") == 0
                && str(c, "deadline").compareTo(date(0)) >= 0 && (order == null || num(c, "couponsType") != 1 || dec(c, "needMoney") <= pay));
        return ok(obj("coupons", page(l, r), "totalCount", l.size()));
    }

    static JsonObject redeem(Req r) {
        String id = str(requireUser(r), "userId"), code = r.has("couponsNo") ? r.str("couponsNo").trim().toUpperCase() : null;
        check(code != null, "请输入兑换码");
        JsonObject rc = find("redeemCodes", "code", code);
        check(rc != null, "兑换码不存在");
        check(num(rc, "usedCount") < num(rc, "maxUses"), "兑换码已被领完");
        check(filter("userCoupons", c -> eq(c, "userId", id) && eq(c, "redeemCode", code)).isEmpty(), "您已兑换过该优惠券");
        Accounts.grantCoupon(id, find("couponTemplates", "templateId", str(rc, "templateId"))).addProperty("redeemCode", code);
        rc.addProperty("usedCount", num(rc, "usedCount") + 1);
        return ok();
    }

    static JsonObject good(String goodId) {
        JsonObject g = find("integralGoods", "goodId", goodId);
        check(g != null, "商品不存在");
        return g;
    }

    static JsonObject exchange(Req r) {
        JsonObject u = requireUser(r), g = good(r.str("goodId"));
        int n = r.num("goodNum", 0), total = Integer.parseInt(str(g, "goodPrice")) * n;
        check(n >= 1, "请选择兑换数量");
        check(num(g, "inventory") >= n, "商品库存不足");
        check(num(u, "score") >= total, "积分不足");
        JsonObject a = address(u, r.str("addressId"));
        check(a != null, "请选择收货地址");
        g.addProperty("inventory", num(g, "inventory") - n);
        g.addProperty("goodNum", String.valueOf(num(g, "goodNum") + n));
        Wallets.points(u, 0, -total);
        add("goodsOrders", obj("orderId", newId(), "userId", str(u, "userId"), "goodId", str(g, "goodId"),
                "goodName", str(g, "goodName"), "goodUrl", str(g, "goodUrl"), "goodNum", String.valueOf(n),
                "goodScore", String.valueOf(total), "acceptUser", str(a, "name"), "phone", str(a, "phone"),
                "acceptAddress", str(a, "province") + str(a, "city") + str(a, "district") + str(a, "detail"),
                "orderStatus", 1, "createTime", now()));
        return ok();
    }
}
