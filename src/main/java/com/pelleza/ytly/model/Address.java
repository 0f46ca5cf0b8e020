/*
 * Serializable holder for a postal address with contact name and phone; isDefault is stored as an
 * int.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class Address implements Serializable {

    public String addressId;
    public String province;
    public String city;
    public String district;
    public String detail;
    public String name;
    public String phone;
    public int isDefault;
}
