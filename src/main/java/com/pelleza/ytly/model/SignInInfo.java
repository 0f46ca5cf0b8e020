/*
 * Serializable check-in state: rules text, a day count, reward entries and raw check-in records as
 * string maps.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SignInInfo implements Serializable {

    public String signRules;//签到规则
    public int days;
    public List<RewardInfo> rewardInformation;
    public List<Map<String, String>> signIn;

    /**
     * An inner, non-static class, so each RewardInfo is tied to an enclosing SignInInfo instance.
     */
    public class RewardInfo implements Serializable {

        public String info;
        public int daysNum;

    }
}
