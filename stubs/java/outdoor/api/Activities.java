/*
 * 替身后端（见 Server）的活动、赛事、评价、收藏、关注部分。
 * 集合（其他领域可按此形状读）:
 *  activities {activityId, sponsorId(主办方 userId), labelId, city, activityTitle, coverPic, activityBanner[], detail(出发地),
 *    collectionPlace, destination, starEndTime(行程说明), totaPeople(0 不限), activityContent, mattersNeedingAttention, GCJ02, createTime},
 *  activityFileds {fiedId, activityId, filedTime, signEndTime, filedMoney}（出发日期），
 *  matches {matchId, sponsorId, labelId, city, matchTitle, matcheTitle(主办名), coverPic, matchPlace, destination,
 *    signStartTime, signEndTime, startTime, endTime, allNum(名额), matchContent, agreement, GCJ02, createTime},
 *  matchProjects {projectId, matchId, projectName, projectMoney},
 *  comments {evaluateId, targetType(1 活动/2 赛事/3 门票/4 美食/5 民宿), targetId, userId, evalUserName, evalUserPic, evalContent,
 *    evalPic[], evalStar, evalTime}（即 CommentInfo 加 targetType/targetId/userId，按时间先后追加）,
 *  collections {collectionId, userId, type(同上), targetId, createTime}。
 *  报名建 orderStatus 1 的 orders（形状见 Orders; 出行人取自 Profiles 的 commInfos）: 活动 goodType 1, projectId = fiedId; 赛事 goodType 2, projectId = 项目, entrant = 报名表。
 *  关注用 Accounts 的 follows。其他领域的详情可用 star / evaluate / isCollection / collectionNum(类型, id)。
 */
package outdoor.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static outdoor.api.Server.*;

class Activities {

    // 评价/收藏对象 (类型 1..5): 集合, id 字段(也是参数名), 标题, 图片, 评价列表, 评价, 收藏 接口
    static final String[][] TARGETS = {
            {"activities", "activityId", "activityTitle", "coverPic", "activity/activityEvaluateList", "activity/commentActivity", "activity/collectionActivity"},
            {"matches", "matchId", "matchTitle", "coverPic", "match/matchEvaluateList", "match/commentMatch", "match/collectionMatch"},
            {"notes", "noteId", "noteTitle", "coverPic", "note/noteEvaluateList", "note/commentNote", "note/collectionNote"},
            {"foodStores", "storeId", "name", "iconUrl", "foodStore/storeEvaluateList", "foodStore/commentStore", "foodStore/collectionFoodStore"},
            {"homestays", "homestayId", "name", "iconUrl", "homestay/homestayEvaluateList", "homestay/commentHomestay", "homestay/collectionHomestay"}};
    static final List<Integer> LIVE = Arrays.asList(1, 2, 3, 5), PAID = Arrays.asList(2, 3, 5);
    static final String[] ENTRANT = {"userName", "sex", "cardType", "cardNo", "phone", "place", "birthDay", "urgentUser", "urgentPhone", "bloodType", "clothesSize", "isBuyInsurance"};

