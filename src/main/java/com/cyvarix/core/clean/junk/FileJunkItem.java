/*
 * Adds a path to JunkItem; the field is package-private, so subclass constructors assign it
 * directly.
 */
package com.cyvarix.core.clean.junk;

/**
 * 基于文件的垃圾项的基类
 */
public class FileJunkItem extends JunkItem {
    String path;

    // 设置路径
    public void setPath(String path) {
        this.path = path;
    }

    // 获取路径
    public String getPath() {
        return path;
    }

}
