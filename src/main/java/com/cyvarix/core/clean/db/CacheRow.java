package com.cyvarix.core.clean.db;

/**
 * 缓存行
 * 
 *
 */
public class CacheRow {
	// 路径
	public byte[] path;
	// 包名
	public String packageName;
	// 行为类型
	public int actionType;
}
