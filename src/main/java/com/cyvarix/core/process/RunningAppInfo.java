/*
 * Data holder for one running app that can be passed between components as a Parcelable. Only
 * label, packageName, system, appInfo, score, level, rssSize and cacheSize are written, and they
 * are read back in the same order; memory, pids and hasLaunchIntent are not parcelled.
 */
package com.cyvarix.core.process;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RunningAppInfo implements Parcelable {

    public String label;

    public String packageName;

    public boolean system;

    public ApplicationInfo appInfo;

    public float score;

    public int level;

    public long rssSize;
    public long cacheSize;

    // 应用进程占用的内存
    public long memory;

    // pid
    public ArrayList<Integer> pids;

    public boolean hasLaunchIntent;

    public RunningAppInfo() {
        pids = new ArrayList<Integer>();
    }

    public RunningAppInfo(Parcel in) {
        // pids stays null on this path, unlike with the no-argument constructor, because only the
        // parcelled fields are restored.
        label = in.readString();
        packageName = in.readString();
        system = in.readByte() != 0;
        appInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        score = in.readFloat();
        level = in.readInt();
        rssSize = in.readLong();
        cacheSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        // The boolean is stored as one byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (system ? 1 : 0));
        dest.writeParcelable(appInfo, flags);
        dest.writeFloat(score);
        dest.writeInt(level);
        dest.writeLong(rssSize);
        dest.writeLong(cacheSize);
    }

    public static final Creator<RunningAppInfo> CREATOR = new Creator<RunningAppInfo>() {
        @Override
        public RunningAppInfo createFromParcel(Parcel in) {
            return new RunningAppInfo(in);
        }

        @Override
        public RunningAppInfo[] newArray(int size) {
            return new RunningAppInfo[size];
        }
    };
}
