/*
 * Turns one JunkCleaner category into rows for the clean list: a header carrying the category
 * icon, title and size text, followed by one child for each junk item. Each row keeps its
 * category, selection, size and display data in public fields that CleanUtils and the adapter read
 * and change in place.
 */
package com.cyvarix.clean.function.clean.model;

import android.content.Context;

import com.cyvarix.clean.R;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.junk.AdJunkItem;
import com.cyvarix.core.clean.junk.ApkJunkItem;
import com.cyvarix.core.clean.junk.CacheJunkItem;
import com.cyvarix.core.clean.junk.JunkItem;
import com.cyvarix.core.clean.junk.MemJunkItem;
import com.cyvarix.core.clean.junk.ResidueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理项
 */
public class CleanItem {

	/**
	 * The three tables are indexed by category 0 to 4; any other value fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] headerIcons = {
			R.drawable.clean_header_cache,
			R.drawable.clean_header_apk,
			R.drawable.clean_header_residual,
			R.drawable.clean_header_ad,
			R.drawable.clean_header_memory };
	private static final int[] childIcons = {
			R.drawable.clean_item_cache,
			R.drawable.clean_item_app,
			R.drawable.clean_item_residual,
			R.drawable.clean_item_ad,
			R.drawable.clean_item_app };
	private static final int[] headerTitles = {
			R.string.junk_cache,
			R.string.junk_apk,
			R.string.junk_residual,
			R.string.junk_ad,
			R.string.junk_memory };

	/**
	 * Returns the header first, then the children in the JunkCleaner's order for the category;
	 * with no junk items only the header is returned.
	 */
	public static List<CleanItem> loadItems(Context context, int category) {
		JunkCleaner junkManager = JunkCleaner.getInstance();
		ArrayList<CleanItem> items = new ArrayList<>();
		CleanItem header = new CleanItem();
		header.category = category;
		header.isHeader = true;
		header.iconRes = headerIcons[category];
		header.name = context.getString(headerTitles[category]);
		header.label = junkManager.getSizeText(category);
		items.add(header);
		for (JunkItem item : junkManager.getItems(category)) {
			CleanItem newItem = new CleanItem();
			newItem.category = category;
			newItem.iconRes = childIcons[category];
			newItem.label = item.getSizeString();
			newItem.totalSize = item.getSize();
			// Each category casts its junk items to its own type; path holds what the icon lookup
			// uses, a package name or, for memory items, getPath.
			switch (category) {
			case 0:
				CacheJunkItem cacheItem = (CacheJunkItem) item;
				newItem.hasIcon = true;
				newItem.path = cacheItem.getPackageName();
				newItem.name = cacheItem.getLabel();
				break;
			case 1:
				ApkJunkItem apkItem = (ApkJunkItem) item;
				newItem.hasIcon = true;
				newItem.path = apkItem.getPackageName();
				newItem.name = apkItem.getAppName() != null ? apkItem
						.getAppName() : apkItem.getPackageName();
				// APKs that are not installed get a bracketed prefix and start unselected; all
				// other children start selected.
				if (!apkItem.isInstalled()) {
					newItem.name = "[" + context.getString(R.string.apk_not_installed) + "]"
							+ newItem.name;
					newItem.selected = false;
				}
				break;
			case 2:
				ResidueItem resItem = (ResidueItem) item;
				newItem.path = resItem.getPackageName();
				newItem.name = resItem.getAppName();
				break;
			case 3:
				AdJunkItem adItem = (AdJunkItem) item;
				newItem.name = adItem.getDescription();
				break;
			case 4:
				MemJunkItem memItem = (MemJunkItem) item;
				newItem.hasIcon = true;
				// Memory children start collapsed, matching the adapter's expanded flag for
				// category 4.
				newItem.expandable = false;
				newItem.path = memItem.getPath();
				newItem.name = memItem.getLabel();
				break;
			}
			items.add(newItem);
		}
		return items;
	}

	public int iconRes;
	public boolean selected = true; // 是否被选中
	public boolean isHeader = false;
	public int category; // 所属类别 0-4
	public String name;
	public String label;
	public long totalSize;
	public String path;
	/**
	 * 0 means all, 1 some, 2 no children selected; the value indexes the adapter's check icons.
	 */
	public int checkState = 0; // 在header中才有
	public boolean expandable = true; // 是否展开显示
	public boolean hasIcon = false;

}
