/*
 * Shared external-storage content URIs and column projections that MediaHelper passes to its
 * ContentResolver queries.
 */
package com.cyvarix.core.media;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaConstants {
	
	public static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	public static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Media type 4 in MediaHelper maps to this table, which indexes files of any kind and not only
	 * media.
	 */
	public static final Uri filesUri = MediaStore.Files.getContentUri("external");
	
	/**
	 * Includes the bucket column, which getMediaItemsPage reads for every type except audio.
	 */
	public static final String[] basicColumns = new String[] {
		MediaStore.Files.FileColumns._ID,
		MediaStore.Files.FileColumns.SIZE,
		MediaStore.Files.FileColumns.DISPLAY_NAME,
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
	};
	
	/**
	 * Has album and artist in place of the bucket column, so nothing may read a bucket name from
	 * rows fetched with this projection.
	 */
	public static final String[] audioColumns = new String[] {
		MediaStore.Files.FileColumns._ID,
		MediaStore.Files.FileColumns.SIZE,
		MediaStore.Files.FileColumns.DISPLAY_NAME,
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Audio.AudioColumns.ALBUM_ID,
		MediaStore.Audio.AudioColumns.ARTIST,
	};
	
}
