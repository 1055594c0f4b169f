/*
 * Stand-in for the Dropbox Android SDK (not served): the calls the app makes, done on the
 * stand-in folder's "dropbox" subfolder. Links are file: addresses of the stored files.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Root;

public class DropboxAPI<SESS_T extends Session> {

    public static class Account {
        public final String displayName;
        public final long uid;

        Account(String displayName, long uid) {
            this.displayName = displayName;
            this.uid = uid;
        }
    }

    public static class Entry {
        public boolean isDir;
        public String path;
        public String modified;
        public String size;
        public long bytes;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class DropboxLink {
        public final String url;

        DropboxLink(String url) {
            this.url = url;
        }
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    private File file(String path) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("Unlinked session");
        }
        return Root.resolve(Root.of("dropbox"), path);
    }

    private static Entry entry(String path, File file) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.bytes = file.isDirectory() ? 0 : file.length();
        entry.size = entry.bytes + " bytes";
        entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(file.lastModified()));
        return entry;
    }

    /**
     * Fixed answer: name from user.name and uid 1, not the signed-in account.
     */
    public Account accountInfo() throws DropboxException {
        file("/");
        return new Account(System.getProperty("user.name"), 1);
    }

    /**
     * fileLimit, hash and rev are ignored; the Dropbox SDK uses them to cap the listing, skip an
     * unchanged folder and pick a revision.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = file(path);
        if (!file.exists()) {
            throw new DropboxException("Not found: " + path);
        }
        Entry entry = entry(path, file);
        if (list && file.isDirectory()) {
            entry.contents = new ArrayList<>();
            String prefix = path.endsWith("/") ? path : path + "/";
            for (File child : file.listFiles()) {
                entry.contents.add(entry(prefix + child.getName(), child));
            }
        }
        return entry;
    }

    public Entry createFolder(String path) throws DropboxException {
        File file = file(path);
        if (file.exists() || !file.mkdirs()) {
            throw new DropboxException("Can't create " + path);
        }
        return entry(path, file);
    }

    public void delete(String path) throws DropboxException {
        File file = file(path);
        if (!file.exists() || !Root.delete(file)) {
            throw new DropboxException("Can't delete " + path);
        }
    }

    public DropboxLink share(String path) throws DropboxException {
        return media(path, true);
    }

    /**
     * ssl is ignored; the link is the file's file: URI rather than an expiring Dropbox link.
     */
    public DropboxLink media(String path, boolean ssl) throws DropboxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DropboxException("Not a file: " + path);
        }
        return new DropboxLink(file.toURI().toString());
    }

    /**
     * parentRev is ignored and an existing file is overwritten; the Dropbox SDK instead saves a
     * renamed copy unless parentRev matches.
     */
    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener) throws DropboxException {
        File file = file(path);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, length);
                }
            }
        } catch (Exception e) {
            throw new DropboxException(e.getMessage());
        }
        return entry(path, file);
    }
}
