/*
 * Holds one private String field, value, which starts null.
 */
package com.android.SOM_PDA.beans;

public class C60 {
	private String value;
}
