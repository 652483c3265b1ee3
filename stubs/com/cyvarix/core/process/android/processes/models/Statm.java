// Shim under a repackaged name of android-processes' Statm; hands on to
// com.jaredrummler.android.processes.
package com.cyvarix.core.process.android.processes.models;

public final class Statm {
    private final com.jaredrummler.android.processes.models.Statm statm;

    Statm(com.jaredrummler.android.processes.models.Statm statm) {
        this.statm = statm;
    }

    /** getResidentSetSize(), in bytes. */
    public long b() {
        return statm.getResidentSetSize();
    }
}
