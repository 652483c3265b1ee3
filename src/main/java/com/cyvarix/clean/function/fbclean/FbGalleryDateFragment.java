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
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.prefs.TimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera images grouped by day; the ticked ones are deleted from the media store and the disk.
 */
public class FbGalleryDateFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<FbCleanEntry> entries;

    public static FbGalleryDateFragment newInstance() {
        return new FbGalleryDateFragment();
    }

    private void loadDates() {
        entries = FbMediaScanner.queryCameraImages(getActivity());
        // Entries arrive newest first, so days and the images of each day stay newest first.
        Map<String, List<FbCleanEntry>> groups = new HashMap<>();
        List<String> groupKeys = new ArrayList<>();
        for (FbCleanEntry entry : entries) {
            entry.date = TimeFormat.formatDate(entry.dateAdded * 1000);
            if (!groups.containsKey(entry.date)) {
                groups.put(entry.date, new ArrayList<FbCleanEntry>());
                groupKeys.add(entry.date);
            }
            groups.get(entry.date).add(entry);
        }

        List<FbCleanGroup> days = new ArrayList<>();
        for (String key : groupKeys) {
            FbCleanGroup day = new FbCleanGroup();
            day.title = key;
            day.items = groups.get(key);
            days.add(day);
        }

        DateGroupAdapter adapter = new DateGroupAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setGroups(days);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_gallery_date, container, false);
        recyclerView = view.findViewById(R.id.fb_gallery_date_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.fb_gallery_delete).setOnClickListener(this);
        loadDates();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Media type 1 deletes the image row, then the file.
        for (FbCleanEntry entry : entries) {
            if (entry.selected) {
                MediaHelper.getInstance().deleteMedia(getActivity(), 1, entry.path);
            }
        }
        loadDates();
    }
}
