/*
 * Lists the apps that NotificationCleanManager returns and holds the on/off switch for the
 * notification cleaner. initViews starts LoadAppsTask on the thread pool and sets up the switch,
 * which reads and flips the is_open_notification_clean preference (default true). When the task
 * finishes, onPostExecute shows the empty layout if no apps were found, hides the spinner and
 * calls setupAdapter. setupAdapter builds the list and wires the button that opens
 * NotificationCleanActivity.
 */
package com.cyvarix.clean.function.notificationcleaner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.notificationcleaner.adapter.AppAdapter;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.manager.AppFilter;
import com.cyvarix.core.notificationcleaner.bean.NotificationAppBean;
import com.cyvarix.core.prefs.SettingsPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NotificationCleanerAppListActivity extends BaseActivity {

    private RecyclerView appList;
    private AppFilter notificationManager;
    private List<NotificationAppBean> apps;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private ImageView switchIcon;
    private RelativeLayout switchLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_app_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigateBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
        }

        return true;
    }

    private void initViews() {

        // Starts as an empty list so the field is non-null until the background result replaces
        // it.
        apps = new ArrayList<>();
        notificationManager = AppFilter.getInstance();
        progressBar = findViewById(R.id.pb_notification_app_list);
        switchIcon = findViewById(R.id.iv_cleaner_swtich);
        switchLayout = findViewById(R.id.ll_notification_app_list_swtich);
        appList = findViewById(R.id.rv_notification_app_list);
        emptyLayout = findViewById(R.id.ll_notification_app_list_empty);
        new LoadAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The icon mirrors the stored flag, and a missing value counts as on.
        boolean isCheck = SettingsPrefs.getInstance().getBoolean("is_open_notification_clean", true);
        switchIcon.setImageResource(isCheck ? R.drawable.notification_switch_on : R.drawable.notification_switch_off);

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is read on every tap rather than cached, so the icon and the
                // stored value always flip together: on becomes off and the reverse.
                boolean isChecked = SettingsPrefs.getInstance().getBoolean("is_open_notification_clean", true);
                if(isChecked) {
                    switchIcon.setImageResource(R.drawable.notification_switch_off);
                    SettingsPrefs.getInstance().putBoolean("is_open_notification_clean", false);
                } else {
                    switchIcon.setImageResource(R.drawable.notification_switch_on);
                    SettingsPrefs.getInstance().putBoolean("is_open_notification_clean", true);
                }
            }
        });

    }

    /**
     * Holds the activity weakly so the load does not keep a closed screen alive. Both steps skip
     * their work if the activity has gone.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<NotificationCleanerAppListActivity> activityRef;

        public LoadAppsTask(NotificationCleanerAppListActivity activity) {

            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            NotificationCleanerAppListActivity activity = activityRef.get();
            if (activity != null) {
                // Replaces the initial empty list; onPostExecute reads it on the main thread.
                activity.apps = NotificationCleanManager.getInstance().getNotificationApps(activity);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            NotificationCleanerAppListActivity activity = activityRef.get();
            if (activity != null) {
                activity.emptyLayout.setVisibility(activity.apps.isEmpty() ? View.VISIBLE : View.GONE);
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.setupAdapter();
            }
        }
    }

    /**
     * Called only once loading has finished, so the list and the clean button's handler both
     * appear then. Before that, this screen attaches no click handler to the button.
     */
    public void setupAdapter() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        appList.setLayoutManager(linearLayoutManager);
        AppAdapter adapter = new AppAdapter(this, apps);
        appList.setAdapter(adapter);

        View cleanBtn = findViewById(R.id.btn_cleaner_applist);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(NotificationCleanerAppListActivity.this, NotificationCleanActivity.class));
            }
        });
    }
}
