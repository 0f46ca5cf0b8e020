/*
 * Serializable goods order record: item, score, int status, receiver contact and address, and the
 * courier company and number.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class GoodsOrder implements Serializable {

    public String orderId;
    public int orderStatus;//订单状态
    public String goodId;
    public String goodName;
    public String goodUrl;
    public String goodNum;
    public String goodScore;
    public String phone;
    public String acceptUser;
    public String acceptAddress;
    public String expressCompany;
    public String expressNo;

}
