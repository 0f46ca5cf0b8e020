package com.pelleza.ytly.model;

/**
 * EventBus event: the order orderNo now has status type.
 */
public class UpdateOrderStatus {
    public String orderNo;
    public int type;

    public UpdateOrderStatus(String orderNo, int type) {
        this.orderNo = orderNo;
        this.type = type;
    }
}
