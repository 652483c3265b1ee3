/*
 * Holds the data for one photo: path, timestamp, size, dimensions, orientation, two index values,
 * an optional colour histogram, a quality score, a group index and a checked flag. Two beans are
 * equal when they have the same path, and hashCode agrees with this, so beans can be used in sets
 * and as map keys by path.
 */
package com.cyvarix.core.photo;

import java.io.Serializable;

public class PhotoBean implements Serializable {

    private String mPath; //照片路径

    private String mPhotoTime; //照片时间

    private long mPhotoTimestamp; //照片时间戳

    private int mPhotoWidth; //照片宽度

    private int mPhotoHeight; //照片高度

    private long mPhotoSize; //照片大小

    private String mOrientation; //照片方向

    /**
     * Persisted by the database helper in its "cate" column.
     */
    private int mRowIndex; //类别索引

    private int mTimeRowIndex; //时间索引
    /**
     * Null until setHistogram is called; the constructor also resets it to null.
     */
    private double[][] mHistogram = null; // 直方图
    private int groupIndex;
    /**
     * Not set by the constructor, so it starts at 0.0; persisted in the database's "quality"
     * column.
     */
    private double quality;

    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }

    private boolean checked;

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setTimestamp(long timestamp) {
        this.mPhotoTimestamp = timestamp;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getHistogram.
     */
    public void setHistogram(double[][] pHistogram) {
        mHistogram = pHistogram;
    }

    public String getPath() {
        return mPath;
    }

    public void setRowIndex(int mRowIndex) {
        this.mRowIndex = mRowIndex;
    }

    public void setSize(long mPhotoSize) {
        this.mPhotoSize = mPhotoSize;
    }

    public void setOrientation(String mOrientation) {
        this.mOrientation = mOrientation;
    }

    public int getRowIndex() {
        return mRowIndex;
    }

    public void setWidth(int mPhotoWidth) {
        this.mPhotoWidth = mPhotoWidth;
    }

    public long getTimestamp() {
        return mPhotoTimestamp;
    }

    public void setHeight(int mPhotoHeight) {
        this.mPhotoHeight = mPhotoHeight;
    }

    public int getWidth() {
        return mPhotoWidth;
    }

    public void setTimeRowIndex(int mTimeRowIndex) {
        this.mTimeRowIndex = mTimeRowIndex;
    }

    public int getHeight() {
        return mPhotoHeight;
    }

    /**
     * The string fields start as empty strings rather than null, so getPath is non-null unless
     * setPath(null) is called. Quality, groupIndex and checked keep their Java defaults.
     */
    public PhotoBean() {
        this.mPath = "";
        this.mPhotoTime = "";
        this.mPhotoTimestamp = 0;
        this.mPhotoWidth = 0;
        this.mPhotoHeight = 0;
        this.mPhotoSize = 0;
        this.mOrientation = "";
        this.mRowIndex = 0;
        this.mTimeRowIndex = 0;
        this.mHistogram = null;
    }

    public long getSize() {
        return mPhotoSize;
    }


    public int getTimeRowIndex() {
        return mTimeRowIndex;
    }

    public double[][] getHistogram() {
        return mHistogram;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the path is compared; beans with the same path but different sizes or timestamps
        // are equal.
        if (obj instanceof PhotoBean
                && getPath().equals(((PhotoBean) obj).getPath())) {
            return true;
        }
        return false;
    }

    /**
     * A non-null path hashes by its string, so beans equal by path, the empty path included, share
     * a hash. A null path falls back to the identity hash.
     */
    @Override
    public int hashCode() {
        return getPath() != null ? getPath().hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        // Quality, groupIndex, checked and the histogram are left out of the text.
        return "PhotoBean{" +
                "mPath='" + mPath + '\'' +
                ", mPhotoTime='" + mPhotoTime + '\'' +
                ", mPhotoTimestamp=" + mPhotoTimestamp +
                ", mPhotoWidth=" + mPhotoWidth +
                ", mPhotoHeight=" + mPhotoHeight +
                ", mPhotoSize=" + mPhotoSize +
                ", mOrientation='" + mOrientation + '\'' +
                ", mRowIndex=" + mRowIndex +
                ", mTimeRowIndex=" + mTimeRowIndex +
                '}';
    }
}
