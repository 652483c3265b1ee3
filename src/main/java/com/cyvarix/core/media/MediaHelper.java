/*
 * Reads the device media index through ContentResolver queries and turns the rows into totals,
 * previews, pages of MediaItem objects and bucket names, with small helpers for package archives
 * and storage space. One lazily created instance is shared, and it holds no state, so each call
 * stands alone. The item and total queries drop rows whose path is empty or whose file is gone
 * from disk. Every query closes its cursor in a finally block, and on any exception prints the
 * trace and returns whatever it had gathered. Media types are the ints 1 to 4 that uriForType maps
 * to content URIs.
 */
package com.cyvarix.core.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvarix.core.report.model.ReportData;
import com.cyvarix.core.prefs.SizeFormat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MediaHelper {

	/**
	 * Created on the first call to getInstance; the synchronized accessor keeps two threads from
	 * each building one.
	 */
	private static MediaHelper instance = null;
	
	private MediaHelper(){}

	public static synchronized MediaHelper getInstance() {
		if(instance == null) {
			instance = new MediaHelper();
		}
		return instance;
	}
	
	// 1 = images, 2 = audio, 3 = video, 4 = files
	private Uri uriForType(int mediaType) {
		// Any type other than 1 to 4 leaves the URI null, and it is returned as is.
		Uri uri = null;
		switch (mediaType) {
		case 1:
			uri = MediaConstants.imagesUri;
			break;
		case 2:
			uri = MediaConstants.audioUri;
			break;
		case 3:
			uri = MediaConstants.videoUri;
			break;
		case 4:
			uri = MediaConstants.filesUri;
			break;
		}
		return uri;
	}
	
	/**
	 * Parses an archive that is not installed; both source paths are pointed at the archive so
	 * getApplicationIcon loads the icon from that file. Returns null when the file does not parse
	 * as a package.
	 */
	private Drawable getApkIcon(Context context, String apkPath) {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageArchiveInfo(apkPath,
	            PackageManager.GET_ACTIVITIES);
	    if (info != null) {
	        ApplicationInfo appInfo = info.applicationInfo;
	        appInfo.sourceDir = apkPath;
	        appInfo.publicSourceDir = apkPath;
	        return pm.getApplicationIcon(appInfo);
	    } else {
	        return null;
	    }
	}
	
	// Opening the file first makes unreadable files report 0
	public long getFileLastModified(String filePath) {
		// Stays 0 when the path is empty or the file does not exist or cannot be opened.
		long fileLastModified = 0L;
		if(TextUtils.isEmpty(filePath)) {
			return fileLastModified;
		}
		File file = new File(filePath);
		if(file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				fileLastModified = file.lastModified();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileLastModified;
	}
	
	/**
	 * Tally filled by getMediaTotals: the number of rows whose file exists and the sum of their
	 * indexed sizes in bytes.
	 */
	public static class MediaTotals {
		public int count;
		public long totalSize;
	}

	/**
	 * The URI is used as passed, not derived from mediaType, which only picks the path filter:
	 * type 4 keeps .apk paths, type 2 keeps mp3, m4a, aac and ogg, and any other type keeps all
	 * rows.
	 */
	public MediaTotals getMediaTotals(Context context, Uri uri, int mediaType) {
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		MediaTotals totals = new MediaTotals();
		String path = null;
    	
    	try {
			if(mediaType == 4) {
				cursor = cr.query(uri, 
						new String[]{MediaStore.MediaColumns.SIZE, MediaStore.Audio.AudioColumns.DATA}, 
						"("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "apk" +"')", 
						null, 
						null);
			} else if (mediaType == 2) {
				cursor = cr.query(uri, 
						new String[]{MediaStore.MediaColumns.SIZE, MediaStore.Audio.AudioColumns.DATA}, 
						"("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "mp3" +"') or " 
						+ "("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "m4a" +"') or " 
						+ "("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "aac" +"') or " 
						+ "("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "ogg" +"')", 
						null, 
						null);
			} else {
				cursor = cr.query(uri, 
						new String[]{MediaStore.MediaColumns.SIZE, MediaStore.Audio.AudioColumns.DATA}, 
						null, 
						null, 
						null);
			}

			if(cursor != null) {
				while(cursor.moveToNext()) {
					// A row counts only if its path is non-empty and the file still exists, so
					// stale index entries do not inflate the totals; for sizes 100, 200 and 300
					// with the second file gone, count is 2 and totalSize is 400.
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					if(! TextUtils.isEmpty(path)) {
						File file = new File(path);
						if(file.exists()) {
							long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
							totals.totalSize += size;
							totals.count += 1;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return totals;
	}
	/**
	 * Returns at most eight image paths from the named bucket, newest first by descending _ID,
	 * with the bucket name as the report title.
	 */
	public ReportData getBucketPreview(Context context, String bucketName) {
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		ReportData report = new ReportData();
		report.title = bucketName;
    	try {
			// The limit is appended to the sort order string, so it ends up at the end of the
			// provider's SQL.
			cursor = cr.query(MediaConstants.imagesUri,
					new String[]{MediaStore.Audio.AudioColumns.DATA},
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +"=?", 
					new String[]{bucketName}, 
					BaseColumns._ID +" desc limit 8 offset 0");

			if(cursor != null) {
				while(cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					// Paths go in unchecked, so a null path or a file missing from disk still
					// appears, unlike in the item queries.
					report.lines.add(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return report;
	}
	
	/**
	 * The selection keeps only paths ending in .apk, whatever mediaType is, newest first;
	 * mediaType picks the table through uriForType and is copied onto each item.
	 */
	public List<MediaItem> getMediaItems(Context context, int mediaType) {
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		List<MediaItem> items = new ArrayList<MediaItem>();
    	    	
		Uri uri = uriForType(mediaType);

    	try {
			cursor = cr.query(uri,
					MediaConstants.basicColumns,
					"("+ MediaStore.Audio.AudioColumns.DATA +" LIKE '%."+ "apk" +"')",
					null, 
					BaseColumns._ID +" desc");

			if(cursor != null) {
				while(cursor.moveToNext()) {
					MediaItem item = new MediaItem();
					item.mediaType = mediaType;
					item.selected = false;					
					item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
					item.id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
					item.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
					item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					// Read from the file itself, so it is 0 when the file is missing or cannot be
					// opened.
					item.dateModified = getFileLastModified(item.path);
					item.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					// The icon is loaded for each row before the existence check below, and is
					// null when the path does not parse as a package archive.
					item.icon = getApkIcon(context, item.path);
					
					if(! TextUtils.isEmpty(item.path)) {
						File file = new File(item.path);
						if(file.exists()) {
							items.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
	
	/**
	 * Returns one page of items of the given type, newest first; bucket names a category for
	 * audio, is ignored for video, and is an image bucket name for other types.
	 */
	public List<MediaItem> getMediaItemsPage(Context context, int mediaType, int pagenum, String bucket) {
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		List<MediaItem> items = new ArrayList<MediaItem>();
    	
		// pages are 1-based, 20 items each
		int page_size = 20;
		// For page 3 this builds "20 offset 40", which selects rows 41 to 60 of the descending _ID
		// order.
		String limit = page_size +" offset "+ (((pagenum - 1) * page_size));
		Uri uri = uriForType(mediaType);
    	
    	try {
    		if(mediaType == 2) {
    			String selection = null;
    			// "music" selects mp3, "ringtone" selects ogg, and any other value, null included,
    			// selects m4a or aac.
    			if(TextUtils.equals("music", bucket)) {
    				selection = "(" + MediaStore.Audio.AudioColumns.DATA + " LIKE '%." + "mp3" + "')";
    			} else if (TextUtils.equals("ringtone", bucket)) {
    				selection = "(" + MediaStore.Audio.AudioColumns.DATA + " LIKE '%." + "ogg" + "')";
    			} else {
        			selection = "(" + MediaStore.Audio.AudioColumns.DATA + " LIKE '%." + "m4a" + "') " +
        					"or (" + MediaStore.Audio.AudioColumns.DATA + " LIKE '%." + "aac" + "')";
        		}
        		cursor = cr.query(uri,
    					MediaConstants.audioColumns,
    					selection,
    					null, 
    					BaseColumns._ID +" desc limit "+ limit);
    		} else if (mediaType == 3) {
        		cursor = cr.query(uri,
    					MediaConstants.basicColumns,
    					null,
    					null, 
    					BaseColumns._ID +" desc limit "+ limit);
    		} else {
        		// Other types filter by exact bucket display name, bound as an argument rather
        		// than spliced into the SQL.
        		cursor = cr.query(uri,
    					MediaConstants.basicColumns,
    					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +"=?",
    					new String[]{bucket}, 
    					BaseColumns._ID +" desc limit "+ limit);
    		}

			if(cursor != null) {
				while(cursor.moveToNext()) {
					MediaItem item = new MediaItem();
					item.mediaType = mediaType;
					item.selected = false;					
					item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
					item.id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
					item.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
					item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
					item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
					item.dateModified = getFileLastModified(item.path);
					
					// The audio projection has no bucket column and the basic projection lacks
					// album and artist, so each read is limited to the type whose projection has
					// it; otherwise getColumnIndexOrThrow would throw and end the page early
					// through the catch below.
					if(mediaType != 2) {
						item.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					}

					if(mediaType == 2) {
						item.albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
						item.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
					}
					
					if(! TextUtils.isEmpty(item.path)) {
						File file = new File(item.path);
						if(file.exists()) {
							items.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
	
	/**
	 * Collects the distinct bucket names of all indexed images.
	 */
	public Set<String> getBucketNames(Context context) {
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		// The TreeSet sorts and removes duplicates. Rows with no bucket name, such as files in the
		// storage root, are skipped, since the TreeSet takes no null.
		Set<String> buckets = new TreeSet<String>();
		
		try {
			cursor = cr.query(MediaConstants.imagesUri, 
					new String[] {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
					null, 
					null, 
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME +" asc");
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					if(bucketName != null) {
						buckets.add(bucketName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return buckets;
	}
	
	/**
	 * Removes the index row whose path matches exactly, then deletes the file from disk only if
	 * the provider reports at least one row removed; if no row matches, the file stays.
	 */
	public void deleteMedia(Context context, int mediaType, String path) {
		ContentResolver cr = context.getContentResolver();
		File file = new File(path);
		int deleteFlag = 0;
		deleteFlag = cr.delete(uriForType(mediaType), MediaStore.Audio.AudioColumns.DATA +"=?", new String[]{path});
		
		if(deleteFlag > 0) {
			if(file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Size in bytes of the external storage volume.
	 */
	public long getTotalStorage() {
    	return Environment.getExternalStorageDirectory().getTotalSpace();
	}
	
	/**
	 * Bytes on that volume this app can still write, which may be less than its free space.
	 */
	public long getUsableStorage() {
    	return Environment.getExternalStorageDirectory().getUsableSpace();
	}
	
	/**
	 * Appends albumId to the albums content URI and reads the first column of the first row, the
	 * album_art value; returns null when no row comes back or the query fails.
	 */
	public String getAlbumArt(Context context, int albumId) {
		String mUriAlbums = "content://media/external/audio/albums/";
		String[] projection = new String[] { "album_art" };
		Cursor cursor = null;
		String album_art = null; 
		try {
			cursor = context.getContentResolver().query(Uri.parse(mUriAlbums + Integer.toString(albumId)), projection, null,  null, null);
			if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				cursor.moveToNext();
				album_art = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return album_art;
	}
	
	/**
	 * Package name read from an archive file, or null when the file does not parse as a package.
	 */
	public String getApkPackageName(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageArchiveInfo(apkPath,
	            PackageManager.GET_ACTIVITIES);
	    if (info != null) {
	    	return info.applicationInfo.packageName;
	    }
	    return null;
	}
	
	/**
	 * A successful lookup means installed, and the GET_UNINSTALLED_PACKAGES flag also finds
	 * packages removed with their data kept. Null or empty names return false without a lookup.
	 */
	public boolean isPackageInstalled(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			}
			catch (PackageManager.NameNotFoundException e) {
			return false;
			}
			return true;
	}
	
	public static class StorageInfo {
		public int usedPercent;
		public String availableSpace;
	}
	
	/**
	 * Used is a float so the division is not integer division: a 100 GB total with 25 GB usable
	 * gives 0.75, stored as 75, and the int cast drops any fraction of a percent.
	 */
	public StorageInfo getStorageInfo() {
		File sdcard = Environment.getExternalStorageDirectory();
		long total = sdcard.getTotalSpace();
		long usable = sdcard.getUsableSpace();
		float used = total - usable;
		StorageInfo info = new StorageInfo();
		info.availableSpace = SizeFormat.formatSize(usable);
		info.usedPercent = (int)((used / total) * 100);
		return info;
	}
	
}
