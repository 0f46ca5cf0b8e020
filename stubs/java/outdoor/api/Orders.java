/*
 * 替身后端（见 Server）的门票、订单、支付、电子票、验票部分。
 * 集合（其他领域按此形状读写 orders）:
 *  orders {orderId, userId(下单人), goodType(1 活动/2 赛事/3 门票), goodId(activityId/matchId/noteId),
 *    projectId(场次 fiedId / 赛事项目 / 门票套餐), timeId(门票日期, 仅门票), goodName, goodUrl(封面),
 *    sponsorId(主办方 userId), sponsorName, sponsorUrl, goodNum int(份数 = 电子票张数), goodPrice "99.00"(单价),
 *    payMoney "198.00"(应付; 支付后为实付), goodTime(出行/比赛/游玩日期), goodAddress,
 *    signUpUser [{userName, phone}](报名人/联系人, 电子票持有人按序取, 不够取第一个),
 *    orderStatus int(1 待付款/2 待参与/3 已完成/4 已取消/5 退款申请中/6 已退款), createTime,
 *    以及支付后 payMethod, couponId, payTime; 退款 refundRemark, refundTime}。
 *    已售份数 = orderStatus 为 2/3/5 的订单 goodNum 之和（各领域由此算 buyPeople/num/saleNum）。
 *    活动/赛事报名（Activities）只需建 orderStatus 1 的订单；支付、取消、退款、电子票都在这里。
 *  notes {noteId, sponsorId(发布者 userId), city, noteTitle, coverPic, noteBanner[], destination, notePlace, noteContent, GCJ02{lng,lat}},
 *  noteProjects {projectId, noteId, projectName, projectMoney, minLimitNum, maxLimitNum, closed[不可订的日期]}；
 *    可订日期为今天起 60 天，timeId = "yyyy-MM-dd_projectId"。评分、收藏、评价读 comments / collections（类型 3）。
 *  eTickets {ticketId, orderId, noteNo(12 位数字票码), noteStatus(1 未使用/2 已使用/3 已退款), userName, userPhone, usedTime, usedBy}
 */
package outdoor.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static outdoor.api.Server.*;

class Orders {

    static final String[] TABS = {"123456", "1", "23", "56"};    // 订单页签 全部/待付款/已支付/售后 -> 订单状态

