/*
 * A Parcelable holding a cooling run's temperatures, fan angle and unit flag. The private
 * constructor reads fields in the same order writeToParcel writes them, so any field added must go
 * in the same place in both.
 */
package com.cyvarix.clean.function.cpu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far a CPU cooling run got when its screen was left early. It goes back to the home screen
 * as the "cool_info" extra, and the home screen plays the rest of the countdown.
 */
public class CoolParaBean implements Parcelable {

    /**
     * Temperature read before cooling, in the unit shown.
     */
    public int currentTemperature;
    /**
     * Number on screen when the screen was left.
     */
    public int startTemperature;
    /**
     * Fan rotation reached, 0 to 360 degrees.
     */
    public int fanAngle;
    /**
     * Planned drop, 1 to 3 degrees.
     */
    public int reducedTemperature;
    /**
     * True when the temperatures are in Fahrenheit.
     */
    public boolean fahrenheit;

    /**
     * Android looks for a static field named CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<CoolParaBean> CREATOR = new Creator<CoolParaBean>() {
        @Override
        public CoolParaBean createFromParcel(Parcel in) {
            return new CoolParaBean(in);
        }

        @Override
        public CoolParaBean[] newArray(int size) {
            return new CoolParaBean[size];
        }
    };

    public CoolParaBean() {
    }

    private CoolParaBean(Parcel in) {
        currentTemperature = in.readInt();
        startTemperature = in.readInt();
        fanAngle = in.readInt();
        reducedTemperature = in.readInt();
        // Stored as one byte: 1 for true, 0 for false.
        fahrenheit = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 because the bean carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentTemperature);
        dest.writeInt(startTemperature);
        dest.writeInt(fanAngle);
        dest.writeInt(reducedTemperature);
        dest.writeByte((byte) (fahrenheit ? 1 : 0));
    }

    @Override
    public String toString() {
        return "CoolParaBean{currentTemperature=" + currentTemperature
                + ", startTemperature=" + startTemperature
                + ", fanAngle=" + fanAngle
                + ", reducedTemperature=" + reducedTemperature
                + ", fahrenheit=" + fahrenheit + "}";
    }
}
