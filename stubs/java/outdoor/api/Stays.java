/*
 * 替身后端（见 Server）的民宿、美食、装备店、租车、定制游、拓展与预约部分。
 * 集合: homestays {homestayId, city, name, iconUrl, introduction, content, address, place, phone, storeBanner[], GCJ02{lat,lng}},
 * foodStores {storeId, 其余同 homestays}, equipmentStores {equipmentStoreId, city, name, iconUrl, introduction, content,
 * address, bannerList[], GCJ02}, expands {expandId, name, iconUrl, introduction, content, expandBanner[]},
 * expandOrders {appointmentId, userId, expandId, ExpandOrder 各字段}, tourismOrders {id, userId, CustomTravelOrder 各字段},
 * carOrders {id, userId, isBuyInsurance, CarRentingOrder 各字段}。
 * 评分、收藏与评价取自 Activities 的评价与收藏（类型 4 美食店、5 民宿）。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static outdoor.api.Server.*;

class Stays {

    static void register() {
        on("homestay/homestayList", r -> ok(obj("storeList", stores("homestays", 5, "homestayId", r))));
        on("homestay/homestayDetail", r -> ok(detail("homestays", 5, "homestayId", r)));
        on("foodStore/storeList", r -> ok(obj("storeList", stores("foodStores", 4, "storeId", r))));
        on("foodStore/storeDetail", r -> ok(detail("foodStores", 4, "storeId", r)));
        on("other/equipmentStoreList", r -> ok(obj("storeList", page(search("equipmentStores", r), r))));
        on("other/equipmentStoreDetail", r -> ok(item("equipmentStores", "equipmentStoreId", r)));
        on("expand/expandList", r -> ok(obj("expandList", page(list("expands"), r))));
        on("expand/expandDetail", r -> ok(obj("expand", item("expands", "expandId", r))));
        on("expand/appointmentExpand", r -> {
            JsonObject u = requireUser(r);
            item("expands", "expandId", r);
            check(r.has("companyName") && r.has("startTime") && r.has("contacts") && r.has("contactsPhone"), "请填写完整的预约信息");
            check(r.num("travelNumber", 0) > 0, "请输入您的活动人数");
            String id = newId();
            add("expandOrders", obj("appointmentId", id, "userId", str(u, "userId"), "expandId", r.str("expandId"),
                    "enterpriseName", r.str("companyName"), "startTime", r.str("startTime"), "expandDays", r.str("expandDays"),
                    "budget", r.str("money"), "expandRequirement", r.str("expandRequire"),
                    "otherRequirement", r.has("otherRequire") ? r.str("otherRequire") : null, "contacts", r.str("contacts"),
                    "tel", r.str("contactsPhone"), "email", r.str("email"), "travelNumber", r.num("travelNumber", 0),
                    "personNum", r.num("travelNumber", 0), "appointTime", now()));
            return ok(obj("appointmentId", id));
        });
        on("info/appointmentList", r -> ok(obj("enterpriseExpands", mine("expandOrders", r))));
        on("other/tourismAppointment", r -> {
            JsonObject o = trip(r);
            o.addProperty("averageBudget", r.str("money"));
            return ok(obj("tourismId", str(add("tourismOrders", o), "id")));
        });
        on("info/tourismList", r -> ok(obj("tourisms", mine("tourismOrders", r))));
        on("other/carRentingAppointment", r -> {
            JsonObject o = trip(r);
            o.addProperty("carRequirements", r.str("catType"));
            o.addProperty("specialRequirement", r.str("remark"));
            o.addProperty("isBuyInsurance", r.num("isBuyInsurance", 0));
            return ok(obj("carAppointmentId", str(add("carOrders", o), "id")));
        });
        on("info/carAppointmentList", r -> ok(obj("carAppointments", mine("carOrders", r))));
    }

    /** 按城市（district）与关键字（名称、简介、地址）筛选，保持种子顺序。 */
    static List<JsonObject> search(String name, Req r) {
        String city = r.city("district"), key = r.has("searchValue") ? r.str("searchValue").trim() : null;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(name))
            if ((city == null || city.equals(String.valueOf(str(o, "city")).replaceFirst("市$", "")))
                    && (key == null || (str(o, "name") + str(o, "introduction") + str(o, "address")).contains(key)))
                l.add(o);
        return l;
    }

    /** 民宿/美食店列表: 每项带上当前评分。 */
    static List<JsonObject> stores(String name, int type, String idField, Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : page(search(name, r), r)) {
            JsonObject c = o.deepCopy();
            c.addProperty("evalStar", Activities.star(type, str(o, idField)));
            l.add(c);
        }
        return l;
    }

    /** 民宿/美食店详情: 评分、收藏数、当前用户是否收藏（0 = 已收藏）、评价（最新在前）。 */
    static JsonObject detail(String name, int type, String idField, Req r) {
        JsonObject c = item(name, idField, r).deepCopy();
        String id = r.str(idField);
        c.addProperty("evalStar", Activities.star(type, id));
        c.addProperty("collectionNum", Activities.collectionNum(type, id));
        c.addProperty("isCollection", Activities.isCollection(optUser(r), type, id));
        c.add("evaluate", gson.toJsonTree(Activities.evaluate(type, id)));
        return c;
    }

    static JsonObject item(String name, String idField, Req r) {
        JsonObject o = find(name, idField, r.str(idField));
        check(o != null, "内容不存在或已下架");
        return o;
    }

    /** 租车与定制游共有的行程字段。 */
    static JsonObject trip(Req r) {
        JsonObject u = requireUser(r);
        check(r.has("startPlace"), "请输入出发地");
        check(r.has("destination"), "请输入目的地");
        check(r.has("startTime") && r.has("endTime"), "请选择出行日期");
        check(r.num("peopleNum", 0) > 0, "请输入出行人数");
        check(r.has("contacts") && r.has("contactsPhone"), "请输入联系人及联系方式");
        return obj("id", newId(), "userId", str(u, "userId"), "appointTrip", r.str("startPlace") + "→" + r.str("destination"),
                "startTime", r.str("startTime"), "endTime", r.str("endTime"), "personNum", r.num("peopleNum", 0),
                "contacts", r.str("contacts"), "tel", r.str("contactsPhone"), "appointTime", now());
    }

    /** 当前用户的预约，最新在前，分页。 */
    static List<JsonObject> mine(String name, Req r) {
        List<JsonObject> l = where(name, "userId", str(requireUser(r), "userId"));
        Collections.reverse(l);
        return page(l, r);
    }
}
