/*
 * Lists installed apps for reset: loadInstalledApps asks the system for each eligible package's
 * size, observer callbacks gather the results on the UI thread, and the list is shown sorted by
 * size once the number of results matches the number of requests. A confirmed tap opens that app's
 * settings screen with request code 166 and, 1.5 s later, the tips. The activity's result then
 * makes the helper fetch that one app's size again and re-sort. initViews must run first, since it
 * creates the adapter and progress bar the callbacks use.
 */
package com.cyvarix.clean.function.clean.reset;

import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.R;
import com.cyvarix.clean.dialog.ConfirmDialog;
import com.cyvarix.clean.function.clean.reset.tips.AppResetTipsActivity;
import com.cyvarix.clean.function.clean.reset.tips.TipsFloatService;
import com.cyvarix.core.app2.AppInfo;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.prefs.PrefKeys;
import com.cyvarix.core.prefs.SettingsPrefs;
import com.cyvarix.core.process.PackageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class AppResetHelper implements AppResetAdapter.OnAppClickListener {
	private AppResetAdapter adapter;
	private AppResetActivity activity;
	private List<AppInfo> appList;
	private HashMap<String, AppInfo> appMap;
	/**
	 * Number of size requests sent; the list is shown only when appList reaches this count.
	 */
	private int expectedCount;
	/**
	 * App whose settings screen was opened last; its size is fetched again on return.
	 */
	private AppInfo pendingApp;
	private ProgressBar progressBar;
	/**
	 * Bound to the looper of the constructing thread, which is the UI thread when built in
	 * onCreate; it holds the delayed tips runnable.
	 */
	private Handler handler = new Handler(Looper.myLooper());

	public static class PackageStatsObserver extends IPackageStatsObserver.Stub {
		/**
		 * Held weakly so an outstanding system callback does not keep the helper reachable; once
		 * the helper is collected, the result is dropped.
		 */
		private WeakReference<AppResetHelper> helperRef;

		PackageStatsObserver(AppResetHelper appResetHelper) {
			if (appResetHelper != null) {
				this.helperRef = new WeakReference<>(appResetHelper);
			}
		}

		@Override
		public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
			if (this.helperRef != null) {
				AppResetHelper appResetHelper = this.helperRef.get();
				if (appResetHelper != null) {
					AppInfo appInfo = appResetHelper.appMap.get(packageStats.packageName);
					if (succeeded) {
						// On failure the app keeps its current size but is still added, so the
						// result count can still reach expectedCount.
						appInfo.size = packageStats.cacheSize + packageStats.dataSize + packageStats.codeSize;
					}
					appResetHelper.addAppAndSort(appInfo);
				}
			}
		}
	}

	AppResetHelper(AppResetActivity appResetActivity) {
		this.activity = appResetActivity;
	}

	// Shows the list, largest first, once every requested size has arrived
	private void addAppAndSort(final AppInfo appInfo) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An app already listed comes from a re-fetch after returning from its settings
				// screen, so the list is re-sorted and shown again at once.
				if (AppResetHelper.this.appList.contains(appInfo)) {
					Collections.sort(AppResetHelper.this.appList, new Comparator<AppInfo>() {
						@Override
						public int compare(AppInfo appInfo, AppInfo appInfo2) {
							// The arguments are swapped for descending order: sizes 10, 30, 20
							// become 30, 20, 10.
							return Long.valueOf(appInfo2.size).compareTo(Long.valueOf(appInfo.size));
						}
					});
					AppResetHelper.this.progressBar.setVisibility(View.GONE);
					AppResetHelper.this.adapter.setAppList(AppResetHelper.this.appList);
				} else {
					AppResetHelper.this.appList.add(appInfo);
					if (AppResetHelper.this.appList.size() == AppResetHelper.this.expectedCount) {
						Collections.sort(AppResetHelper.this.appList, new Comparator<AppInfo>() {
							@Override
							public int compare(AppInfo appInfo, AppInfo appInfo2) {
								return Long.valueOf(appInfo2.size).compareTo(Long.valueOf(appInfo.size));
							}
						});
						AppResetHelper.this.progressBar.setVisibility(View.GONE);
						AppResetHelper.this.adapter.setAppList(AppResetHelper.this.appList);
					}
				}
			}
		});
	}

	private void loadInstalledApps() {
		this.appMap = new HashMap<>();
		this.appList = new ArrayList<>();
		this.expectedCount = 0;
		PackageManager packageManager = this.activity.getPackageManager();
		for (PackageInfo packageInfo : PackageUtils.getInstalledApps(this.activity, true)) {
			// Listed packages are never offered for reset
			if (AppUtils.isInstalled(this.activity, packageInfo.packageName) && !"com.super.security.clean.speed.boost.master,com.facebook.katana,com.facebook.orca,com.whatsapp,com.instagram.android,com.snapchat.android".contains(packageInfo.packageName)) {
				this.expectedCount++;
				AppInfo appInfo = new AppInfo();
				// The map is keyed by sourceDir, which holds the package name, because the
				// observer looks results up by PackageStats.packageName.
				appInfo.sourceDir = packageInfo.packageName;
				appInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
				appInfo.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
				appInfo.packageName = packageInfo.versionName;
				// dataSize holds the first install time, which the adapter shows as the installed
				// date; cacheSize holds the last update time.
				appInfo.dataSize = packageInfo.firstInstallTime;
				appInfo.cacheSize = packageInfo.lastUpdateTime;
				this.appMap.put(appInfo.sourceDir, appInfo);
				// One request per counted app keeps expectedCount and the number of callbacks in
				// step.
				AppUtils.getPackageSize(this.activity, packageInfo.packageName, new PackageStatsObserver(this));
			}
		}
	}

	private void showTipsDelayed() {
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingsPrefs prefs = SettingsPrefs.getInstance();
				// The tips screen is shown at most once a day
				if (System.currentTimeMillis() - prefs.getLong(PrefKeys.resetNoticeTimeKey, 0) > 86400000) {
					prefs.putLong(PrefKeys.resetNoticeTimeKey, System.currentTimeMillis());
					AppResetHelper.this.activity.startActivity(new Intent(AppResetHelper.this.activity, AppResetTipsActivity.class));
				}
				// Starts on every run, whether or not the tips screen was due. For example, with
				// the last notice 20 h ago, 72,000,000 ms is not over 86,400,000, so only this
				// service starts.
				AppResetHelper.this.activity.startService(new Intent(AppResetHelper.this.activity, TipsFloatService.class));
			}
		}, 1500);
	}

	void initViews() {
		this.progressBar = this.activity.findViewById(R.id.progress);
		RecyclerView recyclerView = this.activity.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
		this.adapter = new AppResetAdapter(this.activity);
		recyclerView.setAdapter(this.adapter);
		this.adapter.setOnAppClickListener(this);
		loadInstalledApps();
	}

	void onActivityResultHandled(int requestCode) {
		// 166 is the request code used in onAppClick; the result code is not checked, so any
		// return fetches pendingApp's size again. A helper made anew while the settings screen was
		// open has no pendingApp: its initViews already fetches every size.
		if (requestCode == 166 && this.pendingApp != null) {
			this.progressBar.setVisibility(View.VISIBLE);
			AppUtils.getPackageSize(this.activity, this.pendingApp.sourceDir, new PackageStatsObserver(this));
		}
	}

	@Override
	public void onAppClick(final AppInfo appInfo) {
		new ConfirmDialog(this.activity).setMessage(appInfo.label).setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored before leaving so onActivityResultHandled knows which app to measure
				// again.
				AppResetHelper.this.pendingApp = appInfo;
				AppResetHelper.this.activity.startActivityForResult(AppUtils.getAppSettingsIntent(appInfo.sourceDir), 166);
				// The tips run 1.5 s later unless the activity resumes first, since
				// stopTipsService clears the handler.
				AppResetHelper.this.showTipsDelayed();
			}
		}).show();
	}

	void stopTipsService() {
		// A return before the 1.5 s delay also drops the tips still pending.
		this.handler.removeCallbacksAndMessages(null);
		this.activity.stopService(new Intent(this.activity, TipsFloatService.class));
	}
}
