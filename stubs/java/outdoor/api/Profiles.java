/*
 * 替身后端（见 Server）的地址、常用报名人、签到、系统消息（issue 10）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Profiles {

    static void register() {
    }
}
