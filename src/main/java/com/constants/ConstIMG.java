package com.constants;

/**
 * Names and sizes of the photos taken for a bulletin. A photo is named
 * prefix + institution code + bulletin number + "_" + HHmmss + suffix. Both prefixes contain
 * "IMG_", which is how the photos of a bulletin are counted and found.
 */
public class ConstIMG {

	public static final String JPEG_FILE_PREFIX = "IMG_";
	// Tow-truck photos.
	public static final String JPEG_FILE_PREFIX_GRUA = "GRUA_IMG_";

	// Compared with lower-cased file names.
	public static final String JPG_FILE_SUFFIX = ".jpg";
	public static final String JPEG_FILE_SUFFIX = ".jpeg";
	public static final String PNG_FILE_SUFFIX = ".png";

	// Largest side, in pixels, a photo keeps once it is scaled down.
	public static final int ImatgesRessolucio = 1024;
	// JPEG quality (0-100) of the scaled photo.
	public static final int ImatgesFactorComprJPG = 60;
}
