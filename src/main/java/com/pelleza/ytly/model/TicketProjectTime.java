package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * One bookable day of a ticket package. projectTime is "yyyy-MM-dd"; isOk 1 means not bookable.
 */
public class TicketProjectTime implements Serializable {
    public String timeId;
    public String projectTime;
    public String projectMoney;
    public int isOk;
    public int maxLimitNum;
    public int minLimitNum;
}
