package com.android.SOM_PDA.beans;

import android.view.View;

/**
 * A main menu entry: image and title resources, the ConstMENU id that says what it starts, an
 * extra text shown in the corner of the row (dop, e.g. a pending task count) and the row's
 * visibility as a View constant.
 */
public class Item {
	private int image;
	private int title;
	private String id;
	private String dop;
	private int visible;

	public Item(int image, int title, String id) {
		this(image, title, id, "", true);
	}

	public Item(int image, int title, String id, String dop, boolean visible) {
		super();
		this.image = image;
		this.title = title;
		this.id = id;
		this.dop = dop;
		this.visible = visible ? View.VISIBLE : View.GONE;
	}

	public int getImage() {
		return image;
	}

	public int getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getDop() {
		return dop;
	}

	public void setDop(String dop) {
		this.dop = dop;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible() {
		this.visible = View.VISIBLE;
	}
}
