/*
 * Declares a public class that has no fields or methods.
 */
package com.android.SOM_PDA;

public class UtilitiesAsync  {
}
