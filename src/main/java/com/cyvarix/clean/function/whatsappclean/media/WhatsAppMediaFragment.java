package com.cyvarix.clean.function.whatsappclean.media;

import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.whatsappclean.adapter.FileListAdapter;
import com.cyvarix.core.media.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the files of one WhatsApp media folder, newest first, and deletes the ticked ones. The
 * "type" argument picks the folder: tens digit 1 images, 2 video, 3 audio, 4 documents; units
 * digit 1 the Sent subfolder, 2 the received files. Any other type lists nothing.
 */
public class WhatsAppMediaFragment extends Fragment implements View.OnClickListener {

    private static final String[] folders = new String[]{
            "WhatsApp Images", "WhatsApp Video", "WhatsApp Audio", "WhatsApp Documents"
    };

    private int type;
    private List<MediaFile> files;
    private FileListAdapter adapter;

    private List<MediaFile> loadFiles() {
        List<MediaFile> list = new ArrayList<>();
        int folder = type / 10 - 1;
        if (folder < 0 || folder >= folders.length) {
            return list;
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                "WhatsApp/Media/" + folders[folder] + (type % 10 == 1 ? "/Sent" : ""));
        File[] children = dir.listFiles();
        if (children == null) {
            return list;
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File child : children) {
            // Subfolders (Sent, Private) and hidden files such as .nomedia are not media.
            if (child.isFile() && !child.isHidden()) {
                MediaFile file = new MediaFile();
                file.name = child.getName();
                file.path = child.getAbsolutePath();
                file.type = type;
                list.add(file);
            }
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whatsapp_media, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.whatsapp_file_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FileListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.whatsapp_delete).setOnClickListener(this);
        files = loadFiles();
        adapter.setItems(files);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Files in folders with a .nomedia have no media store row, so the file is deleted itself.
        for (MediaFile file : files) {
            if (file.checked) {
                getActivity().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + " = ?", new String[]{file.path});
                new File(file.path).delete();
            }
        }
        files = loadFiles();
        adapter.setItems(files);
    }
}
