/*
 * Plain, non-Serializable entry pairing an image resource id with a name and a short sketch text.
 */
package com.pelleza.ytly.model;

public class Privilege {
    public int resID;
    public String name;
    public String sketch;

    public Privilege() {
    }

    public Privilege(int resID, String name, String sketch) {
        this.resID = resID;
        this.name = name;
        this.sketch = sketch;
    }
}
