package com.pelleza.ytly.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * Departure date of an activity (field names as sent: fiedId). filedTime and signEndTime are
 * "yyyy-MM-dd HH:mm:ss".
 */
public class FiledInfo implements Serializable {
    public String fiedId;
    public String filedTime;        //出发时间
    public String filedMoney;       //价格
    public String signEndTime;      //报名截止时间

    /**
     * signEndTime in millis; 0 (closed) when it is missing or cannot be parsed.
     */
    public long getSignEndTime() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(signEndTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
