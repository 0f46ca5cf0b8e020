/*
 * Serializable equipment store record: name, address, texts, a top image and banner list, and
 * lat/lng as strings alongside two Coordinate objects.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class EquipmentStoreInfo implements Serializable {

    public String equipmentStoreId;
    public String name;
    public String address;
    public String lng;
    public String lat;
    public String content;
    public String iconUrl;     //top图片
    public String introduction;//简介
    public List<String> bannerList;
    public Coordinate GCJ02;
    public Coordinate BD09;
}
