/*
 * Builds one row per permission group, loading the groups once each time the fragment's view is
 * created. A pool-thread task fetches the installed apps once and then, for each group index i,
 * filters them with filterByPermissionGroup. It fills a PermissionInfo using the resources at
 * index i of three parallel arrays. On the main thread it hides the progress bar and hands the
 * list to PermissionAdapter through refreshAdapter. The arrays must keep the same order and
 * length, because iconIds alone sets the loop bound.
 */
package com.cyvarix.clean.function.privacy.permission.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cyvarix.clean.R;
import com.cyvarix.clean.TheApplication;
import com.cyvarix.clean.function.privacy.permission.adapter.PermissionAdapter;
import com.cyvarix.clean.function.privacy.permission.model.PermissionInfo;
import com.cyvarix.core.app.AppInfo;
import com.cyvarix.core.app.AppPermissionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * To show Permission list
 */
public class PermissionListFragment extends Fragment {

    // Resources per permission group, indexed by the group's type
    private static final int[] iconIds = new int[]{
            R.drawable.ic_permission_call,
            R.drawable.ic_permission_sms,
            R.drawable.ic_permission_contacts,
            R.drawable.ic_permission_location,
            R.drawable.ic_permission_network,
            R.drawable.ic_permission_bluetooth
    };

    /**
     * Titles follow the same group order as iconIds and must be at least as long as it.
     */
    private static final int[] titleIds = new int[]{
            R.string.permission_phone,
            R.string.permission_sms,
            R.string.permission_contacts,
            R.string.permission_location,
            R.string.permission_network,
            R.string.permission_bluetooth
    };

    /**
     * Descriptions follow the same group order as iconIds and must be at least as long as it.
     */
    private static final int[] descriptionIds = new int[]{
            R.string.permission_phone_desc,
            R.string.permission_sms_desc,
            R.string.permission_contact_desc,
            R.string.permission_location_desc,
            R.string.permission_network_desc,
            R.string.permission_bluetooth_desc
    };

    private View rootView;
    private Context context;
    private ProgressBar progressBar;
    private PermissionAdapter adapter;

    /**
     * A new list is created in each initViews, so a recreated view starts empty instead of
     * appending a second set of groups.
     */
    private List<PermissionInfo> permissions;

    private AppPermissionHelper appManager;

    private void initViews() {
        context = TheApplication.getInstance();

        permissions = new ArrayList<>();
        appManager = AppPermissionHelper.getInstance();

        progressBar = rootView.findViewById(R.id.pb_permission_list);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_permission_groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PermissionAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The load starts as soon as the views exist and runs once per view creation, not on
        // resume, so app counts are not refreshed when the user returns to this screen.
        new PermissionLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * The adapter is handed this list itself, not a copy. Before onCreateView the adapter is null
     * and the call does nothing.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setPermissions(permissions);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_permission_list, container, false);
        initViews();
        return rootView;
    }

    private static class PermissionLoadTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<PermissionListFragment> fragmentRef;

        public PermissionLoadTask(PermissionListFragment fragment) {
            this.fragmentRef = new WeakReference<PermissionListFragment>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            PermissionListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The installed apps are fetched once and reused for all six group filters.
                List<AppInfo> apps = fragment.appManager.getInstalledApps(fragment.context, true);
                // The count comes from iconIds, so there are six groups, with indices 0 to 5.
                int count = iconIds.length;
                for (int i = 0; i < count; i++) {
                    PermissionInfo info = new PermissionInfo();
                    info.type = i;
                    // The loop index doubles as the group id for filtering, and the same value is
                    // stored in type.
                    info.apps = fragment.appManager.filterByPermissionGroup(fragment.context, apps, i);
                    // This keeps the size at load time, but PermissionAdapter displays apps.size()
                    // instead.
                    info.appCount = info.apps.size();
                    info.iconRes = iconIds[i];
                    info.title = fragment.context.getResources().getString(titleIds[i]);
                    info.description = fragment.context.getResources().getString(descriptionIds[i]);
                    // Only indices 0 and 1 are badged: i = 1 gives true and i = 2 gives false. By
                    // the array order these are the phone and SMS groups.
                    info.highlighted = i <= 1;

                    // The list is filled from the pool thread, and the adapter does not receive it
                    // until onPostExecute.
                    fragment.permissions.add(info);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PermissionListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.refreshAdapter();
            }
        }
    }
}
