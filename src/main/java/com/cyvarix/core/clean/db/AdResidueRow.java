package com.cyvarix.core.clean.db;

/**
 * 广告残余
 * 
 *
 */
public class AdResidueRow {
	// 路径
	public byte[] path;
	// 包名
	public String packageName;
	// APP名字
	public String appName;
	// 文件类型
	public int fileType;
	// 描述
	public String description;
}
