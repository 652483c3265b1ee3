/*
 * A file junk item with type 2 for files left behind by an app, identified by app name and package
 * name. The three-argument constructor leaves size at 0.
 */
package com.cyvarix.core.clean.junk;

/**
 * 残余文件项
 * 
 *
 */
public class ResidueItem extends FileJunkItem {
	// APP名字
	private String appName;
	// 包名
	private String packageName;

	public ResidueItem(String path, long size, String appName, String packageName) {
		this.path = path;
		this.size = size;
		this.type = 2;
		this.appName = appName;
		this.packageName = packageName;
	}

	public ResidueItem(String path, String appName, String packageName) {
		this(path, 0, appName, packageName);
	}

	// 获取APP名字
	public String getAppName() {
		return appName;
	}

	// 获取包名
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return " path : " + path + "||sizeString : " + this.size + "||type : Residue||appName : "
				+ this.appName + "||pkgName : " + this.packageName;
	}
}
