/*
 * Hosts the app list RecyclerView and forwards data to its AppListAdapter. setupAdapter can run
 * before the view exists, in which case it inflates the root itself and onCreateView later reuses
 * that root. updateList works only after setupAdapter has created the adapter.
 */
package com.cyvarix.clean.function.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.appmanager.adapter.AppListAdapter;
import com.cyvarix.core.app2.AppInfo;

import java.util.List;

public class AppListFragment extends Fragment {
    public AppListAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root built before (by setupAdapter, or for an earlier view) is shown again with its
        // adapter, first taken out of its old parent if it still has one.
        if (null == rootView) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        recyclerView = rootView.findViewById(R.id.rv_manager_apps);
        // A new layout manager is set on every view creation, replacing the one from an earlier
        // call or from setupAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    public void setupAdapter(Context context,List<AppInfo> appItems) {
        if (null == recyclerView) {
            // No parent is passed since the fragment may have no container yet; onCreateView then
            // finds this root non-null and returns it.
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_app_list, null);
            recyclerView = rootView.findViewById(R.id.rv_manager_apps);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        // A fresh, empty adapter replaces any earlier one on each call; it gets its rows later
        // through updateList.
        adapter = new AppListAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void updateList(List<AppInfo> appItems,int sort) {
        // Throws NullPointerException if setupAdapter has not run, since adapter is still null.
        adapter.updateData(appItems,sort);
    }
}
