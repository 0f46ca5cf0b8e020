/*
 * Serializable pair of image references: one gift card picture and a list of banner pictures.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class CardPictures implements Serializable {
    public String giftCardPic;
    public List<String> bannerPic;
}
