package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * Sponsor activity entry; saleNum and filedStatus are ints, money a string.
 */
public class SponAcitvity implements Serializable {
    //activityId	活动id	string

    //    fileId	活动文件id	string
//    filedStatus	活动文件状态	int
    public String fileId;
    public String activityId;
    public String activityTitle;
    public String coverPic;
    public String signEndTime;
    public String money;
    public int saleNum;
    public int filedStatus;

}
