/*
 * Serializable payment option with icon resource, name and int method code. isNeedPay defaults to
 * true, and the constructor leaves it that way.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class PayMethod implements Serializable {

    public int imageRes;
    public String name;
    public int method;
    public boolean isNeedPay=true;

    public PayMethod(int imageRes, String name, int method) {
        this.imageRes = imageRes;
        this.name = name;
        this.method = method;
    }

}
