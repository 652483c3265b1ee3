/*
 * Helpers that read and change CleanItem lists in place by category: counting and summing
 * selections, setting selection, expansion and header state, and mapping selected rows back to
 * JunkCleaner items.
 */
package com.cyvarix.clean.function.clean.util;

import android.content.Context;

import com.cyvarix.clean.function.clean.model.CleanItem;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.junk.JunkItem;

import java.util.ArrayList;
import java.util.List;

public class CleanUtils {

	/**
	 * Counts the selected children of one category; headers are ignored.
	 */
	public static int countSelected(List<CleanItem> items, int category) {
		int count = 0;
		for (CleanItem item : items) {
			if (item.selected && item.category == category && !item.isHeader) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Sums totalSize of the selected children across all categories.
	 */
	public static long totalSelectedSize(List<CleanItem> items) {
		long total = 0;
		for (CleanItem item : items) {
			total += !item.isHeader && item.selected ? item.totalSize : 0;
		}
		return total;
	}

	/**
	 * Builds categories 0 to 4 in order, each header followed by its children.
	 */
	public static List<CleanItem> loadAllItems(Context context) {
		ArrayList<CleanItem> list = new ArrayList<CleanItem>();
		for (int i = 0; i <= 4; i++) {
			list.addAll(CleanItem.loadItems(context, i));
		}
		return list;
	}

	public static List<CleanItem> setExpandable(List<CleanItem> items,
			int category, boolean expandable) {
		for (CleanItem item : items) {
			if (item.category == category && !item.isHeader) {
				item.expandable = expandable;
			}
		}
		return items;
	}

	public static void setHeaderState(List<CleanItem> items, int category,
			int state) {
		for (CleanItem item : items) {
			if (item.category == category && item.isHeader) {
				item.checkState = state;
			}
		}
	}

	// 移除header后，按下标对应筛选出被选中的清理项
	public static List<JunkItem> loadChildren(List<CleanItem> items,
			int category) {
		// Removes headers from the caller's list itself; pairing then works by index, so the
		// remaining rows must follow the order of JunkCleaner's items for categories 0 to 4, as
		// loadAllItems builds them.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).isHeader) {
				items.remove(i);
			}
		}
		JunkCleaner cleaner = JunkCleaner.getInstance();
		List<JunkItem> list = new ArrayList<JunkItem>();
		for (int i = 0; i <= 4; i++) {
			list.addAll(cleaner.getItems(i));
		}
		// Walks backwards so that removals do not shift indexes still to visit. Unselected items
		// are dropped; category 0 keeps only memory (4) items, category 1 keeps all but memory
		// items, and any other value keeps every selected item.
		for (int i = list.size() - 1; i >= 0; i--) {
			CleanItem item = items.get(i);
			if (!item.selected) {
				list.remove(i);
			} else {
				if ((category == 0 && item.category != 4)
						|| (category == 1 && item.category == 4)) {
					list.remove(i);
				}
			}
		}
		return list;
	}

	public static void setSelected(List<CleanItem> items, int category,
			boolean selected) {
		for (CleanItem item : items) {
			if (item.category == category && !item.isHeader) {
				item.selected = selected;
			}
		}
	}

}
