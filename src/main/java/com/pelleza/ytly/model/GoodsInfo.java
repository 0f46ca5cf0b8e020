/*
 * Serializable goods record in which price and count are strings while inventory is an int;
 * goodUrlList holds further URLs next to goodUrl.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable {

    public String goodUrl;
    public String goodId;
    public String goodName;
    public String goodPrice;
    public String goodNum;
    public int inventory;
    public String goodContent;
    public List<String> goodUrlList;
    public String commodityIntroduction;//商品介绍
    public String exchangeRules;        //兑换规则
}
