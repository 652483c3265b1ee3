/*
 * Lists camera images grouped by month. onCreateView inflates the layout, gives the RecyclerView a
 * linear layout manager and then calls loadFolders. loadFolders queries the images through
 * FbMediaScanner, labels each one with its month string, and buckets the images by that label in
 * the order each label first appears. It then passes the groups to a new DateGroupAdapter.
 */
package com.cyvarix.clean.function.fbclean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.fbclean.adapter.DateGroupAdapter;
import com.cyvarix.clean.function.fbclean.bean.FbCleanEntry;
import com.cyvarix.clean.function.fbclean.bean.FbCleanGroup;
import com.cyvarix.core.prefs.TimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FbGalleryFolderFragment extends Fragment {

    private RecyclerView recyclerView;
    private DateGroupAdapter adapter;
    private String argument1;
    private String argument2;

    public static FbGalleryFolderFragment newInstance() {
        return new FbGalleryFolderFragment();
    }

    /**
     * Called from onCreateView, so the media query and the per-file existence checks finish before
     * the view is returned.
     */
    private void loadFolders() {
        List<FbCleanEntry> entries = FbMediaScanner.queryCameraImages(getActivity());
        Map<String, List<FbCleanEntry>> groups = new HashMap<>();
        // Holds month labels in first-seen order; because the scanner sorts newest first, groups
        // come out newest month first, an order the HashMap alone would not keep.
        List<String> groupKeys = new ArrayList<>();
        for (FbCleanEntry entry : entries) {
            // Overwrites each entry's date with its month label, which is the grouping key, so two
            // photos added in the same month share one group.
            entry.date = TimeFormat.formatMonth(entry.dateAdded);
            if (!groups.containsKey(entry.date)) {
                groups.put(entry.date, new ArrayList<FbCleanEntry>());
                groupKeys.add(entry.date);
            }

            groups.get(entry.date).add(entry);
        }

        List<FbCleanGroup> folders = new ArrayList<>();
        for (String key : groupKeys) {
            FbCleanGroup folder = new FbCleanGroup();
            folder.title = key;
            folder.items = groups.get(key);
            folders.add(folder);
        }

        // A new adapter is built on each call and replaces any previous one; setGroups copies the
        // folders into it and refreshes the list.
        adapter = new DateGroupAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setGroups(folders);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parameters are read only when arguments exist; newInstance sets none, so in that
        // path both fields stay null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_fb_gallery_folder, container, false);
        recyclerView = view.findViewById(R.id.fb_clean_gallery_date_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must follow the recyclerView lookup above, because loadFolders attaches its adapter to
        // that view.
        loadFolders();

        return view;
    }
}
