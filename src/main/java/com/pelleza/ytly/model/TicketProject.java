package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

/**
 * Ticket package; projectTime is only filled by noteTimeDetail.
 */
public class TicketProject implements Serializable {
    public String projectId;
    public String projectName;
    public String projectMoney;
    public List<TicketProjectTime> projectTime;
}
