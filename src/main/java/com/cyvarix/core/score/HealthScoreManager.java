/*
 * Computes a device health score as the sum of four parts (process, auto-start, battery and cache
 * scores), each of which reaches 25 when the count behind it is zero. startScan resets the parts
 * and scores on a background thread, posting a ScoreEvent after each stage, so listeners see the
 * total grow as parts fill in. getResult reports the counts from the last scan, and cleanAll acts
 * on them.
 */
package com.cyvarix.core.score;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.cyvarix.core.battery.PowerSaver;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.probe.OfferProbe;
import com.cyvarix.core.process.PackageUtils;
import com.cyvarix.core.process.ProcessManager;
import com.cyvarix.core.process.RunningAppInfo;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HealthScoreManager
{
    private static HealthScoreManager instance = null;
    private int appCount;
    private int autoStartCount;
    private int autoStartScore;
    private int processScore;
    private int batteryDrainCount;
    private int batteryScore;
    private int cacheScore;
    private long cacheBytes;
    private AppCacheCleaner cacheCleaner = new AppCacheCleaner();

    private HealthScoreManager()
    {
    }

    public static synchronized HealthScoreManager getInstance()
    {
        if (instance == null)
        {
            instance = new HealthScoreManager();
        }
        return instance;
    }

    private void scoreApps(Context context)
    {
        List<PackageInfo> installedApps = PackageUtils.getInstalledApps(context, true);
        OfferProbe.getInstance().cacheAppLabels(context, installedApps);
        List<RunningAppInfo> runningApps = ProcessManager.getInstance().getRunningApps(true);
        HashSet<String> autoStartApps = PackageUtils.getBroadcastReceiverPackages(context);
        if (installedApps.size() > 0)
        {
            appCount = installedApps.size();
            autoStartCount = autoStartApps.size();
            // For example, 10 running apps out of 40 installed gives 0.25, so (1 - 0.25) × 25 =
            // 18.75, truncated to 18. A ratio of 1 or more leaves the score at the 0 set by
            // startScan.
            float result = runningApps.size() / (float) appCount;
            if (result < 1.0F)
            {
                processScore = (int) ((1.0F - result) * 25.0F);
            }
            float autoStart = autoStartApps.size() / (float) appCount;
            if (autoStart < 1.0F)
            {
                autoStartScore = (int) ((1.0F - autoStart) * 25.0F);
            }
        }
        else
        {
            processScore = 25;
            autoStartScore = 25;
        }
        postScore();
    }

    // Each of the four partial scores contributes up to 25 points.
    private void postScore()
    {
        int score = processScore + autoStartScore + batteryScore + cacheScore;
        EventBus.getDefault().post(new ScoreEvent(score));
    }

    private void scoreBattery(Context context)
    {
        batteryDrainCount = PowerSaver.getInstance().countActiveSavings(context, 0);
        // Each count takes five points off: 0 gives 25, 2 gives 15 and 5 gives 0.
        batteryScore = (5 - batteryDrainCount) * 5;
        postScore();
    }

    public void startScan(Context context)
    {
        // The background task keeps only the application context, not the caller's.
        final Context appContext = context.getApplicationContext();
        batteryScore = 0;
        cacheScore = 0;
        autoStartScore = 0;
        processScore = 0;
        batteryDrainCount = 0;
        appCount = 0;
        cacheBytes = 0L;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the serial default.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                scoreApps(appContext);
                scoreBattery(appContext);
                cacheBytes = cacheCleaner.scanAllCaches();
                if (cacheBytes >= 0L)
                {
                    // Dividing by 1048576 turns bytes into whole MiB; for example, 200 MiB scores
                    // (1 - 200/500) × 25 = 15, and anything over 500 scores 0.
                    int cacheSize = (int) (cacheBytes / 1048576L);
                    if (cacheSize > 500)
                    {
                        cacheScore = 0;
                    }
                    else
                    {
                        cacheScore = (int) ((1.0F - cacheSize / 500.0F) * 25.0F);
                    }
                }
                postScore();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Stops scanAllCaches at its next directory; the partial total is still scored and posted.
     */
    public void stopCacheScan()
    {
        cacheCleaner.reset();
    }

    /**
     * Cache deletion covers only the directories found by the last scan.
     */
    public void cleanAll(Context context)
    {
        ProcessManager.getInstance().killRunningApps(false);
        PowerSaver.getInstance().restoreAll(context);
        cacheCleaner.clearCaches();
    }

    public ScanResult getResult()
    {
        ScanResult result = new ScanResult();
        result.appCount = appCount;
        result.autoStartCount = autoStartCount;
        result.batteryDrainCount = batteryDrainCount;
        result.cacheSize = SizeFormat.formatSize(cacheBytes);
        return result;
    }
}
