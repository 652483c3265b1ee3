/*
 * Holds two path-keyed lookup maps, one for cache entries and one for ad-residue entries, and
 * fills them on a background thread when the manager is constructed. The task creates the
 * CacheDbHelper, loads both maps, sets ready and posts a ResultEvent on the default EventBus.
 * Lookups made before isReady is true, or before that event arrives, may miss entries.
 */
package com.cyvarix.core.clean.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import com.cyvarix.core.clean.event.ResultEvent;

/**
 * 数据仓库管理类
 * 
 *
 */
public class CleanDataManager {

	// 私有单例对象
	private static CleanDataManager instance = null;

	// 是否准备完毕
	private volatile boolean ready = false;

	// APK条目
	private HashMap<String, CacheRow> apkEntries;
	// 残余条目
	private HashMap<String, AdResidueRow> residueEntries;

	private CleanDataManager(Context context, String pkgName) {
		apkEntries = new HashMap<String, CacheRow>();
		residueEntries = new HashMap<String, AdResidueRow>();
		startLoad(context, pkgName);
	}

	// 获取单例
	public static CleanDataManager getInstance() {
		return instance;
	}

	// 初始化
	public static void init(Context context, String pkgName) {
		// Each call replaces the singleton and starts another load.
		instance = new CleanDataManager(context, pkgName);
	}

	// 获取APK条目
	public CacheRow getApkEntry(String path) {
		return apkEntries.get(path);
	}

	// 获取残余条目
	public AdResidueRow getResidueEntry(String path) {
		return residueEntries.get(path);
	}

	// 开始加载
	public void startLoad(final Context context, final String pkgName) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				CacheDbHelper.init(context, pkgName);
				CacheDbHelper.getInstance().loadCaches(apkEntries, residueEntries);
				ready = true;
                EventBus.getDefault().post(new ResultEvent());
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isReady() {
		return ready;
	}
}
