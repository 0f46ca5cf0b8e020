package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * Sponsor match entry; saleNum is a string here, unlike SponAcitvity.
 */
public class SponMatch implements Serializable {
    //  matchTitle	赛事标题	string

    public String matchTitle;
    //    coverPic	封面图片	string
//    matchId	赛事Id	string
//    saleNum	销量	string
//    status	状态	string
    public String coverPic;
    public String endTime;
    public String matchId;
    public String saleNum;
    public String status;
    public int filedStatus;
}
