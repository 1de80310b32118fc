/*
 * Describes a media file by name. Type starts as MediaFileType.FOTO, and Size and Duration start
 * as empty strings.
 */
package com.android.SOM_PDA.beans;

public class MediaFile {
	public String Name;
	public int Type;
	public String Size;
	public String Duration;

	public MediaFile(String nombre) {
		Name = nombre;
		Type = MediaFileType.FOTO;
		Size = "";
		Duration = "";
	}
}
