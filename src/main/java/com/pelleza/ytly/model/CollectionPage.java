/*
 * Page of CollectionInfo entries together with an int totalCount.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;
import java.util.List;

public class CollectionPage implements Serializable {
    public List<CollectionInfo> collections;
    public int totalCount;
}
