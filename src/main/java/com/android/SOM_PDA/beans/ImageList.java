/*
 * Keeps an ordered list of image file paths with a cursor, index, that loops through them.
 * getImages fills the list from the jpg files in the arrel folder. get and getUrl read the entry
 * at the cursor, next and prev move the cursor with wrap-around, and remove deletes the current
 * file from disk and from the list. width and heigth start at 480 and 800 and are only stored for
 * callers to read.
 */
package com.android.SOM_PDA.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ImageList {
	private String arrel;
	private String institucio;
	private String butlleti;
	private String prefix;
	private ArrayList<String> url;
	private int width;
	private int heigth;
	int index;

	public ImageList(String arrel, String institucio, String butlleti, String prefix)
	{
		url = new ArrayList<String>();
		this.arrel = arrel;
		this.institucio = institucio;
		this.butlleti = butlleti;
		this.prefix = prefix;
		index = 0;
		setWidth(480);
		setHeigth(800);
	}

	public boolean add(String url)
	{
		return this.url.add(url);
	}

	public Bitmap get()
	{
		// Throws IndexOutOfBoundsException when the list is empty, as getUrl does; check isEmpty
		// or getIndex first.
		return BitmapFactory.decodeFile(new File(this.url.get(index)).getPath());
	}

	public String getUrl()
	{
		return this.url.get(index);
	}

	/**
	 * Returns -1 for an empty list, so callers can tell "no image" apart from position 0.
	 */
	public int getIndex()
	{
		if (!url.isEmpty())
		{
			return index;
		}
		return -1;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeigth()
	{
		return heigth;
	}

	public void getImages()
	{
		File file = new File(this.arrel);
		if (file.exists())
		{
			File[] filelist = file.listFiles();

			if (filelist != null)
			{
				// File ordering compares path names, so reverse order puts later-sorting names
				// first; for example, "b.jpg" comes before "a.jpg".
				Arrays.sort(filelist, Collections.reverseOrder());
				File[] list = filelist;
				url.clear();

				for (int i = 0; i < list.length; i++)
				{
					File f = list[i];
					String name = f.getName();
					// The extension test ignores case, but the prefix test below is
					// case-sensitive.
					if (name.toLowerCase().endsWith(".jpg"))
					{
						Log.i("IMG_NAME", "name: " + name);
						if (name.startsWith(prefix)) {
							try {
								addUrl(f.getPath());
								Log.i("IMG_ARREL", "arrel: " + arrel);
							} catch (Exception e) {
								Log.e("GSANC", e.getMessage());
							}
						}
					}
				}
			}
			else
			{
				Log.i("GSANC-img","Sense imatges");
			}
		}
		else
		{
			Log.e("GSANC", "No es troba la ruta " + file.getAbsolutePath());
		}
	}

	public void setWidth(int value)
	{
		width = value;
	}

	public void setHeigth(int value)
	{
		heigth = value;
	}

	public void next()
	{
		// Wraps forward: with three images, index 2 goes back to 0.
		if (index+1 < size())
		{
			index += 1;
		}
		else
		{
			index = 0;
		}
	}

	public void prev()
	{
		if (index-1 >= 0)
		{
			index -= 1;
		}
		else
		{
			// Wraps backward: from 0 the cursor jumps to the last entry, size()-1.
			index = size()-1;
		}
	}

	public void setIndexOfLastBitmap()
	{
		index = size()-1;
	}

	/**
	 * After a successful delete the entry is dropped and the cursor steps back, wrapping to the
	 * last image. If the list becomes empty, index resets to 0. A missing file keeps its entry and
	 * returns false.
	 */
	public boolean remove()
	{
		String url = this.url.get(index);
		File file =  new File(url);
		boolean deleted = false;
		
		if (file.exists())
		{
			deleted = file.delete();
			if (deleted)
			{
				// index is an int, so this removes by position and not by matching the path
				// string.
				this.url.remove(index);
				prev();
				if (this.url.isEmpty())
				{
					index = 0;
				}
			}
		}
		
		return deleted;
	}

	public void addUrl(String value)
	{
		this.url.add(value);
	}

	public int size()
	{
		return url.size();
	}

	public boolean isEmpty()
	{
		return this.url.isEmpty();
	}
}
