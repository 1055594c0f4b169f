/*
 * Tests the FileExplore picker on Robolectric's external storage. It lists the top folder, opens a
 * subfolder on click, and finishes with RESULT_OK and the picked file's absolute path under
 * fileForUpload. Inside a folder, item 0 is the ".." entry, so the real names start at position 1.
 */
package com.norvara.app.cloudbuckit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FileExploreTest extends AppTest {

    @Test
    public void walksIntoAFolderAndHandsBackThePickedFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File picked = new File(folder, "notes.txt");
        Files.write(picked.toPath(), "hello".getBytes());
        Files.write(new File(Environment.getExternalStorageDirectory(), "a.txt").toPath(), "a".getBytes());

        FileExplore activity = Robolectric.buildActivity(FileExplore.class).setup().get();
        // The picker's list is reached as the first child of android.R.id.content rather than
        // through a view id.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Documents at position 1 and a.txt at 2 are the two entries written above.
        assertEquals("Documents", list.getAdapter().getItem(1));
        assertEquals("a.txt", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(1);
        assertEquals("..", list.getAdapter().getItem(0));
        assertEquals("notes.txt", list.getAdapter().getItem(1));
        // Clicking a file rather than a folder ends the activity and sets its result.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("fileForUpload"));
    }
}
