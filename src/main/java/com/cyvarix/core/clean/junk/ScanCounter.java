/*
 * A named counter with a selection flag. The count starts at 0; increment adds one, and setCount
 * overwrites it with no bound check. Selection starts false.
 */
package com.cyvarix.core.clean.junk;

/**
 * 扫描计数器
 * 
 *
 */
public class ScanCounter {
	
	// 名称
	private String name;
	// 计数
	private int count = 0;
	// 是否选中
	private boolean selected;
	
	public ScanCounter(String name) {
		this.name = name;
		this.selected = false;
	}
	
	// 递增计数功能
	public void increment() {
		++this.count;
	}

	// 设置计数
	public void setCount(int count) {
		this.count = count;
	}

	// 设置名称
	public void setName(String name) {
		this.name = name;
	}

	// 设置选中
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	// 获取名称
	public String getName() {
		return name;
	}

	// 获取计数
	public int getCount() {
		return count;
	}

	// 是否选中
	public boolean isSelected() {
		return selected;
	}

}
