/*
 * A file junk item with type 0 for an app's cache, tagged with the owning package and an action
 * type. The constructor looks up the app label at once, so ProcessManager's context must be set
 * before any item is built. systemCache starts false and is changed only through setSystemCache.
 */
package com.cyvarix.core.clean.junk;

import android.content.Context;

import com.cyvarix.core.clean.util.AppInfoUtil;
import com.cyvarix.core.process.ProcessManager;

/**
 * 缓存项
 * 
 *
 */
public class CacheJunkItem extends FileJunkItem {

	// 包名
	private String packageName;

	// 标签
	private String label;

	// 系统缓存
	private boolean systemCache;

	// 缓存描述
	private String description;

	// 缓存动作类型
	private int actionType;

	public CacheJunkItem(String path, long size, String packageName, int actionType) {
		this.path = path;
		this.size = size;
		this.type = 0;
		this.packageName = packageName;
		this.actionType = actionType;
		this.systemCache = false;
		// The label lookup runs once for each item, at construction.
		loadLabel();
	}

	public CacheJunkItem(String path, String packageName, int actionType) {
		// Size starts at 0 here and can be set later through setSize.
		this(path, 0, packageName, actionType);
	}

	// 加载标签
	private void loadLabel() {
		Context context = ProcessManager.getInstance().context;
		label = AppInfoUtil.getAppLabel(context, packageName);
	}

	public String getLabel() {
		return label;
	}

	// 设置系统缓存
	public void setSystemCache(boolean systemCache) {
		this.systemCache = systemCache;
	}

	// 获取系统缓存
	public boolean isSystemCache() {
		return systemCache;
	}

	// 获取包名
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return " path : " + path + "||sizeString : " + this.size + "||type : Cache|desc : " + description
				+ "||isSysCache : " + systemCache + "||actionType : " + this.actionType + "||pkgName : "
				+ this.packageName;
	}
}
