/*
 * Runs the app manager screen. A background task lists the installed apps into one shared list,
 * and two tab pages, by date and by size, are then built over that same list. Each package's size
 * arrives later through its own binder callback, which finds the entry by package name and writes
 * its size. A receiver for package removals drops entries and refreshes the visible tab. initViews
 * must run before showPages, which the load task calls only once loading is done and the activity
 * is still alive; the receiver is registered and unregistered in the activity's onCreate and
 * onDestroy.
 */
package com.cyvarix.clean.function.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.analytics.EventTracker;
import com.cyvarix.clean.R;
import com.cyvarix.clean.function.appmanager.fragment.AppListFragment;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.app2.AppInfo;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.process.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManagerPresenter {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private AppListFragment dateFragment;
    private AppListFragment sizeFragment;
    private TabPagerAdapter pagerAdapter;
    private InstallBroadcastReceiver installReceiver;
    private String[] tabTitles;

    // Size callbacks walk the list on a binder thread while the load adds to it and the adapters
    // sort it, so the adds, the sorts and the callbacks' walk hold its lock.
    private List<AppInfo> appList = Collections.synchronizedList(new ArrayList<AppInfo>());
    private ProgressBar progressBar;

    private LoadAppsTask loadTask;
    private AppManagerActivity activity;
    private String firstTabTitle;
    private String secondTabTitle;

    AppManagerPresenter(AppManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches on sourceDir, which holds the package name (see loadApps). Removing inside the
     * for-each works only because the loop breaks right after, before the iterator can see the
     * change. The selected tab's list is then refreshed, if its adapter exists yet.
     */
    private void removeApp(String sourceDir) {
        for (AppInfo info : appList) {
            if (TextUtils.equals(info.sourceDir, sourceDir)) {
                appList.remove(info);

                if(tabLayout.getSelectedTabPosition() == 0  &&  dateFragment.adapter != null){
                    dateFragment.updateList(appList,0);
                }else if(tabLayout.getSelectedTabPosition() == 1  &&  sizeFragment.adapter != null){
                    sizeFragment.updateList(appList,1);
                }
                break;
            }
        }
    }

    /**
     * Finds the views and builds both tab fragments, then starts the load. The pager adapter and
     * the tab listener are set up later, in showPages.
     */
    public void initViews() {
        firstTabTitle = activity.getResources().getString(R.string.app_manager_tab_date);
        secondTabTitle =  activity.getResources().getString(R.string.app_manager_tab_size);
        tabTitles = new String[]{firstTabTitle, secondTabTitle};
        tabLayout = activity.findViewById(R.id.tl_app_manager);
        viewPager = activity.findViewById(R.id.vp_app_manager);
        // With only two pages, a limit of 2 keeps both alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        progressBar = activity.findViewById(R.id.pb_app_manager);

        dateFragment = new AppListFragment();
        sizeFragment = new AppListFragment();

        fragments  = new ArrayList<>();
        fragments.add(dateFragment);
        fragments.add(sizeFragment);

        loadTask = new LoadAppsTask(this);
        // The thread pool is used instead of AsyncTask's default serial executor, so this load
        // does not queue behind other tasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Called on the main thread once the load is done. Both fragments get the same appList; the
     * second argument to updateList is the tab position, 0 for date and 1 for size.
     */
    public void showPages(){
        progressBar.setVisibility(View.INVISIBLE);
        pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        sizeFragment.setupAdapter( activity,appList);
        dateFragment.setupAdapter( activity,appList);

        // update select tab list.
        sizeFragment.updateList(appList, 1);
        dateFragment.updateList(appList, 0);
        // Refreshing on every selection picks up sizes that the stats callbacks wrote after the
        // pages first showed.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //update select tab list.
                if(tab.getPosition() == 0){
                    dateFragment.updateList(appList,0);
                }else{
                    sizeFragment.updateList(appList,1);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Runs on the load task's background thread. Each installed package gets an AppInfo: sourceDir
     * holds the package name, packageName the version name, and dataSize and cacheSize the
     * first-install and last-update times. A size request is then made with a new observer, which
     * writes size later.
     */
    public void loadApps() {
        PackageManager manager = activity.getPackageManager();
        List<PackageInfo> tmpPackageInfoList = PackageUtils.getInstalledApps(activity, true);
        for (PackageInfo pi : tmpPackageInfoList) {
            if(AppUtils.isInstalled(activity, pi.packageName)){
                AppInfo item = new AppInfo();
                item.sourceDir = pi.packageName;
                item.icon = pi.applicationInfo.loadIcon(manager);
                item.label = pi.applicationInfo.loadLabel(manager).toString();
                item.packageName = pi.versionName;
                item.dataSize = pi.firstInstallTime;
                item.cacheSize = pi.lastUpdateTime;
                PackageStatsObserver packageStatsObserver = new PackageStatsObserver(this);
                AppUtils.getPackageSize(activity, pi.packageName, packageStatsObserver);
                appList.add(item);
            }
        }
        EventTracker
                .getInstance()
                .logEvent(activity, "app_user", "size", appList.size() + "");
    }

    /**
     * Interrupts a running load; AsyncTask skips onPostExecute after a cancel, so showPages is
     * never reached.
     */
    void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Holds the presenter only weakly, so a pending load does not keep it, or the activity through
     * it, from being collected. doInBackground and onPostExecute just forward to doLoad and
     * onLoadFinished.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<AppManagerPresenter> presenterRef;

        public LoadAppsTask(AppManagerPresenter presenter) {
            presenterRef = new WeakReference<AppManagerPresenter>(presenter);
        }

        protected Void doLoad(Void... params) {
            AppManagerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.loadApps();
            }

            return null;
        }

        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            AppManagerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // The activity may have finished during the load; returning here avoids touching
                // its views.
                if (!NavigationHelper.isActivityAlive(presenter.activity)) {
                    return;
                }

                presenter.showPages();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return doLoad(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }
    }
	
    /**
     * Receives one package's size on a binder thread, not the main thread, and holds the presenter
     * weakly like the load task does.
     */
    public static class PackageStatsObserver extends IPackageStatsObserver.Stub {

        private WeakReference<AppManagerPresenter> presenterRef;

        public PackageStatsObserver(AppManagerPresenter presenter) {
            if (presenter != null) {
                presenterRef = new WeakReference<AppManagerPresenter>(presenter);
            }
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
            if (presenterRef != null) {
                AppManagerPresenter presenter = presenterRef.get();

                // Nothing is written if the request failed, the presenter is gone or the list is
                // still empty.
                if (succeeded && presenter != null && presenter.appList.size() > 0) {

                    synchronized (presenter.appList) {
                        for (AppInfo item : presenter.appList) {
                            if (item.sourceDir.equals(stats.packageName)) {
                                // Total size is cache plus data plus code, e.g. 2,000 + 10,000 +
                                // 30,000 bytes give 42,000. Every entry with a matching package
                                // name is updated.
                                item.size = stats.cacheSize + stats.dataSize + stats.codeSize;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Package broadcasts carry a package: URI, so the filter must name that data scheme or
     * removals never match.
     */
    void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        activity.registerReceiver(installReceiver, filter);

    }

    void unregisterInstallReceiver() {
        activity.unregisterReceiver(installReceiver);
    }

    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                // A data string such as package:com.example.app loses the eight characters of
                // package:, leaving com.example.app to match against sourceDir.
                String data = intent.getDataString();
                // strip the "package:" prefix
                removeApp(data.substring(8));
            }
        }
    }

    /**
     * Serves the two prebuilt fragments and their titles by position. The count comes from
     * tabTitles, so it has to match the size of fragments.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Does nothing, so a dropped page is not removed from the FragmentManager and both
         * fragment instances keep their views and state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
