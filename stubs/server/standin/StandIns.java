/*
 * Starts every stand-in of the project once, over one temporary folder root with a subfolder
 * per service, and points the app's endpoint settings at them. Tests and the start use it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandIns {

    public static File root;
    public static AppServer server;
    public static HttpServer services;
    public static String noteStoreUrl;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        root = Files.createTempDirectory("cloudbuckit-standin").toFile();
        System.setProperty("standin.root", root.getPath());
        server = new AppServer();
        System.setProperty("cloudbuckit.server", server.url());
        FtpStandIn.start(Root.of("ftp"));
        services = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + services.getAddress().getPort() + "/";
        InstagramStandIn.register(services, base);
        System.setProperty("cloudbuckit.instagram", base + "instagram/");
        EvernoteStandIn.register(services);
        DriveStandIn.register(services);
        System.setProperty("cloudbuckit.google.auth", base + "google/auth");
        System.setProperty("cloudbuckit.google.token", base + "google/token");
        System.setProperty("cloudbuckit.google.api", base + "google/");
        CopyStandIn.register(services);
        System.setProperty("cloudbuckit.copy", base + "copy/");
        SugarSyncStandIn.register(services, base);
        System.setProperty("cloudbuckit.sugarsync", base + "sugarsync/");
        noteStoreUrl = base + "shard/s1/notestore";
        services.start();
        System.setProperty("cloudbuckit.flickr.host", "127.0.0.1");
        System.setProperty("cloudbuckit.flickr.port", String.valueOf(FlickrStandIn.start()));
    }
}
