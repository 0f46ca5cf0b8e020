/*
 * Serializable record of one saved favourite: the product's name, picture and id, the collection
 * entry's own id and its int type.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class CollectionInfo implements Serializable {
    public String productName;      //名称
    public String productPic;       //图片
    public String productId;        //商品id
    public String collectionId;     //收藏id
    public int collectionType;      //收藏类型
}
