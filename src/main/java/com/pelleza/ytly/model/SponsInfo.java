/*
 * Serializable sponsor profile with name, signature, logo, phone and an int isAuthen.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class SponsInfo implements Serializable {
    public String sponsName;        //主办方名字
    public String sponsSignature;   //主办方交易签名
    public String sponsLogo;        //主办方logo
    public String sponsPhone;
    public int isAuthen;
}
