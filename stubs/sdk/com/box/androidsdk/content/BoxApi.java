/*
 * Stand-in for the Box Android SDK's folder and file requests (not served), done on the stand-in
 * folder's "box" subfolder. Ids are "0" for the root and "0/<path>" below it.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.Root;

public class BoxApi {

    private final BoxSession session;

    public BoxApi(BoxSession session) {
        this.session = session;
    }

    private File file(String id) throws BoxException {
        if (session.getAuthInfo() == null || !(id.equals("0") || id.startsWith("0/"))) {
            throw new BoxException("Not found: " + id);
        }
        return Root.resolve(Root.of("box"), id.substring(1));
    }

    private static BoxItem item(String id, File file) {
        return new BoxItem(id, file.getName(), file.isDirectory() ? "folder" : "file", new Date(file.lastModified()));
    }

    public List<BoxItem> getFolderItems(String folderId) throws BoxException {
        File[] children = file(folderId).listFiles();
        if (children == null) {
            throw new BoxException("Not a folder: " + folderId);
        }
        List<BoxItem> items = new ArrayList<>();
        for (File child : children) {
            items.add(item(folderId + "/" + child.getName(), child));
        }
        return items;
    }

    public BoxItem createFolder(String parentId, String name) throws BoxException {
        File folder = new File(file(parentId), name);
        if (!folder.mkdir()) {
            throw new BoxException("Can't create " + name);
        }
        return item(parentId + "/" + name, folder);
    }

    public void delete(String id) throws BoxException {
        File file = file(id);
        if (id.equals("0") || !Root.delete(file)) {
            throw new BoxException("Can't delete " + id);
        }
    }

    public String createSharedLink(String id) throws BoxException {
        File file = file(id);
        if (!file.exists()) {
            throw new BoxException("Not found: " + id);
        }
        // Gives the local file's file: URI, not a Box shared-link web address as the Box service
        // does.
        return file.toURI().toString();
    }

    public BoxItem upload(File source, String folderId) throws BoxException {
        File target = new File(file(folderId), source.getName());
        try {
            // Overwrites a file of the same name in the folder, whereas Box refuses an upload
            // whose name is already in use.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new BoxException(e.getMessage());
        }
        return item(folderId + "/" + source.getName(), target);
    }
}
