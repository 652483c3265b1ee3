/*
 * A mutable pair of two public int fields set by the constructor.
 */
package com.cyvarix.core.battery;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int a, int b) {
        this.first = a;
        this.second = b;
    }
}
