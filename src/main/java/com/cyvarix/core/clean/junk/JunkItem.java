/*
 * Base for all junk items: a size and an integer type code that each subclass sets in its
 * constructor (0 cache, 1 APK, 2 residue, 3 ad, 4 memory).
 */
package com.cyvarix.core.clean.junk;

import com.cyvarix.core.prefs.SizeFormat;

/**
 * 垃圾项基类
 *
 */
public class JunkItem {
    // Item的大小
    long size;
    // Item的类型
    int type;

    // 设置大小
    public void setSize(long size) {
        this.size = size;
    }

    // 获取大小
    public long getSize() {
        return size;
    }

    // 获取以字符串格式返回的大小
    public String getSizeString() {
        // The pattern "#0.#" keeps at most one decimal digit.
        return SizeFormat.formatSizeWithPattern(size, "#0.#");
    }

    // 获取类型
    public int getType() {
        return type;
    }

}
