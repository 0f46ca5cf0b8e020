/*
 * 替身后端（见 Server）的搜索部分。没有自己的集合: 读其他领域的
 * activities（Activities）、matches（Activities）、notes（Orders）、foodStores 与 homestays（Stays），评分同 Activities.star。
 */
package outdoor.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static outdoor.api.Server.*;

class Searches {

    // 结果类型 1 活动/2 赛事/3 景点/4 美食/5 民宿: 集合, id, 标题, 图片, 地址
    static final String[][] KINDS = {
            {"activities", "activityId", "activityTitle", "coverPic", "destination"},
            {"matches", "matchId", "matchTitle", "coverPic", "matchPlace"},
            {"notes", "noteId", "noteTitle", "coverPic", "notePlace"},
            {"foodStores", "storeId", "name", "iconUrl", "address"},
            {"homestays", "homestayId", "name", "iconUrl", "address"}};

    static void register() {
        // type 0 = 全部（按上面的顺序合并后分页），1-5 = 单一类型；关键字匹配标题或地址
        on("other/searchAll", r -> {
            int type = r.num("type", 0);
            String key = r.has("keyword") ? r.str("keyword").trim() : "";
            List<JsonObject> l = new ArrayList<>();
            for (int t = 1; t <= KINDS.length; t++) {
                String[] k = KINDS[t - 1];
                if (type == 0 || type == t)
                    for (JsonObject o : list(k[0]))
                        if ((str(o, k[2]) + " " + str(o, k[4])).contains(key))
                            l.add(obj("type", t, "id", str(o, k[1]), "title", str(o, k[2]), "coverPic", str(o, k[3]),
                                    "address", str(o, k[4]), "score", Activities.star(t, str(o, k[1]))));
            }
            return ok(obj("searchList", page(l, r)));
        });
    }
}
