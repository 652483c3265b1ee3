/*
 * Drives the privacy screen: it binds the views, shows a native ad and cards, and on each refresh
 * either shows the stored result or runs a new scan. A scan counts browser records on a background
 * thread, then reads the clipboard and sensitive-app counts, fills three rows and starts the
 * adapter's row animation after a delay. When the adapter reports that the last row has finished,
 * the result view replaces the content. After a scan the presenter writes the "last_clean_privacy"
 * timestamp, which is the key refresh checks.
 */
package com.cyvarix.clean.function.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.card.CardAdapter;
import com.cyvarix.clean.function.card.CardManager;
import com.cyvarix.clean.function.privacy.permission.AppPermissionsActivity;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.app.AppPermissionHelper;
import com.cyvarix.core.browser.BrowserDataReader;
import com.cyvarix.core.browser.ClipboardCleaner;
import com.cyvarix.core.browser.CleanRecorder;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PrivacyCleanPresenter implements PrivacyCleanAdapter.AnimationFinishListener {

    /**
     * The adapter stores this same list instance through setItems; it is cleared and refilled on
     * every result.
     */
    private List<PrivacyCleanItem> items;
    private PrivacyCleanActivity activity;

    private PrivacyCleanAdapter adapter;

    private TextView summaryView;

    private ViewGroup contentView;

    private ViewGroup resultView;

    private RelativeLayout permissionEntry;

    private TextView titleView;

    /**
     * bindViews must run before refresh or showResult, because both use the views it looks up.
     */
    PrivacyCleanPresenter(PrivacyCleanActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * AsyncTask to count browser records in background.
     */
    private static class CleanStatsTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Uses the application context, so the background work does not use the activity itself.
         */
        private Context appContext;

        /**
         * Held weakly so that a running task does not keep the presenter reachable; publishResult
         * skips everything once the reference has been cleared.
         */
        private WeakReference<PrivacyCleanPresenter> presenterRef;

        public CleanStatsTask(PrivacyCleanPresenter presenter) {
            this.appContext = presenter.activity.getApplicationContext();
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            BrowserDataReader browserReader = BrowserDataReader.getInstance();
            // The count is the sum of the record lists from both calls, one with false and one
            // with true.
            int count = browserReader.getBrowserRecords(appContext, false).size();
            count += browserReader.getBrowserRecords(appContext, true).size();
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            publishResult(result);
        }

        /**
         * Runs on the main thread from onPostExecute, so the clipboard and sensitive-app counts
         * are read there rather than in the background.
         */
        protected void publishResult(Integer result) {
            if (presenterRef.get() != null) {
                int clipboardCount = ClipboardCleaner.getClipboardItemCount(appContext);
                int sensitiveAppCount = AppPermissionHelper.getInstance().countSensitiveApps
                        (appContext);
                presenterRef.get().showResult(result, clipboardCount, sensitiveAppCount);
            }
        }
    }

    private void showResult(int browserCount, int clipboardCount, int sensitiveAppCount) {
        // Nothing is touched when NavigationHelper reports that the activity is no longer alive.
        if (NavigationHelper.isActivityAlive(activity)) {
            items.clear();
            // The order must match the adapter's resource arrays: clipboard, browser history,
            // sensitive apps. A browser count of 0 is stored as 1; for example, 0 gives 1 and 7
            // stays 7.
            items.add(new PrivacyCleanItem(0, clipboardCount));
            items.add(new PrivacyCleanItem(1, browserCount == 0 ? 1 : browserCount));
            items.add(new PrivacyCleanItem(2, sensitiveAppCount));

            adapter.setItems(items);

            titleView.setText(activity.getString(R.string.privacy_result_title));

            String text = String.format(activity.getResources().getString(R.string.privacy_sensitive_summary), sensitiveAppCount);
            summaryView.setText(text);

            CleanRecorder.getInstance().clean(activity.getApplicationContext());
            // refresh passes this same key to CardManager.wasRecentlyRun to skip the next scan.
            SettingsPrefs.getInstance().putLong("last_clean_privacy", System.currentTimeMillis());

            // After 2500 ms the adapter starts hiding rows from 0; its last row calls onFinished,
            // which shows the result view.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.restart();
                }
            }, 2500);
        }
    }

    private void showResultView() {
        resultView.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.privacy_result_in);
        resultView.startAnimation(animation);

        // INVISIBLE rather than GONE keeps the content's space in the layout.
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinished() {
        showResultView();
    }

    public void bindViews() {
        titleView = activity.findViewById(R.id.tv_privacy_top_title);

        contentView = activity.findViewById(R.id.scroll_content);
        resultView = activity.findViewById(R.id.scroll_result);

        permissionEntry = activity.findViewById(R.id.rl_permission_entry);
        summaryView = activity.findViewById(R.id.tv_privacy_summary);

        permissionEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppPermissionsActivity.class);
                activity.startActivity(intent);
            }
        });

        ViewGroup parent = activity.findViewById(R.id.rl_ad_container);

        // Shows the ad under the "privacy_result" key, which the activity destroys in onDestroy.
        AdConfig config = new AdConfig(1);
        config.fillParent = true;
        config.setAutoShow(true);
        AdManager.getInstance().showNativeAd(parent, "privacy_result", config);

        RecyclerView recyclerView = activity.findViewById(R.id.rv_privacy_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new PrivacyCleanAdapter(activity.getApplicationContext());
        // The presenter receives onFinished when the row animation ends.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        RecyclerView cardRecyclerView = activity.findViewById(R.id.rv_cards);
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cardRecyclerView.setNestedScrollingEnabled(false);

        final CardAdapter cardAdapter = new CardAdapter(activity);

        // Fills the second list with the cards returned by CardManager.pickCards(2).
        cardAdapter.setItems(CardManager.getInstance().pickCards(2));

        cardRecyclerView.setAdapter(cardAdapter);
    }

    public void refresh() {
        // After a recent run, only the sensitive-app summary is recounted and the result view is
        // shown at once; the rows are never filled or animated.
        if (CardManager.wasRecentlyRun("last_clean_privacy")) {

            int count = AppPermissionHelper.getInstance().countSensitiveApps(activity);
            String text = String.format(activity.getResources().getString(R.string.privacy_sensitive_summary), count);
            summaryView.setText(text);

            showResultView();
        } else {
            // Each resume without a recent run starts a new task on the shared thread pool.
            new CleanStatsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
