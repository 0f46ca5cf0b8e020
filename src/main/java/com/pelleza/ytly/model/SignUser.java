/*
 * Serializable signed-up person whose toString renders the name and phone.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class SignUser implements Serializable{

    String userName;
    String phone;



    @Override
    public String toString() {
        String result = "";
        String spStr = "(";
        String epStr = ")";

        result += userName==null?"":userName;
        result += phone==null?"":spStr+phone+epStr;
        return result;
    }
}
