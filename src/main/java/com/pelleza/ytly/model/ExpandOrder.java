package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * Expand training request form; travelNumber is an int while the rest are strings.
 */
public class ExpandOrder implements Serializable {
    public String tel; //联系电话
    public String contacts; //联系人
    public int personNum;//出行人数
    public String expandDays;//主题
    public String budget;//预算
    public String expandRequirement;//拓展训练要求
    public String enterpriseName;//企业名称
    public String appointTime;//指定时间
    public String email;//邮箱
    public int travelNumber;//差旅证件
    public String otherRequirement;//其他要求
    public String startTime;
}
