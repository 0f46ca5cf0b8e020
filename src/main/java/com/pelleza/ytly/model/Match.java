/*
 * Serializable record of one match: title, place, event and sign-up times, counts and price as
 * strings, and location as string lat/lng plus two Coordinate objects. It also carries comments
 * and its MatchProject entries.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class Match implements Serializable {
    public String matchId;
    public String matchTitle;
    public String coverPic;
    public String matchPlace;
    public String startTime;
    public String endTime;
    public String signStartTime;
    public String signEndTime;
    public String num;
    public String allNum;
    public String money;
    public String matchContent;
    public String agreement;

    public String evaluateStar;
    public int totalPeopleIng;
    public int buyPeople;
    public int totaPeople;
    public int isAttention;
    public int collectionNum = 0;
    /**
     * Starts at 1, not 0, whenever the object is made through its constructor.
     */
    public int isCollection = 1;

    public String lng;
    public String lat;
    public String matcheTitle;
    public String destination;



    public Coordinate GCJ02;
    public Coordinate BD09;

    public List<CommentInfo> evaluate;
    public List<MatchProject> matchProject;




}
