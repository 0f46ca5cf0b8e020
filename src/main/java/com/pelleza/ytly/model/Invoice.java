/*
 * Serializable invoice details held as String fields, plus an int type and an Address.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class Invoice implements Serializable {
    //发票内容
    public String Raised;
    public String Content;
    public String DutyParagraph;
    public String Amount;
    public int type;
    public Address mAddress;

}
