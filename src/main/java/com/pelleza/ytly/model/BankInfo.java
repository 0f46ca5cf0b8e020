/*
 * Serializable holder for one bank card's number, name and id, plus a user name.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class BankInfo implements Serializable {
    public String cardNo;//银行卡号码
    public String bankCardName;//银行卡名称
    public String bankCardId;//银行卡id
    public String userName;
}
