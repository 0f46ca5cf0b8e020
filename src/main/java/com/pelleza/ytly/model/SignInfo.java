/*
 * Serializable sign-up person: name, phone, ID card, commInfoId, and isDefault and sex as ints.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class SignInfo implements Serializable {
    public String userName;
    public String userPhone;
    public String userIdCard;
    public String commInfoId;
    public int isDefault;
    public int sex;
}
