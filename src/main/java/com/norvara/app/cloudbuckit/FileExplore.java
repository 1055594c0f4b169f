/*
 * Browses device storage from the external storage root and returns the picked file. loadFolder
 * rewrites the items list the adapter draws and records the shown folder in path. A tap resolves
 * the entry against path, then either loads that folder or ends the activity with the file.
 */
package com.norvara.app.cloudbuckit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user walk the device's storage and pick a file. The picked file's path goes back to
 * the caller as the "fileForUpload" extra with RESULT_OK.
 */
public class FileExplore extends BaseActivity {

    /**
     * Shown as the first entry for going up; listFiles does not return "." or "..", so no real
     * entry collides with it.
     */
    private static final String UP = "..";
    private File path;
    /**
     * Owned by the adapter; it is changed in place and the change is then announced with
     * notifyDataSetChanged.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String chosen = items.get(position);
                // ".." means the parent of the shown folder; any other entry is a child of path.
                File file = chosen.equals(UP) ? path.getParentFile() : new File(path, chosen);
                if (file.isDirectory()) {
                    loadFolder(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("fileForUpload", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        loadFolder(Environment.getExternalStorageDirectory());
    }

    /**
     * Folders first, then files, each by name; ".." leads up while there is a parent to read.
     */
    private void loadFolder(File folder) {
        path = folder;
        items.clear();
        File[] files = folder.listFiles();
        // listFiles gives null when the folder can't be listed, so it is shown empty, with ".."
        // still offered when the parent is readable.
        if (files == null) {
            files = new File[0];
        }
        // Files compare by pathname, and all of these share one folder, so this orders them by
        // name before the two passes split folders from files.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                items.add(file.getName());
            }
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                items.add(file.getName());
            }
        }
        // Inserted at the top only when there is a parent that can be read.
        if (folder.getParentFile() != null && folder.getParentFile().canRead()) {
            items.add(0, UP);
        }
        adapter.notifyDataSetChanged();
    }
}
