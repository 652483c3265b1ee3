/*
 * A memory junk item with type 4 for a running process, with a system flag and an app label looked
 * up from the process path at construction. It does not extend FileJunkItem, so its own getPath
 * returns the process path.
 */
package com.cyvarix.core.clean.junk;

import android.content.Context;

import com.cyvarix.core.clean.util.AppInfoUtil;
import com.cyvarix.core.process.ProcessManager;

/**
 * 内存垃圾项
 * 
 *
 */
public class MemJunkItem extends JunkItem {
	
	// 进程路径
	private String processPath;
	// 标签
	private String label;
	// 系统
	private boolean system;

	public MemJunkItem(String processPath, long size, boolean isSys) {
		this.processPath = processPath;
		this.size = size;
		this.system = isSys;
		this.type = 4;
		// ProcessManager's context must be set before this runs.
		loadLabel();
	}

	//加载标签
	private void loadLabel() {
		Context context = ProcessManager.getInstance().context;
		label = AppInfoUtil.getAppLabel(context, processPath);
	}

	public String getPath() {
		return processPath;
	}

	// 获取标签
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return " path : " + processPath + "||sizeString : " + this.size + "||type : Mem||isSys : " + system;
	}
}
