/*
 * Lists four value kinds: string, boolean, long and int.
 */
package com.android.SOM_PDA;

enum TypeMethod {
	STRING, BOOLEAN, LONG, INT

}
