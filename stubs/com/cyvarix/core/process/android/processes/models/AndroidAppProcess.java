// Shim under a repackaged name of android-processes' AndroidAppProcess; hands on to
// com.jaredrummler.android.processes.
package com.cyvarix.core.process.android.processes.models;

import java.io.IOException;

public class AndroidAppProcess {
    /** pid. */
    public final int d;

    private final com.jaredrummler.android.processes.models.AndroidAppProcess process;

    public AndroidAppProcess(com.jaredrummler.android.processes.models.AndroidAppProcess process) {
        this.process = process;
        this.d = process.pid;
    }

    /** getPackageName(): the process name without its ":suffix". */
    public String a() {
        return process.getPackageName();
    }

    /** statm(). */
    public Statm b() throws IOException {
        return new Statm(process.statm());
    }
}
