/*
 * Page of CouponInfo entries together with an int totalCount.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class CouponPage implements Serializable {

    public List<CouponInfo> coupons;
    public int totalCount;
}
