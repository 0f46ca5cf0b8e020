/*
 * Serializable pair of an int count and a double money amount.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class GiftDenomination implements Serializable{
    public int num;
    public double money;
}
