/*
 * Starts every stand-in of the project once, over one temporary folder root with a subfolder
 * per service, and points the app's endpoint settings at them. Tests and the start use it.
 */
package standin;

import java.io.File;
import java.nio.file.Files;

public class StandIns {

    public static File root;
    public static AppServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("cloudbuckit-standin").toFile();
        System.setProperty("standin.root", root.getPath());
        server = new AppServer();
        System.setProperty("cloudbuckit.server", server.url());
        FtpStandIn.start(Root.of("ftp"));
    }
}
