/*
 * Integer codes for media kinds: FOTO is 1 and VIDEO is 2. MediaFile uses FOTO by default.
 */
package com.android.SOM_PDA.beans;

public class MediaFileType { 
  public final static int FOTO = 1;  
  public static int VIDEO = 2;
}
