/*
 * Keeps one process-wide SQLite helper over a database shipped as a raw resource and copied into
 * the app's database directory the first time it is built. init creates the single instance; the
 * constructor finds the directory, copies the file if it is absent, then deletes an older
 * cache1.db and its journal. loadCaches runs under a private lock. It reads the "cache" and
 * "ad_residue" tables, decrypts each encrypted path blob with an AES decryptor, and fills the
 * caller's two maps keyed by the UTF-8 path string. onCreate and onUpgrade are empty, so the
 * tables come entirely from the copied file.
 */
package com.cyvarix.core.clean.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvarix.core.ResIds;
import com.cyvarix.core.crypto.AesDecryptor;
import com.cyvarix.core.crypto.AesKeyTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 缓存Db辅助类
 * 
 *
 */
public class CacheDbHelper extends SQLiteOpenHelper {
	// 文件路径、包名和行为类型
	private static final String[] cacheColumns = { "path", "package_name", "action_type" };
	// 路径、包名、APP名字、文件类型、描述
	private static final String[] residueColumns = { "path", "package_name", "app_name", "file_type", "desc" };

	// 数据库目录路径
	private String databaseDir;

	/**
	 * Serializes loadCaches calls on this helper, so only one query pass over the database runs at
	 * a time.
	 */
	private final Object lock = new Object();

	/**
	 * getInstance returns null until init has run once.
	 */
	private static volatile CacheDbHelper instance = null;

	private CacheDbHelper(Context context, String pkgName) {
		// Whatever version number the copied file carries, the empty onCreate and onUpgrade leave
		// its tables untouched.
		super(context, "cache2.db", null, 2);
		// getDatabasePath gives the file this helper opens, so copying into its parent under the
		// same name puts the resource exactly where getReadableDatabase looks.
		databaseDir = context.getDatabasePath("cache2.db").getParent() + "/";
		// The copy must come before any getReadableDatabase call; otherwise the helper would
		// create an empty database file and the exists check would then skip the copy.
		copyDatabase(context);
		deleteLegacyFiles();
	}

	public static CacheDbHelper getInstance() {
		return instance;
	}

	// 从资源复制数据库到应用的数据库目录，已存在则跳过
	private void copyDatabase(Context ctx) {
		File dbFile = new File(databaseDir + "cache2.db");
		// An existing file is never overwritten, even if the resource holds newer data.
		if (dbFile.exists()) {
			return;
		}
		File df = new File(databaseDir);
		if (!df.exists()) {
			df.mkdir();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = ctx.getResources().openRawResource(ResIds.IntegerIds.junk2);
			fos = new FileOutputStream(databaseDir + "cache2.db");
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, so the loop stops once nothing more is read.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy would pass the exists check on the next start.
			dbFile.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the first call builds the helper; later calls keep the existing instance and the
	 * context it was built with.
	 */
	public static void init(Context context, String pkgName) {
		if (instance == null) {
			instance = new CacheDbHelper(context, pkgName);
		}
	}

	// 删除遗留的文件
	private void deleteLegacyFiles() {
		// 只会运行一次循环
		for (int i = 1; i >= 1; i--) {
			// With i equal to 1 this names cache1.db in the same directory.
			String dbFileName = databaseDir + "cache" + i + ".db";
			try {
				File db = new File(dbFileName);
				if (db.exists()) {
					db.delete();
					// The journal is removed only when its database file was found.
					String journalFileName = databaseDir + "cache" + i + ".db-journal";
					File journalFile = new File(journalFileName);
					if (journalFile.exists()) {
						journalFile.delete();
					}
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 加载缓存
	public void loadCaches(HashMap<String, CacheRow> apkEntries, HashMap<String, AdResidueRow> residueEntries) {
		synchronized (lock) {
			// Clearing first makes each load replace the maps' contents rather than merge into
			// them.
			apkEntries.clear();
			residueEntries.clear();
			Cursor cursor = null;
			// One decryptor is reused for every row of both tables.
			AesDecryptor decryptor = new AesDecryptor(AesKeyTable.decodeKey());
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				// Cursor indices 0 to 2 follow the order of cacheColumns.
				cursor = db.query("cache", cacheColumns, null, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							CacheRow row = new CacheRow();
							row.path = cursor.getBlob(0);
							row.packageName = cursor.getString(1);
							row.actionType = cursor.getInt(2);
							// A row whose path fails to decrypt or decode is skipped without
							// notice; if two rows decrypt to the same path, the later row replaces
							// the earlier one.
							try {
								byte[] plain = decryptor.decrypt(row.path);
								String pathStr = new String(plain, "UTF-8");
								apkEntries.put(pathStr, row);
							} catch (Exception e) {
							}
						} while (cursor.moveToNext());
						cursor.close();
					}
				}

				// 残余
				cursor = db.query("ad_residue", residueColumns, null, null, null, null, null);
				if (cursor != null) {
					AdResidueRow adResidueRow;
					if (cursor.moveToFirst()) {
						do {
							adResidueRow = new AdResidueRow();
							adResidueRow.path = cursor.getBlob(0);
							adResidueRow.packageName = cursor.getString(1);
							adResidueRow.appName = cursor.getString(2);
							adResidueRow.fileType = cursor.getInt(3);
							adResidueRow.description = cursor.getString(4);
							try {
								byte[] plain = decryptor.decrypt(adResidueRow.path);
								String pathStr = new String(plain, "UTF-8");
								residueEntries.put(pathStr, adResidueRow);
							} catch (Exception e) {
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				// Any failure ends the load early; the maps keep the rows already put.
				e.printStackTrace();
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (db != null) {
						// The database is closed after every load, and the next call reopens it.
						db.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
