/*
 * 替身后端（见 Server）的配置部分: 配置表、会员说明、各页轮播图、活动/赛事标签。
 * 集合: configuration {id, confKey, confValue, remark}, vipExplain {vipLevel, discountName, remark},
 * banners {bannerId, place(1 首页/2 赛事/3 活动/4 租车/5 定制), sort, title, iconUrl, link, type("1" = 可点开 link)},
 * labels {labelId, labelName, type(1 活动/2 赛事), sort}。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static outdoor.api.Server.*;

class Configs {

    static void register() {
        on("basic/configuration", r -> ok(obj("configuration", list("configuration"))));
        on("basic/configurationKey", r -> ok());
        on("other/getVipDisCountExplain", r -> ok(obj("vipExplain", sorted("vipExplain", null, 0, "vipLevel"))));
        on("other/homestayBannerList", r -> ok(obj("banners", sorted("banners", "place", r.num("type", 1), "sort"))));
        on("index/lableList", r -> ok(obj("labelList", page(sorted("labels", "type", r.num("type", 1), "sort"), r))));
    }

    static List<JsonObject> sorted(String name, String field, int value, String by) {
        List<JsonObject> l = field == null ? new ArrayList<>(list(name)) : where(name, field, value);
        l.sort(Comparator.comparingInt(o -> num(o, by)));
        return l;
    }
}
