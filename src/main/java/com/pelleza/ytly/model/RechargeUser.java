/*
 * Serializable recharge record for one user: identity fields, recharge id, a double amount and an
 * int type.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class RechargeUser implements Serializable{

    public String userId;
    public String userName;
    public String userPhone;
    public String userIdCard;
    public String rechargeId;
    public double rechargeMoney;
    public int type;
}
