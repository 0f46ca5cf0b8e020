/*
 * Serializable electronic card from an order: password, number, buy time, amount and deadline as
 * strings, plus int status and type.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class OrderElectronicsCardInfo implements Serializable{
    public String cardPassword;
    public String cardNo;
    public String buyTime;
    public String cardMoney;
    public String deadline;
    public int cardStatus;
    public int cardType;

}