    static void register() {
        on("activity/activityList", r -> ok(obj("activityList", views(page(items("activities", r, r.city("region"), r.str("searchValue")), r), null))));
        on("activity/activityDetail", r -> ok(view(item(1, r.str("activityId")), optUser(r))));
        on("activity/activityTimeList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : fileds(r.str("activityId"), false))
                if (r.has("searchTime") && str(f, "filedTime").startsWith(r.str("searchTime")))
                    l.add(f);
            return ok(obj("filedList", l));
        });
        on("activity/signUpActivity", Activities::signUpActivity);
        on("match/matchList", r -> ok(obj("matchList", views(page(items("matches", r, r.city("searchValue"), r.str("searchValue")), r), null))));
        on("match/matchDetail", r -> ok(view(item(2, r.str("matchId")), optUser(r))));
        on("match/signUpMatch", Activities::signUpMatch);
        for (int i = 0; i < TARGETS.length; i++) {
            int type = i + 1;
            on(TARGETS[i][4], r -> ok(obj("evalList", page(evaluate(type, r.str(TARGETS[type - 1][1])), r))));
            on(TARGETS[i][5], r -> comment(r, type));
            on(TARGETS[i][6], r -> collect(r, type));
        }
        on("info/myCollection", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : sorted(where("collections", "userId", str(requireUser(r), "userId")), "createTime")) {
                String[] t = TARGETS[num(c, "type") - 1];
                JsonObject o = item(num(c, "type"), str(c, "targetId"));
                if (o != null)
                    l.add(obj("collectionId", str(c, "collectionId"), "collectionType", num(c, "type"), "productId", str(c, "targetId"),
                            "productName", str(o, t[2]), "productPic", str(o, t[3])));
            }
            return ok(obj("collections", page(l, r), "totalCount", l.size()));
        });
        on("info/fansList", r -> ok(obj("fansList", page(people(requireUser(r), "followUserId", "userId"), r))));
        on("info/focusList", r -> ok(obj("userList", page(people(requireUser(r), "userId", "followUserId"), r))));
        on("info/focus", r -> {
            JsonObject u = requireUser(r), f = find("users", "userId", r.str("userId")), old = follow(u, r.str("userId"));
            check(f != null, "用户不存在");
            check(f != u, "不能关注自己");
            if (r.num("type", 0) == 0 && old == null)
                add("follows", obj("userId", str(u, "userId"), "followUserId", str(f, "userId"), "createTime", now()));
            else if (r.num("type", 0) == 1 && old != null)
                remove("follows", old);
            return ok();
        });
        on("sponsor/getUserReplace", r -> {
            int type = r.num("type", 1);
            List<JsonObject> l = new ArrayList<>();
            if (type >= 1 && type <= 3)
                for (JsonObject o : sorted(where(TARGETS[type - 1][0], "sponsorId", r.str("userId")), "createTime"))
                    l.add(obj("id", str(o, TARGETS[type - 1][1]), "coverPic", str(o, "coverPic"), "title", str(o, TARGETS[type - 1][2]), "createTime", str(o, "createTime")));
            return ok(page(l, r));
        });
    }

    // ---- 活动与赛事 ----

    /** 按城市（或赛事的关键字）、标签与关键字筛选，按开始时间排序。 */
    static List<JsonObject> items(String name, Req r, String city, String keyword) {
        List<JsonObject> l = new ArrayList<>();
        boolean match = name.equals("matches");
        for (JsonObject o : list(name)) {
            String title = str(o, match ? "matchTitle" : "activityTitle") + str(o, "destination") + str(o, match ? "matchPlace" : "detail");
            boolean inCity = city == null || str(o, "city").replaceFirst("市$", "").equals(city);
            boolean hasWord = blank(keyword) || keyword.equals("全国") || title.contains(keyword.trim());
            if ((match ? inCity || hasWord : inCity && hasWord) && (!r.has("labelId") || eq(o, "labelId", r.str("labelId"))))
                l.add(o);
        }
        l.sort(Comparator.comparing(o -> match ? str(o, "startTime") : fileds(str(o, "activityId"), true).isEmpty() ? "~" : str(fileds(str(o, "activityId"), true).get(0), "filedTime")));
        return l;
    }

    static List<JsonObject> views(List<JsonObject> items, JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : items)
            l.add(view(o, me));
        return l;
    }

    /** activities / matches 记录 → ActivityInfo / Match，算上价格、人数、评分、收藏、关注与报名状态。 */
    static JsonObject view(JsonObject item, JsonObject me) {
        check(item != null, "内容不存在或已下架");
        JsonObject o = item.deepCopy(), sponsor = find("users", "userId", str(item, "sponsorId"));
        boolean match = item.has("matchId");
        int type = match ? 2 : 1;
        String id = str(item, TARGETS[type - 1][1]);
        double min = Double.MAX_VALUE;
        List<JsonObject> evaluate = evaluate(type, id);
        o.addProperty("evaluateStar", star(type, id));
        o.add("evaluate", gson.toJsonTree(evaluate.subList(0, Math.min(3, evaluate.size()))));
        o.addProperty("collectionNum", collectionNum(type, id));
        o.addProperty("isCollection", isCollection(me, type, id));
        if (match) {
            List<JsonObject> projects = new ArrayList<>();
            for (JsonObject p : where("matchProjects", "matchId", id)) {
                JsonObject c = p.deepCopy();
                c.addProperty("isSign", me != null && signed(me, p) != null ? 1 : 0);
                projects.add(c);
                min = Math.min(min, dec(p, "projectMoney"));
            }
            o.add("matchProject", gson.toJsonTree(projects));
            o.addProperty("num", String.valueOf(sold(2, id, PAID)));
        } else {
            List<JsonObject> fileds = fileds(id, true);
            for (JsonObject f : fileds)
                min = Math.min(min, dec(f, "filedMoney"));
            o.add("fileds", gson.toJsonTree(fileds));
            if (!fileds.isEmpty())
                o.addProperty("startTime", str(fileds.get(0), "filedTime").substring(0, 10));
            o.addProperty("buyPeople", sold(1, id, PAID));
            if (sponsor != null)
                o.add("sponsor", obj("sponsorId", str(sponsor, "userId"), "sponsordName", str(sponsor, "userName"),
                        "sponsordPic", str(sponsor, "iconUrl"), "sponsordIntroduce", str(sponsor, "underwrite")));
        }
        o.addProperty("isAttention", me != null && follow(me, str(item, "sponsorId")) != null ? 1 : 0);
        o.addProperty("money", money(min == Double.MAX_VALUE ? 0 : min));
        o.addProperty("minMoney", money(min == Double.MAX_VALUE ? 0 : min));
        return o;
    }

    /** 活动的出发日期，早的在前；open 时只要报名未截止的。 */
    static List<JsonObject> fileds(String activityId, boolean open) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : where("activityFileds", "activityId", activityId))
            if (!open || str(f, "signEndTime").compareTo(now()) > 0)
                l.add(f);
        l.sort(Comparator.comparing(f -> str(f, "filedTime")));
        return l;
    }

    /** 某活动/赛事在这些状态的订单里的份数。 */
    static int sold(int type, String id, List<Integer> statuses) {
        int n = 0;
        for (JsonObject o : where("orders", "goodId", id))
            if (num(o, "goodType") == type && statuses.contains(num(o, "orderStatus")))
                n += num(o, "goodNum");
        return n;
    }

    /** 用户在该赛事项目上未取消、未退款的订单。 */
    static JsonObject signed(JsonObject me, JsonObject project) {
        for (JsonObject o : where("orders", "userId", str(me, "userId")))
            if (num(o, "goodType") == 2 && eq(o, "projectId", str(project, "projectId")) && LIVE.contains(num(o, "orderStatus")))
                return o;
        return null;
    }

    static JsonObject signUpActivity(Req r) {
        JsonObject u = requireUser(r), a = item(1, r.str("activityId")), f = find("activityFileds", "fiedId", r.str("filedId"));
        check(a != null && f != null && eq(f, "activityId", r.str("activityId")), "没有找到该活动的出发日期");
        check(str(f, "signEndTime").compareTo(now()) > 0, "该日期已截止报名");
        List<JsonObject> people = new ArrayList<>();
        if (r.has("commInfoIds"))
            for (JsonElement id : new JsonParser().parse(r.str("commInfoIds")).getAsJsonArray()) {
                JsonObject p = find("commInfos", "commInfoId", id.getAsString());
                check(p != null && eq(p, "userId", str(u, "userId")), "出行人信息有误，请重新选择");
                people.add(obj("userName", str(p, "userName"), "phone", str(p, "userPhone")));
            }
        check(!people.isEmpty(), "请添加出行人");
        check(r.str("contactsPhone") != null && r.str("contactsPhone").matches("1\\d{10}"), "请输入正确的电话号码");
        int cap = num(a, "totaPeople"), left = cap - sold(1, str(a, "activityId"), LIVE);
        check(cap == 0 || people.size() <= left, "名额不足，仅剩" + Math.max(0, left) + "个名额");
        JsonObject o = order(u, 1, a, f, people.size(), dec(f, "filedMoney"), str(f, "filedTime"), str(a, "collectionPlace"), people);
        for (String k : new String[]{"commInfoIds", "contactsPhone", "isBuyInsurance", "remark"})
            o.addProperty(k, r.str(k));
        return ok(obj("activityOrderId", str(o, "orderId"), "orderMoney", str(o, "payMoney")));
    }

    static JsonObject signUpMatch(Req r) {
        JsonObject u = requireUser(r), m = item(2, r.str("matchId")), p = find("matchProjects", "projectId", r.str("projectId"));
        check(m != null && p != null && eq(p, "matchId", r.str("matchId")), "没有找到该赛事项目");
        check(str(m, "signStartTime").compareTo(now()) <= 0, "报名还未开始");
        check(str(m, "signEndTime").compareTo(now()) > 0, "报名已经结束");
        check(r.has("userName"), "请输入您的姓名");
        check(signed(u, p) == null, "您已报名该项目");
        check(sold(2, str(m, "matchId"), LIVE) < num(m, "allNum"), "报名人数已满");
        JsonObject o = order(u, 2, m, p, 1, dec(p, "projectMoney"), str(m, "startTime"), str(m, "matchPlace"),
                Arrays.asList(obj("userName", r.str("userName").trim(), "phone", r.str("phone"))));
        JsonObject entrant = new JsonObject();
        for (String k : ENTRANT)
            entrant.addProperty(k, r.str(k));
        o.add("entrant", entrant);
        return ok(obj("activityOrderId", str(o, "orderId"), "orderMoney", str(o, "payMoney")));
    }

    /** 建一张待付款订单（orders 的形状见 Orders）。 */
    static JsonObject order(JsonObject u, int type, JsonObject item, JsonObject project, int n, double price, String time, String address, List<JsonObject> signUpUser) {
        JsonObject s = find("users", "userId", str(item, "sponsorId"));
        return add("orders", obj("orderId", newId(), "userId", str(u, "userId"), "goodType", type, "goodId", str(item, TARGETS[type - 1][1]),
                "projectId", str(project, type == 1 ? "fiedId" : "projectId"), "goodName", str(item, TARGETS[type - 1][2]), "goodUrl", str(item, "coverPic"),
                "sponsorId", str(item, "sponsorId"), "sponsorName", s == null ? "" : str(s, "userName"), "sponsorUrl", s == null ? "" : str(s, "iconUrl"),
                "goodNum", n, "goodPrice", money(price), "payMoney", money(price * n), "goodTime", time, "goodAddress", address,
                "signUpUser", signUpUser, "orderStatus", 1, "createTime", now()));
    }

    // ---- 评价、收藏、关注 ----

    static JsonObject item(int type, String id) {
        return id == null ? null : find(TARGETS[type - 1][0], TARGETS[type - 1][1], id);
    }

    /** 某对象的评价（CommentInfo），新的在前。 */
    static List<JsonObject> evaluate(int type, String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : sorted(where("comments", "targetId", id), "evalTime"))
            if (num(c, "targetType") == type)
                l.add(c);
        return l;
    }

    /** 平均星级取整的整数文本，没有评价时 "5"。 */
    static String star(int type, String id) {
        List<JsonObject> l = evaluate(type, id);
        double sum = 0;
        for (JsonObject c : l)
            sum += num(c, "evalStar");
        return String.valueOf(l.isEmpty() ? 5 : Math.round(sum / l.size()));
    }

    static JsonObject comment(Req r, int type) {
        JsonObject u = requireUser(r);
        String id = r.str(TARGETS[type - 1][1]), content = r.str("content") == null ? "" : r.str("content").trim();
        check(item(type, id) != null, "评论的内容不存在");
        check(content.length() >= 7, "评论至少为7个字");
        check(content.length() <= 100, "评论最多为100个字");
        List<String> pics = new ArrayList<>();
        if (r.has("comentPic"))
            for (JsonElement k : new JsonParser().parse(r.str("comentPic")).getAsJsonArray()) {
                pics.add(Uploads.url(k.getAsString()));
                check(pics.get(pics.size() - 1) != null, "图片已失效，请重新上传");
            }
        check(pics.size() <= 6, "最多上传6张图片");
        add("comments", obj("evaluateId", newId(), "targetType", type, "targetId", id, "userId", str(u, "userId"), "evalUserName", str(u, "userName"),
                "evalUserPic", str(u, "iconUrl"), "evalContent", content,
                "evalPic", pics, "evalStar", Math.max(0, Math.min(5, r.num("evalStar", 5))), "evalTime", now().substring(0, 16)));
        return ok();
    }

    static JsonObject collection(JsonObject me, int type, String id) {
        for (JsonObject c : where("collections", "targetId", id))
            if (me != null && num(c, "type") == type && eq(c, "userId", str(me, "userId")))
                return c;
        return null;
    }

    /** 详情里的 isCollection: 0 已收藏, 1 未收藏。 */
    static int isCollection(JsonObject me, int type, String id) {
        return collection(me, type, id) == null ? 1 : 0;
    }

    static int collectionNum(int type, String id) {
        int n = 0;
        for (JsonObject c : where("collections", "targetId", id))
            n += num(c, "type") == type ? 1 : 0;
        return n;
    }

    /** 收藏开关: 已收藏则取消，否则收藏。 */
    static JsonObject collect(Req r, int type) {
        JsonObject u = requireUser(r), c = collection(u, type, r.str(TARGETS[type - 1][1]));
        check(item(type, r.str(TARGETS[type - 1][1])) != null, "收藏的内容不存在");
        if (c != null)
            remove("collections", c);
        else
            add("collections", obj("collectionId", newId(), "userId", str(u, "userId"), "type", type,
                    "targetId", r.str(TARGETS[type - 1][1]), "createTime", now()));
        return ok();
    }

    static JsonObject follow(JsonObject me, String userId) {
        for (JsonObject f : where("follows", "userId", str(me, "userId")))
            if (eq(f, "followUserId", userId))
                return f;
        return null;
    }

    /** 我的粉丝 (by = followUserId) 或我关注的人 (by = userId)，新的在前。 */
    static List<JsonObject> people(JsonObject me, String by, String other) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : sorted(where("follows", by, str(me, "userId")), "createTime")) {
            JsonObject u = find("users", "userId", str(f, other));
            if (u != null)
                l.add(obj("userId", str(u, "userId"), "userName", str(u, "userName"), "icoUrl", str(u, "iconUrl"),
                        "iconUrl", str(u, "iconUrl"), "underwrite", str(u, "underwrite")));
        }
        return l;
    }

    /** 按字段倒序（新的在前）。 */
    static List<JsonObject> sorted(List<JsonObject> l, String field) {
        l.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, field))).reversed());
        return l;
    }
}
