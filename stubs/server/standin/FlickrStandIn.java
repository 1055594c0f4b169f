/*
 * Stand-in for Flickr's API (not reachable here): HTTPS on 127.0.0.1 with the stand-in key, as
 * flickrj-android speaks https only. The OAuth token calls, photosets.getList and
 * photosets.getPhotos over the stand-in folder's "flickr" subfolder (a folder per photoset),
 * and the photo files.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlickrStandIn {

    public static int start() throws Exception {
        final File folder = Root.of("flickr");
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server/standin.p12"))) {
            key.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        final String base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";

        server.createContext("/services/oauth/request_token", Http.of(exchange -> Http.reply(exchange, 200, "text/plain",
                "oauth_callback_confirmed=true&oauth_token=request&oauth_token_secret=request-secret".getBytes("UTF-8"))));
        server.createContext("/services/oauth/access_token", Http.of(exchange -> {
            if (!"request".equals(Http.params(exchange).get("oauth_token"))) {
                throw new Exception("Unknown request token");
            }
            // Only the token name is checked; Flickr also verifies the verifier and the signature.
            Http.reply(exchange, 200, "text/plain", ("fullname=&oauth_token=access&oauth_token_secret=access-secret&user_nsid=1%40N00&username="
                    + System.getProperty("user.name")).getBytes("UTF-8"));
        }));
        server.createContext("/services/rest", Http.of(exchange -> {
            Map<String, String> call = Http.params(exchange);
            JSONObject answer = new JSONObject().put("stat", "ok");
            // Calls need no api_key or valid signature, and any method other than getList is
            // answered as photosets.getPhotos, where Flickr replies with an error.
            if ("flickr.photosets.getList".equals(call.get("method"))) {
                JSONArray sets = new JSONArray();
                for (File set : folder.listFiles()) {
                    sets.put(new JSONObject().put("id", set.getName()).put("primary", "0").put("title", set.getName()).put("photos", set.list().length));
                }
                answer.put("photosets", new JSONObject().put("photoset", sets));
            } else {
                File set = Root.resolve(folder, call.get("photoset_id"));
                JSONArray photos = new JSONArray();
                for (File photo : set.listFiles()) {
                    photos.put(new JSONObject().put("id", photo.getName()).put("secret", "s").put("server", "1").put("farm", 1)
                            .put("title", photo.getName()).put("url_o", base + "photos/" + set.getName() + "/" + photo.getName()));
                }
                // All photos go in one page whatever page and per_page ask, while Flickr splits a
                // set into pages of at most 500.
                answer.put("photoset", new JSONObject().put("id", set.getName()).put("primary", "0").put("page", 1).put("pages", 1)
                        .put("per_page", 500).put("total", photos.length()).put("photo", photos));
            }
            Http.json(exchange, answer);
        }));
        server.createContext("/photos/", Http.of(exchange -> Http.reply(exchange, 200, "image/jpeg",
                Files.readAllBytes(Root.resolve(folder, exchange.getRequestURI().getPath().substring("/photos/".length())).toPath()))));
        server.start();
        return server.getAddress().getPort();
    }
}
