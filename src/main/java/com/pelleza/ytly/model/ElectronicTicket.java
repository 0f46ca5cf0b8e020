/*
 * Serializable e-ticket record with buyer, sponsor and item details, plus a static helper that
 * labels a status code.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class ElectronicTicket implements Serializable {
    public int noteStatus;
    public String sponsorName;
    public String goodId;
    public String goodTime;
    public String userName;
    public String userPhone;
    public String goodNum;
    public float goodPrice;
    public String goodAddress;
    public String noteNo;//        票据号码

    /**
     * Codes 1, 2 and 3 map to unused, used and refunded; any other code, 0 included, gives an
     * empty string. Callers pass noteStatus in themselves.
     */
    public static String getStatus(int status) {
        //        status 1未使用，2已使用，3.已退款
        switch (status) {
            case 1:
                return "未使用";
            case 2:
                return "已使用";
            case 3:
                return "已退款";
        }
        return "";
    }
}
