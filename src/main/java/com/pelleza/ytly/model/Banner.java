/*
 * Serializable banner entry carrying a remote iconUrl and, in resIcon, an int id for a local
 * image.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class Banner implements Serializable{
    public String bannerId ;
    public String title;
    public String link;
    public String type;
    public String iconUrl;
    public int resIcon;     //本地图片
}
