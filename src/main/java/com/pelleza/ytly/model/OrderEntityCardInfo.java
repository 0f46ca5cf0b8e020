/*
 * Serializable order of physical cards with courier and logistics text, card money as a list of
 * string maps, and int counters.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OrderEntityCardInfo implements Serializable{

    public String orderId;
    public String buyTime;
    public String courierNumber;//快递单号
    public double money;
    public String logistics; //物流
    public List<Map<String,String>> cardMoney;
    public int num;
    public int cardType;
    public int orderStatus;
    public int cardStatus;

    public int getNum() {
        return num;
    }

    /**
     * Returns money unchanged; no total is computed here.
     */
    public double getTotalAmount() {
        return money;
    }
}
