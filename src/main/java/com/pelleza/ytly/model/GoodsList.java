/*
 * Serializable wrapper around a list of GoodsInfo items, with no paging count.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class GoodsList implements Serializable {
    public List<GoodsInfo> goodList;
}
