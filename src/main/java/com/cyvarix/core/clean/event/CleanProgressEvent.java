/*
 * Holds one progress step in public fields set once by the constructor; with total 0 no share done
 * can be formed from current.
 */
package com.cyvarix.core.clean.event;

/**
 * Scan progress: the path just scanned and the count done so far out of total (0 = unknown).
 */
public class CleanProgressEvent {
    public String path;
    public int current;
    public int total;

    public CleanProgressEvent(String path, int current, int total) {
        this.path = path;
        this.current = current;
        this.total = total;
    }
}
