package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * Sponsor ticket entry; filedStatus is a string here, while SponMatch uses an int.
 */
public class SponTicket implements Serializable {
    //  noteTitle	票据标题	string
//    coverPic	封面图片	string
//    signEndTime	报名截止时间	string
//    noteId	票据id	string
//    fileId	票据文件id	string
//    saleNum	销售量	int
    public String noteTitle;
    public String coverPic;
    public String signEndTime;
    public String noteId;
    public String fileId;
    public int saleNum;

    public String filedStatus;
    public float money;
    public String endTime;

}
