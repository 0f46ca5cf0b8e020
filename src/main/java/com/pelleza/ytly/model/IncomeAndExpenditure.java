/*
 * Single money movement with amount, time, trade type text and an int type; it is not
 * Serializable.
 */
package com.pelleza.ytly.model;

public class IncomeAndExpenditure {
    public String money;
    public String payTime;
    public String tradeType;
    public int type;
}
