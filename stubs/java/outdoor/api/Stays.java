/*
 * 替身后端（见 Server）的民宿、美食、装备店、租车、定制游、拓展与预约（issue 7）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Stays {

    static void register() {
    }
}
