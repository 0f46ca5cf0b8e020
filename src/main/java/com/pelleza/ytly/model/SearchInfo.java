/*
 * Serializable search hit with an int type, cover picture, title, address, score and id.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class SearchInfo implements Serializable {

    public int type;
    public String coverPic;
    public String title;
    public String address;
    public String score;
    public String id;
}
