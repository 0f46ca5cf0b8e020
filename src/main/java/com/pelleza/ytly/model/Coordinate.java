/*
 * Serializable longitude and latitude pair held as doubles.
 */
package com.pelleza.ytly.model;

import java.io.Serializable;

public class Coordinate implements Serializable{

   public double lng;
   public double lat;
}
