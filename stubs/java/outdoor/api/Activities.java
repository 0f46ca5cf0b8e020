/*
 * 替身后端（见 Server）的活动、赛事、评价、收藏、关注（issue 5）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Activities {

    static void register() {
    }
}
