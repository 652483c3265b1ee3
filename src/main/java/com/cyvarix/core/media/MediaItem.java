/*
 * Mutable record for one indexed file as the MediaHelper queries fill it, plus a selection flag
 * and an optional package icon.
 */
package com.cyvarix.core.media;

import android.graphics.drawable.Drawable;

public class MediaItem {

	public int id;
	public int mediaType;
	public String mimeType;
	public String displayName;
	public long size;
	public String path;
	public long dateModified;
	public String bucketName;
	public int albumId;
	public String artist;
	public boolean selected;
	public Drawable icon;
	
}
