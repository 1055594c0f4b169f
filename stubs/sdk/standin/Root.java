/*
 * Stand-in helper, not part of any SDK: the folder that the SDK replacements in stubs/ work on,
 * one subfolder per service, under the "standin.root" system property.
 */
package standin;

import java.io.File;

public class Root {

    public static File of(String service) {
        File folder = new File(System.getProperty("standin.root", System.getProperty("java.io.tmpdir") + "/cloudbuckit-standin"), service);
        folder.mkdirs();
        return folder;
    }

    /**
     * A path under a service's folder; ".." can't lead out of it.
     */
    public static File resolve(File root, String path) {
        File file = new File(root, path == null ? "" : path);
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                return root;
            }
        } catch (Exception e) {
            return root;
        }
        return file;
    }

    /**
     * Deletes a file, or a folder with all it holds; false when it is still there.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * A file by its stand-in id: "root" for the folder itself, else its path with ':' for '/'.
     */
    public static File byId(File root, String id) {
        return id.equals("root") ? root : resolve(root, id.replace(':', '/'));
    }

    public static String id(File root, File file) {
        String path = root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        return path.isEmpty() ? "root" : path.replace('/', ':');
    }
}
