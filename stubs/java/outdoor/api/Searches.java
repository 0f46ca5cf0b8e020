/*
 * 替身后端（见 Server）的搜索（issue 4）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Searches {

    static void register() {
    }
}
