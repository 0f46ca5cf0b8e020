/*
 * Holds a system message's cover picture, push text and push time.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * System message.
 */
public class SysMessage implements Serializable {
    public String coverPic;
    public String pushContent;
    public String pushTime;
}
