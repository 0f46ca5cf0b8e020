/*
 * Serializable tag with a display name and an id.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class Label implements Serializable {
    public String labelName;
    public String labelId;
}
