/*
 * Serializable bundle of three lists holding ActivityInfo, Match and Ticket entries.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class SponsRelease implements Serializable {
    public List<ActivityInfo> activity;
    public List<Match> match;
    public List<Ticket> note;

}
