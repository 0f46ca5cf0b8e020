/*
 * Serializable record with a name, icon, introduction, content text, id and a list of banner
 * images.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class ExpandInfo implements Serializable {

    public String name;
    public String iconUrl;
    public String introduction;
    public String content;
    public String expandId;
    public List<String> expandBanner;
}
