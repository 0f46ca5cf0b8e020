/*
 * Serializable homestay record: details, contacts, lat/lng as strings plus two Coordinate objects,
 * a star rating, banner images and comments.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class Homestay implements Serializable {

    public String homestayId;
    public String iconUrl;
    public String name;
    public String introduction;
    public String content;
    public String lat;
    public String lng;
    public String address;
    public String phone;
    public String place;
    public Coordinate GCJ02;
    public Coordinate BD09;
    public String evalStar;
    public int collectionNum;
    /**
     * Starts at 1, not 0, whenever the object is made through its constructor.
     */
    public int isCollection = 1;
    public List<String> storeBanner;
    public List<CommentInfo> evaluate;

}
