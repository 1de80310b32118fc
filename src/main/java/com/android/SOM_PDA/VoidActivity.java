/*
 * Declares an activity with no lifecycle overrides and an empty static main.
 */
package com.android.SOM_PDA;

import android.app.Activity;

public class VoidActivity extends Activity {

	
	public static void main(String[] args) {
	}
}
