/*
 * 替身后端（见 Server）的门票、订单、支付、电子票、验票（issue 6）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Orders {

    static void register() {
    }
}
