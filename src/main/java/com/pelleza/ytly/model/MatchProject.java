/*
 * Serializable project within a match: id, name, money string and an int isSign.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class MatchProject implements Serializable{

    public String projectId;
    public String projectName;
    public String projectMoney;
    public int isSign;
}
