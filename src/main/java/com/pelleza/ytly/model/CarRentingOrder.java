/*
 * Form data for a car rental request: contact, head count, vehicle and trip requirements, and
 * three time strings. Unlike most of these models it is not Serializable.
 */
package com.pelleza.ytly.model;

public class CarRentingOrder {
    public String tel; //联系电话
    public String contacts; //联系人
    public int personNum;//出行人数
    public String expandDays;//主题
    public String carRequirements;//车辆要求
    public String appointTrip;//计划行程
    public String specialRequirement;//特殊要求
    public String startTime;
    public String endTime;
    public String appointTime;
}
