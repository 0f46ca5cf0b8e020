/*
 * Serializable holder of one scenic-spot ticket note as received, with its packages, comments,
 * banner pictures, location and publisher; it holds data only and has no logic.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

/**
 * Ticket (note) of a scenic spot. isCollection 0 means collected.
 */
public class Ticket implements Serializable {
    public String noteId;
    public String noteTitle;
    public String coverPic;
    public String destination;
    public String notePlace;
    public String noteContent;      //详情 html
    public String money;            //起价
    public String evaluateStar;
    /**
     * Starts at 1, so a ticket counts as not collected until a reply sets it to 0.
     */
    public int isCollection = 1;
    public int collectionNum = 0;
    public Coordinate GCJ02;
    public List<CommentInfo> evaluate;
    public List<String> noteBanner;
    public List<TicketProject> noteProject;
    public Publisher publisher;     //发布者

    public static class Publisher implements Serializable {
        public String publisherName;
    }
}
