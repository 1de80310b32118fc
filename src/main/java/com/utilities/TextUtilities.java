/*
 * Encodes a string as UTF-8 bytes; a null string throws NullPointerException.
 */
package com.utilities;

import java.nio.charset.StandardCharsets;

public class TextUtilities {

	public static byte[] getBytesUtf8(String string) {
		byte[] stringBytes = string.getBytes(StandardCharsets.UTF_8);
		return stringBytes;
	}

}
