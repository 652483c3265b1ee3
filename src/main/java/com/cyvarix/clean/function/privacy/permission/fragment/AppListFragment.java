/*
 * Lists installed apps with their permission details, reloaded on a pool thread every time the
 * fragment resumes. The loader splits the apps into sensitive and other, sorts each group with
 * AppPermissionComparator and joins them with the sensitive apps first. On the main thread it then
 * hides the progress bar and gives the list to AppPermissionAdapter. onCreateView must have run
 * initViews before the task reads adapter, appManager and context. The task reaches the fragment
 * only through a weak reference.
 */
package com.cyvarix.clean.function.privacy.permission.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyvarix.clean.R;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.function.privacy.permission.adapter.AppPermissionAdapter;
import com.cyvarix.core.app.AppInfo;
import com.cyvarix.core.app.AppPermissionComparator;
import com.cyvarix.core.app.AppPermissionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * To show App Privacy list
 */
public class AppListFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AppPermissionAdapter adapter;

    /**
     * Made anew on a background thread by each load, then handed to the adapter by reference, so
     * the list the adapter shows is never changed.
     */
    private volatile List<AppInfo> apps;

    private Context context;
    private AppPermissionHelper appManager;

    private void initViews() {
        // The application context is used for loading data and for the layout manager. The adapter
        // gets the activity instead, which it uses to start the detail screen.
        context = TheApplication.getInstance();

        appManager = AppPermissionHelper.getInstance();
        // The adapter is never given this empty list, so until the first load finishes its list is
        // null and it shows no rows at all, not even the banner.
        apps = new ArrayList<>();

        progressBar = rootView.findViewById(R.id.pb_app_privacy);
        recyclerView = rootView.findViewById(R.id.rv_permission_apps);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new AppPermissionAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_privacy_list, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task starts on every resume and runs on the shared pool. Loads from quick
        // successive resumes may therefore overlap, and each onPostExecute shows whatever list
        // apps holds at that moment.
        new AppLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    private static class AppLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * With a weak reference the task does not keep a finished fragment alive. If the fragment
         * has been collected, both steps do nothing.
         */
        private WeakReference<AppListFragment> fragmentRef;

        public AppLoadTask(AppListFragment fragment) {
            this.fragmentRef = new WeakReference<AppListFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppListFragment fragment = fragmentRef.get();
            // Without an adapter the views were never set up, so the load is skipped.
            if (fragment != null && fragment.adapter != null) {
                List<AppInfo> installedApps = fragment.appManager.getInstalledApps(fragment.context, true);
                List<AppInfo> sensitiveApps = new ArrayList<>();
                List<AppInfo> otherApps = new ArrayList<>();
                // The split keeps sensitive apps ahead of all others. For example, A (sensitive),
                // B and C (sensitive) become [A, C] and [B], each list is sorted, and the result
                // puts A and C before B.
                for (AppInfo appInfo : installedApps) {
                    if (appInfo.sensitive) {
                        sensitiveApps.add(appInfo);
                    } else {
                        otherApps.add(appInfo);
                    }
                }

                Collections.sort(sensitiveApps, new AppPermissionComparator());
                Collections.sort(otherApps, new AppPermissionComparator());

                // A new list, so repeated resumes neither duplicate rows nor change the shown one.
                sensitiveApps.addAll(otherApps);
                // Writing the volatile field publishes the finished list to the main thread, which
                // reads it in onPostExecute.
                fragment.apps = sensitiveApps;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            AppListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.progressBar.setVisibility(View.GONE);
                // If the background step was skipped, this rebinds whatever list apps already
                // held.
                fragment.adapter.setApps(fragment.apps);
            }
        }
    }
}
