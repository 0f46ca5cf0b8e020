/*
 * 替身后端（见 Server）的礼品卡、优惠券、积分商城（issue 8）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Gifts {

    static void register() {
    }
}
