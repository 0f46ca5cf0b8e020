/*
 * Key and value setting record, plus getUpgrade, which maps a member grade to an int taken from
 * the app's config map.
 */
package com.pelleza.ytly.model;

import com.pelleza.ytly.MainApplication;

import java.io.Serializable;
import java.util.Map;

public class Configuration implements Serializable {

    public String id;
    public String confKey;
    public String confValue;
    public String remark;

    /**
     * Grade 1 parses platinumVIP and grade 2 parses diamondVIP. Grade 3 returns -1, and any other
     * grade or a null map returns 0. A missing key throws NullPointerException, and non-numeric
     * text throws NumberFormatException.
     */
    public static int getUpgrade(int grade, MainApplication application) {

        Map<String, Configuration> config = application.getConfig();
        if (config == null)
            return 0;

        switch (grade) {
            case 1:
                return Integer.parseInt(config.get("platinumVIP").confValue);

            case 2:
                return Integer.parseInt(config.get("diamondVIP").confValue);

            case 3:
                return -1;

        }

        return 0;
    }
}