    static void register() {
        on("note/noteList", r -> {
            String city = r.city("place"), key = r.has("searchValue") ? r.str("searchValue").trim() : null;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : list("notes"))
                if ((city == null || str(n, "city").startsWith(city))
                        && (key == null || (str(n, "noteTitle") + str(n, "destination") + str(n, "notePlace")).contains(key)))
                    l.add(note(n.deepCopy()));
            return ok(obj("noteList", page(l, r)));
        });
        on("note/noteDetail", r -> {
            JsonObject n = note(Stays.detail("notes", 3, "noteId", r));
            n.remove("evalStar");
            n.add("noteProject", gson.toJsonTree(where("noteProjects", "noteId", r.str("noteId"))));
            return ok(n);
        });
        on("note/noteTimeDetail", r -> {
            JsonObject p = project(r.str("noteId"), r.str("projectId")).deepCopy();
            JsonArray times = new JsonArray();
            for (int d = 0; d < 60; d++)
                times.add(obj("timeId", date(d) + "_" + str(p, "projectId"), "projectTime", date(d), "projectMoney", str(p, "projectMoney"),
                        "isOk", closed(p, date(d)) ? 1 : 0, "maxLimitNum", num(p, "maxLimitNum"), "minLimitNum", num(p, "minLimitNum")));
            p.add("projectTime", times);
            return ok(p);
        });
        on("note/signNoteOrder", Orders::signNoteOrder);
        on("activity/payActivityOrder", r -> pay(r, r.str("activityOrderId")));
        on("match/payMatchOrder", r -> pay(r, r.str("matchOrderId")));
        on("note/payNoteOrder", r -> pay(r, r.str("noteOrderId")));
        on("index/defirendOrderList", r -> {
            String tab = TABS[Math.max(0, Math.min(3, r.num("orderStatus", 0)))];
            List<JsonObject> l = where("orders", "userId", str(requireUser(r), "userId"));
            l.removeIf(o -> !tab.contains(str(o, "orderStatus")));
            l.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).reversed());
            return ok(obj("orderList", page(l, r)));
        });
        on("index/defirendOrderDetail", r -> ok(own(r)));
        on("index/cancleOrder", r -> {
            JsonObject o = own(r);
            check(num(o, "orderStatus") == 1, "订单状态已改变");
            o.addProperty("orderStatus", 4);
            return ok();
        });
        on("index/orderRefundApply", r -> {
            JsonObject o = own(r);
            check(num(o, "orderStatus") == 2, "该订单不能申请退款");
            check(r.has("refundRemark"), "请输入退款说明");
            check(where("eTickets", "orderId", str(o, "orderId")).stream().noneMatch(t -> num(t, "noteStatus") == 2), "电子票已使用，不能退款");
            o.addProperty("orderStatus", 5);
            o.addProperty("refundRemark", r.str("refundRemark"));
            o.addProperty("refundTime", now());
            message(o, "您的订单「" + str(o, "goodName") + "」已申请退款，工作人员审核后将退款到支付渠道。");
            return ok();
        });
        on("index/electronicTicket", r -> {
            JsonObject o = own(r);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : where("eTickets", "orderId", str(o, "orderId"))) {
                JsonObject e = t.deepCopy();
                for (String f : new String[]{"goodId", "sponsorName", "goodAddress", "goodTime"})
                    e.add(f, o.get(f));
                e.addProperty("goodPrice", dec(o, "goodPrice"));
                l.add(e);
            }
            return ok(obj("noteList", l));
        });
        on("index/orderScavenging", r -> {
            JsonObject u = requireUser(r), t = find("eTickets", "noteNo", r.has("noteNo") ? r.str("noteNo").trim() : null);
            check(t != null, "票据不存在");
            JsonObject o = checkable(u, t);
            return ok(obj("picUrl", str(o, "goodUrl"), "projectName", str(o, "goodName"), "projectTime", str(o, "goodTime"), "orderTickeyId", str(t, "ticketId")));
        });
        on("index/useTicket", r -> {
            JsonObject u = requireUser(r), t = find("eTickets", "ticketId", r.str("orderTickeyId"));
            check(t != null, "票据不存在");
            JsonObject o = checkable(u, t);
            t.addProperty("noteStatus", 2);
            t.addProperty("usedTime", now());
            t.addProperty("usedBy", str(u, "userId"));
            if (where("eTickets", "orderId", str(o, "orderId")).stream().allMatch(x -> num(x, "noteStatus") == 2))
                o.addProperty("orderStatus", 3);
            return ok();
        });
    }

    /** 门票列表/详情共有: 起价、评分（整数文本）、发布者。 */
    static JsonObject note(JsonObject n) {
        String id = str(n, "noteId");
        n.addProperty("money", money(where("noteProjects", "noteId", id).stream().mapToDouble(p -> dec(p, "projectMoney")).min().orElse(0)));
        n.addProperty("evaluateStar", Activities.star(3, id));
        JsonObject s = find("users", "userId", str(n, "sponsorId"));
        n.add("publisher", obj("publisherName", s == null ? "" : str(s, "userName")));
        return n;
    }

    static JsonObject project(String noteId, String projectId) {
        JsonObject p = find("noteProjects", "projectId", projectId);
        check(p != null && eq(p, "noteId", noteId), "门票套餐不存在");
        return p;
    }

    static boolean closed(JsonObject p, String day) {
        return p.getAsJsonArray("closed").contains(new JsonPrimitive(day));
    }

    static JsonObject signNoteOrder(Req r) {
        JsonObject u = requireUser(r), n = find("notes", "noteId", r.str("noteId"));
        check(n != null, "门票不存在或已下架");
        JsonObject p = project(r.str("noteId"), r.str("projectId"));
        String day = r.has("timeId") ? r.str("timeId").split("_")[0] : "";
        check((day + "_" + str(p, "projectId")).equals(r.str("timeId")) && day.compareTo(date(0)) >= 0 && day.compareTo(date(59)) <= 0, "请选择门票日期");
        check(!closed(p, day), "该日期不可预订");
        check(r.has("contacts"), "请输入联系人");
        check(r.has("contactsPhone"), "请输入电话号码");
        int num = r.num("num", 0), bought = 0;
        check(num >= num(p, "minLimitNum") && num > 0, "该日期单人最少购买" + Math.max(1, num(p, "minLimitNum")) + "张");
        for (JsonObject o : where("orders", "userId", str(u, "userId")))
            if (eq(o, "projectId", str(p, "projectId")) && eq(o, "goodTime", day) && "1235".contains(str(o, "orderStatus")))
                bought += num(o, "goodNum");
        check(bought + num <= num(p, "maxLimitNum"), "该日期一个账号最多购买" + num(p, "maxLimitNum") + "张");
        JsonObject s = find("users", "userId", str(n, "sponsorId"));
        String id = newId(), total = money(dec(p, "projectMoney") * num);
        add("orders", obj("orderId", id, "userId", str(u, "userId"), "goodType", 3, "goodId", str(n, "noteId"),
                "projectId", str(p, "projectId"), "timeId", r.str("timeId"), "goodName", str(n, "noteTitle") + " " + str(p, "projectName"),
                "goodUrl", str(n, "coverPic"), "sponsorId", str(s, "userId"), "sponsorName", str(s, "userName"), "sponsorUrl", str(s, "iconUrl"),
                "goodNum", num, "goodPrice", str(p, "projectMoney"), "payMoney", total, "goodTime", day, "goodAddress", str(n, "notePlace"),
                "signUpUser", new JsonObject[]{obj("userName", r.str("contacts"), "phone", r.str("contactsPhone"))},
                "orderStatus", 1, "createTime", now()));
        return ok(obj("orderId", id, "money", total));
    }

    static JsonObject own(Req r) {
        JsonObject u = requireUser(r), o = find("orders", "orderId", r.str("orderId"));
        check(o != null && eq(o, "userId", str(u, "userId")), "订单不存在");
        return o;
    }

    /**
     * 三个支付接口（支付方式 1 微信/2 支付宝/3 礼品卡余额/4 账户余额）: 订单已不待付款时答 status 2；
     * 3/4 校验安全密码与余额后扣款并完成支付；1/2 返回签名串，没有真实网关，订单保持待付款。
     */
    static JsonObject pay(Req r, String orderId) {
        JsonObject u = requireUser(r), o = find("orders", "orderId", orderId);
        check(o != null && eq(o, "userId", str(u, "userId")), "订单不存在");
        if (num(o, "orderStatus") != 1)
            return reply(2, num(o, "orderStatus") == 4 ? "订单已取消" : "订单已支付", null);
        double due = dec(o, "payMoney");
        JsonObject c = r.has("couponId") ? find("userCoupons", "couponsId", r.str("couponId")) : null;
        if (r.has("couponId")) {
            check(c != null && eq(c, "userId", str(u, "userId")) && num(c, "status") == 0 && str(c, "deadline").compareTo(date(0)) >= 0, "优惠券不可用");
            check(num(c, "couponsType") != 1 || dec(c, "needMoney") <= due, "订单金额未达到优惠券使用门槛");
            due = Math.max(0, due - dec(c, "money"));
        }
        int method = r.num("payMethod", 0);
        if (due > 0 && (method == 1 || method == 2)) {
            return ok(method == 1 ? obj("wxPaySign", wxPay(orderId)) : obj("aliPaySign", aliPay(orderId, due)));
        }
        if (due > 0) {
            check(method == 3 || method == 4, "请选择支付方式");
            debit(u, method == 3 ? "giftBalance" : "walletMoney", r.str("password"), due);
        }
        if (c != null) {
            c.addProperty("status", 1);
            c.addProperty("orderId", orderId);
        }
        o.addProperty("orderStatus", 2);
        o.addProperty("payMoney", money(due));
        o.addProperty("payMethod", method);
        o.addProperty("couponId", c == null ? "" : str(c, "couponsId"));
        o.addProperty("payTime", now());
        JsonArray su = o.getAsJsonArray("signUpUser");
        for (int i = 0; i < num(o, "goodNum"); i++) {
            JsonObject h = su == null || su.size() == 0 ? new JsonObject() : su.get(Math.min(i, su.size() - 1)).getAsJsonObject();
            String no;
            do {
                no = String.valueOf(100000000000L + (long) (Accounts.random.nextDouble() * 899999999999L));
            } while (find("eTickets", "noteNo", no) != null);
            add("eTickets", obj("ticketId", newId(), "orderId", orderId, "noteNo", no, "noteStatus", 1, "userName", str(h, "userName"), "userPhone", str(h, "phone")));
        }
        // 记账: 余额支付记用户支出，主办方记收入并入可提现余额；积分按 pointsPerYuan，类型与 goodType 相同（1 活动/2 赛事/3 门票）
        String trade = new String[]{"活动报名", "赛事报名", "门票购买"}[num(o, "goodType") - 1];
        if (method == 4)
            Wallets.ledger(str(u, "userId"), 0, 2, due, trade);
        JsonObject sp = find("sponsors", "userId", str(o, "sponsorId"));
        if (sp != null && due > 0) {
            sp.addProperty("businessBalance", round(dec(sp, "businessBalance") + due));
            Wallets.ledger(str(sp, "userId"), 1, 1, due, trade);
        }
        int points = (int) (due * Double.parseDouble(conf("pointsPerYuan")));
        if (points > 0)
            Wallets.points(u, num(o, "goodType"), points);
        u.addProperty("consumptionTimes", num(u, "consumptionTimes") + 1);
        message(o, "您的订单「" + str(o, "goodName") + "」支付成功，电子票已生成。");
        return ok();
    }

    /** 验票: 调用者须是该票所属项目的主办方，票未使用、未退款。返回票所属订单。 */
    static JsonObject checkable(JsonObject u, JsonObject t) {
        JsonObject o = find("orders", "orderId", str(t, "orderId"));
        check(eq(o, "sponsorId", str(u, "userId")), "无权核销该票");
        check(num(t, "noteStatus") != 2, "该票已使用");
        check(num(t, "noteStatus") == 1 && num(o, "orderStatus") != 6, "该票已退款");
        check(num(o, "orderStatus") != 5, "该订单正在申请退款");
        return o;
    }

    static void message(JsonObject o, String text) {
        add("sysMessages", obj("messageId", newId(), "userId", str(o, "userId"), "pushContent", text, "pushTime", now(), "coverPic", str(o, "goodUrl")));
    }
}
