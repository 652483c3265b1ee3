/*
 * Shows notifications grouped by app, lets the user delete one group or all of them, and plays a
 * clearing animation. initViews requests a native ad and starts LoadNotificationsTask, which
 * fetches groups off the main thread and then calls updateResults to fill GroupAdapter and wire
 * the clean button. Deletions go to NotificationCleanStore and are announced on the default
 * EventBus: NameCount for one group, AppRecord for all. The notifications list is shared by the
 * task, the adapter callback and the animations. It is filled before the clean button can be
 * tapped, since only updateResults makes that button visible.
 */
package com.cyvarix.clean.function.notificationcleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.cyvarix.clean.BaseActivity;
import com.cyvarix.clean.function.notificationcleaner.adapter.GroupAdapter;
import com.cyvarix.clean.function.notificationcleaner.callback.CleanCallback;
import com.cyvarix.clean.main.widget.DensityUtils;
import com.cyvarix.core.notificationcleaner.NotificationCleanManager;
import com.cyvarix.core.notificationcleaner.data.NotificationCleanStore;
import com.cyvarix.core.notificationcleaner.event.AppRecord;
import com.cyvarix.core.notificationcleaner.event.NameCount;
import com.cyvarix.core.notificationcleaner.bean.AppGroup;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.publisher.AdConfig;
import com.cyvarix.publisher.AdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationCleanActivity extends BaseActivity {

    /**
     * Stays null until LoadNotificationsTask finishes. Per-group and full deletes edit it in place
     * and then pass it to the adapter again.
     */
    private List<AppGroup> notifications;
    private NotificationCleanManager notificationManager;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private ProgressBar progressBar;
    private ImageView emptyView;
    private RelativeLayout resultLayout;
    private Button cleanButton;
    /**
     * Kept in a field so onDestroy can cancel the rotation without running its end listener.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Holds the native ad; its end-of-clean listener reveals it for users without the is_pro flag.
     */
    private ViewGroup adContainer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean);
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

        // Every menu item is consumed by returning true; only Home triggers navigateBack.
        return true;
    }

    /**
     * Binds views, requests the ad, starts the background load and hooks up the settings icon. The
     * clean button starts GONE and stays that way unless updateResults finds groups.
     */
    private void initViews() {
        cleanButton = findViewById(R.id.btn_listIntro_clean_statance);
        cleanButton.setVisibility(View.GONE);
        emptyView = findViewById(R.id.iv_notification_clean_empty);
        // Must be assigned before the task below starts, because doInBackground reads this field.
        notificationManager = NotificationCleanManager.getInstance();
        progressBar = findViewById(R.id.pb_notification_label);
        recyclerView = findViewById(R.id.rv_notification_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GroupAdapter(this);
        recyclerView.setAdapter(adapter);

        AdManager adManager = AdManager.getInstance();
        adContainer = findViewById(R.id.ll_notification_clean_bottom_ad);
        AdConfig adConfig = new AdConfig(4);
        adConfig.preload = true;
        adConfig.setCacheable(true);
        adConfig.autoRefresh = true;
        // The ad is requested up front, but its container is only made visible in the rotation's
        // end listener.
        adManager.showNativeAd(adContainer, "notification_result", adConfig);
        // Runs on the thread pool instead of the default serial executor, so it does not wait
        // behind other AsyncTasks.
        new LoadNotificationsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ImageView settingImage = findViewById(R.id.iv_notification_clean_setting);
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(NotificationCleanActivity.this, NotificationCleanerAppListActivity.class));
            }
        });
    }

    /**
     * Runs on the main thread from onPostExecute. A null list shows nothing. An empty list shows
     * only the empty image and leaves the clean button GONE. Otherwise the groups go to the
     * adapter with a callback for deleting single groups.
     */
    private void updateResults() {

        if(notifications != null) {

            if(notifications.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.VISIBLE);
                adapter.setGroups(notifications);

                adapter.setCleanListener(new CleanCallback() {
                    @Override
                    public void onCleared() {
                        cleanButton.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onItemClicked(int position) {
                        // Name and item count are read before remove(position), since after
                        // removal the index points at the next group. With groups [A(3), B(5)],
                        // tapping 0 deletes A from the store, posts NameCount(A, 3) and leaves
                        // [B].
                        NotificationCleanStore.getInstance().deleteNotifications(notifications.get(position).name);
                        EventBus.getDefault().post(new NameCount(notifications.get(position).name, notifications.get(position).items.size()));
                        notifications.remove(position);
                        adapter.setGroups(notifications);

                        // Removing the last group switches to the same empty state as onCleared.
                        if(notifications.size() == 0) {
                            cleanButton.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        // The listener is attached whatever the list holds, but the button is only visible when
        // groups exist.
        resultLayout = findViewById(R.id.fl_clean_result_layer);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultLayout.setVisibility(View.VISIBLE);
                startCleanAnimation();
            }
        });
    }

    /**
     * The background spins while up to four app icons fly to the centre. The data is deleted only
     * when the 4000 ms rotation ends.
     */
    private void startCleanAnimation() {

        // swallow clicks so the list below the result layer is not reachable
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ImageView background = findViewById(R.id.iv_bg);
        // 0 to 2180 degrees is just over six full turns (6 × 360 = 2160), speeding up under the
        // AccelerateInterpolator.
        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0.0F, 2180.0F);
        rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(background, rotation);
        rotationAnimator.setDuration(4000L);
        rotationAnimator.setInterpolator(new AccelerateInterpolator());
        rotationAnimator.start();
        // Adding the listener after start() still works, because the end callback arrives 4000 ms
        // later.
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Clears the store, posts an AppRecord event, then empties the shared list and
                // refreshes the adapter.
                NotificationCleanStore.getInstance().clearAll();
                EventBus.getDefault().post(new AppRecord());
                notifications.clear();
                adapter.setGroups(notifications);

                // Users with is_pro leave the screen at once; others stay and see the ad
                // container.
                if (SettingsPrefs.getInstance().getBoolean("is_pro", false)) {
                    navigateBack();
                } else {
                    if(adContainer != null) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        animateAppIcons();
    }

    /**
     * Each of the first min(4, group count) icon views gets its group's app icon and scales in. It
     * then follows a quadratic curve to the screen centre while shrinking to 0.2 and fading out.
     */
    private void animateAppIcons() {

        final ImageView img_app1 = findViewById(R.id.iv_app1);
        final ImageView img_app2 = findViewById(R.id.iv_app2);
        final ImageView img_app3 = findViewById(R.id.iv_app3);
        final ImageView img_app4 = findViewById(R.id.iv_app4);

        List<ImageView> imgList = new ArrayList<>();
        imgList.add(img_app1);
        imgList.add(img_app2);
        imgList.add(img_app3);
        imgList.add(img_app4);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screen_width = metrics.widthPixels;
        int screen_HEIGHT = metrics.heightPixels;

        float size = DensityUtils.dpToPx(getResources(), 40);
        // Stagger for icon i: scale-in runs from 250·i ms for 1500 ms, then flight and fade run
        // from 1500 + 250·i ms for 2000 ms. Icon 3 scales in at 750 ms, flies at 2250 ms and
        // finishes at 4250 ms, 250 ms after the rotation ends.
        for(int i=0; i<Math.min(4, notifications.size()); i++) {

            final int duration = 1500;
            final int interval = 250;
            final ImageView icon = imgList.get(i);
            // The icon is looked up by the group's name, so group i supplies image i.
            final Drawable app = NotificationCleanManager.getInstance().getAppIcon(this, notifications.get(i).name);
            icon.setImageDrawable(app);

            int[] location = new int[2];
            // The view's current window position becomes the start of the curve.
            icon.getLocationInWindow(location);
            int org_x = location[0];
            int org_y = location[1];

            // curve from the icon's position to the screen centre
            Path path = new Path();
            path.moveTo(org_x, org_y - size/2);
            // The end point is the top-left corner that centres a size-wide icon: on a 1080×1920
            // screen with size 120 px it is (480, 900). The control point keeps the start x, so
            // the curve heads vertically before bending toward the centre.
            path.quadTo(org_x, screen_HEIGHT/2 - size/2, screen_width/2 - size/2, screen_HEIGHT/2 - size/2);
            final PathMeasure measure = new PathMeasure(path, false);
            final float[] position = new float[2];

            // Animates distance along the curve; getPosTan turns each distance into the x,y
            // written to the view.
            ValueAnimator pathAnimator = ValueAnimator.ofFloat(0, measure.getLength());
            pathAnimator.setDuration(2000L);
            // Begins exactly when this icon's scale-in ends.
            pathAnimator.setStartDelay(duration + interval * i);
            pathAnimator.start();

            pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (float) animation.getAnimatedValue();
                    measure.getPosTan(value, position, null);
                    icon.setX(position[0]);
                    icon.setY(position[1]);
                }
            });

            // Hidden until its delayed scale-in starts, so the icon does not show at full size
            // during the delay.
            icon.setVisibility(View.INVISIBLE);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0F);
            ObjectAnimator scaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(icon, scaleX, scaleY);
            scaleInAnimator.setDuration(duration);
            scaleInAnimator.setStartDelay(interval*i);

            // Added before start, which notifies the first icon's start at once as it has no delay.
            scaleInAnimator.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    icon.setVisibility(View.VISIBLE);
                }
            });
            scaleInAnimator.start();

            PropertyValuesHolder scale1 = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.2F);
            PropertyValuesHolder scale2 = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.2F);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.0F);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(icon, scale1, scale2, alpha);
            objectAnimator.setDuration(2000L);
            // Same delay and 2000 ms length as the flight, so shrinking and fading happen while
            // the icon moves.
            objectAnimator.setStartDelay(duration + interval*i);
            objectAnimator.start();
        }
    }

    /**
     * Holds the activity weakly so a pending load does not keep a closed screen in memory. Both
     * steps do nothing if the activity is gone.
     */
    private static class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<NotificationCleanActivity> activityRef;

        public LoadNotificationsTask(NotificationCleanActivity activity) {

            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {

            NotificationCleanActivity activity = activityRef.get();
            if(activity != null) {
                // Written on a background thread and read in onPostExecute, which runs on the main
                // thread after this returns.
                activity.notifications = activity.notificationManager.getNotificationGroups();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            NotificationCleanActivity activity = activityRef.get();
            if(activity != null) {
                // Hides the spinner before updateResults chooses the empty or list state.
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.updateResults();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners are removed before cancel() because cancel also fires onAnimationEnd. That
        // would clear the store and navigate while the activity is being destroyed.
        if (rotationAnimator != null) {
            rotationAnimator.removeAllListeners();
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }
}
