/*
 * Stand-in for Instagram's API (not reachable here), under /instagram/ of the services server:
 * the code-for-token exchange, the user's recent media (the image files of the stand-in
 * folder's "instagram" subfolder) and the image files themselves.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramStandIn {

    public static void register(HttpServer server, final String base) {
        final File folder = Root.of("instagram");
        server.createContext("/instagram/oauth/access_token", Http.of(exchange -> {
            Map<String, String> form = Http.params(exchange);
            // Only a non-empty code is checked here; the real token exchange also requires the
            // client id, client secret, redirect URI and grant type, and the token is simply
            // "token-" plus the code.
            if (form.get("code") == null || form.get("code").isEmpty()) {
                Http.reply(exchange, 400, "application/json", "{\"error_message\":\"No code\"}".getBytes("UTF-8"));
                return;
            }
            Http.json(exchange, new JSONObject().put("access_token", "token-" + form.get("code")).put("user",
                    new JSONObject().put("id", "1").put("username", System.getProperty("user.name")).put("full_name", "")));
        }));
        server.createContext("/instagram/v1/users/self/media/recent/", Http.of(exchange -> {
            // Any access_token value is accepted here, even an empty one, while the real API
            // rejects an unknown token.
            if (!Http.params(exchange).containsKey("access_token")) {
                throw new Exception("No access token");
            }
            JSONArray data = new JSONArray();
            for (File image : folder.listFiles()) {
                JSONObject url = new JSONObject().put("url", base + "instagram/media/" + image.getName());
                data.put(new JSONObject().put("id", image.getName()).put("images", new JSONObject().put("thumbnail", url).put("standard_resolution", url)));
            }
            Http.json(exchange, new JSONObject().put("data", data));
        }));
        server.createContext("/instagram/media/", Http.of(exchange -> {
            File image = Root.resolve(folder, exchange.getRequestURI().getPath().substring("/instagram/media/".length()));
            // Every file is served as image/jpeg, whatever its actual format.
            Http.reply(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
        }));
    }
}
