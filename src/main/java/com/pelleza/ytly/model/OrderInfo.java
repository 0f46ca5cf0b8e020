/*
 * Serializable order record: the item with its sponsor, price and payment strings, time and
 * address, and the SignUser list of people signed up for it.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable{
    public int orderStatus;
    public String createTime;
    public String orderId;
    public int goodType;
    public String goodId;
    public int goodNum;
    public String goodName;
    public String goodUrl;
    public String sponsorName;
    public String sponsorUrl;
    public String payMoney;
    public String goodPrice;
    public String goodTime;
    public String goodAddress;
    public List<SignUser> signUpUser;

}
