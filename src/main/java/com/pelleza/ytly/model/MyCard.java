/*
 * Serializable card with number, deadline, int type and a double money amount.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class MyCard implements Serializable{

    public String cardNo;
    public String deadline;
    public int cardType;
    public double money;
}
