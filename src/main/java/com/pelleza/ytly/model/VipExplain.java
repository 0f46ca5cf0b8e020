package com.pelleza.ytly.model;

import java.io.Serializable;

/**
 * Privilege text of one VIP level; remark is html.
 */
public class VipExplain implements Serializable {
    public String discountName;
    public String remark;
}
