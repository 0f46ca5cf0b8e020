/*
 * Serializable coupon record whose getCouponText builds the display label.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    public String couponsId;
    public String couponsName;
    public String type;         //优惠券类型
    public String deadline;
    public String couponNo;     //优惠券编号
    public int couponsType;
    public double needMoney;
    public double money;

    /**
     * couponsType 1 gives the spend-and-save form: needMoney 100.0 and money 20.0 give
     * 满100.0减20.0元. Any other type gives the cash deduction form, and the doubles print with their
     * decimal part.
     */
    public String getCouponText(){
        if(couponsType==1){
            return "满"+needMoney+"减"+money+"元";
        }else{
            return "现金抵扣"+money+"元";
        }
    }
}
