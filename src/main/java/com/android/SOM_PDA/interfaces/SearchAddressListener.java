/*
 * Callback receiving province, town, zip code and street when a search ends.
 */
package com.android.SOM_PDA.interfaces;

public interface SearchAddressListener {
    void searchEnded(String province, String town, String zipCode, String street);
}
