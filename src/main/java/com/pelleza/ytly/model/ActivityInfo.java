/*
 * Plain serializable data holder for one activity: its title, times, price strings, head counts,
 * location as raw lat/lng plus two Coordinate objects, file, banner and comment lists, and its
 * Sponsor. It has no behaviour, and other code reads and writes its public fields directly.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class ActivityInfo implements Serializable {
    public String activityId;
    public String activityTitle;
    public String collectionPlace;
    public String coverPic;
    public String startTime;
    public String starEndTime;
    public String money;
    public String destination;
    public int allNum;
    public int buyPeople;
    public int activityDays;
    public String activityContent;
    public String mattersNeedingAttention;

    public String createTime;
    public List<FiledInfo> fileds;
    public String evaluateStar;
    public int totaPeople;
    public int totalPeopleIng;
    public int isAttention;
    public int collectionNum = 0;
    /**
     * Starts at 1, not 0, whenever the object is made through its constructor.
     */
    public int isCollection = 1;
    public String detail;           //详情链接
    public List<String> activityBanner;
    public List<CommentInfo> evaluate;
    public double lat;
    public double lng;
    public String minMoney;
    public Sponsor sponsor;

    public int num;
    public Coordinate GCJ02;
    public Coordinate BD09 ;
}
