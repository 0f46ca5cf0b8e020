/*
 * 替身后端（见 Server）的钱包、银行卡、提现、主办方认证与管理（issue 9）部分。
 */
package outdoor.api;

import static outdoor.api.Server.*;

class Wallets {

    static void register() {
    }
}
