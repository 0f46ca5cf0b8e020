/*
 * Serializable menu entry that pairs an image resource id and a name with a target. The target is
 * a Class or a URL string, depending on the constructor used, and the other target field stays
 * null.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class FunctionType implements Serializable{
    public int resID;
    public String name;
    public Class c;
    public String url;

    public FunctionType() {
    }

    public FunctionType(int resID, String name, Class c) {
        this.resID = resID;
        this.name = name;
        this.c = c;
    }

    public FunctionType(int resID, String name, String url) {
        this.resID = resID;
        this.name = name;
        this.url = url;
    }


}
