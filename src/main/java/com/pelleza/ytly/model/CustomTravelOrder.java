/*
 * Serializable form data for a custom travel request: contact, per-person budget, head count,
 * planned trip and three time strings.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class CustomTravelOrder implements Serializable {
    public String tel; //联系电话
    public String averageBudget; //人均预算
    public String contacts; //联系人
    public int personNum;//出行人数
    public String expandDays;//主题
    public String appointTrip;//计划行程
    public String startTime;
    public String endTime;
    public String appointTime;
}
