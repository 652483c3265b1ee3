// Shim under a repackaged name of android-processes' AndroidProcesses; hands on to
// com.jaredrummler.android.processes.
package com.cyvarix.core.process.android.processes;

import com.cyvarix.core.process.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class AndroidProcesses {

    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        for (com.jaredrummler.android.processes.models.AndroidAppProcess process
                : com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses()) {
            processes.add(new AndroidAppProcess(process));
        }
        return processes;
    }
}
