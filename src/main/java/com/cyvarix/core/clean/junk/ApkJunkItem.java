/*
 * Describes an APK file found as junk, with type 1. After the path and APK name are set, loadInfo
 * parses the archive through PackageManager to fill the package name, version and label, then
 * checks whether that package is installed. toString dumps every field in one line.
 */
package com.cyvarix.core.clean.junk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvarix.core.process.ProcessManager;

/**
 * APK垃圾项
 * 
 *
 */
public class ApkJunkItem extends FileJunkItem {
	// 无用的
	private boolean useless;
	// 已安装的
	private boolean installed;
	// APK名字
	private String apkName;
	// 包名
	private String packageName;
	// APP名字
	private String appName;
	// 版本名称
	private String versionName;
	// 安装的版本
	private String installedVersion;

	public ApkJunkItem() {
		this.type = 1;
	}

	public void loadInfo() {
		Context context = ProcessManager.getInstance().context;
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 0);
		// An archive that cannot be parsed is marked useless, and its app name falls back to
		// apkName, so setApkName should be called first.
		if (pkgInfo == null) {
			useless = true;
			appName = apkName;
			return;
		}
		// Pointing sourceDir and publicSourceDir at the archive lets loadLabel read the label from
		// the archive's own resources.
		pkgInfo.applicationInfo.sourceDir = path;
		pkgInfo.applicationInfo.publicSourceDir = path;
		useless = false;
		packageName = pkgInfo.packageName;
		versionName = pkgInfo.versionName;
		appName = pkgInfo.applicationInfo.loadLabel(pm).toString();

		try {
			// getPackageInfo throws when the package is not installed; installed then becomes
			// false and installedVersion is left unchanged.
			pkgInfo = pm.getPackageInfo(packageName, 0);
			installedVersion = pkgInfo.versionName;
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public boolean isInstalled() {
		return installed;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("path : ").append(path).append("||sizeString : ").append(size)
				.append("||type : APK||apkName : ").append(apkName).append("||pkgName : ").append(packageName)
				.append("||isInstall : ").append(installed).append("||nowVer : ").append(versionName)
				.append("||installVer : ").append(installedVersion).append("||isUseless : ").append(useless)
				.append("||appName :").append(appName);
		return sb.toString();
	}
}
