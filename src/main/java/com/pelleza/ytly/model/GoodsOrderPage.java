/*
 * Page of GoodsOrder entries together with an int totalCount.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class GoodsOrderPage implements Serializable {

    public int totalCount;
    public List<GoodsOrder> orderList;
}
