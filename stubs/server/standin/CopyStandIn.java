/*
 * Stand-in for Copy's API (not reachable here), under /copy/ of the services server: the OAuth
 * 1.0a token calls, the user, folder listings, folder creation, deletion, file bytes and public
 * links over the stand-in folder's "copy" subfolder. Signatures are not checked; the token is.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyStandIn {

    public static void register(HttpServer server) {
        final File folder = Root.of("copy");
        // Any caller gets the same fixed request token, while an OAuth 1.0a provider first checks
        // the consumer key and signature.
        server.createContext("/copy/oauth/request", Http.of(exchange -> Http.reply(exchange, 200, "text/plain",
                "oauth_token=copy-request&oauth_token_secret=copy-request-secret&oauth_callback_confirmed=true".getBytes("UTF-8"))));
        server.createContext("/copy/oauth/access", Http.of(exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any verifier passes as long as the header names the request token; under OAuth 1.0a
            // a provider checks the verifier against that token.
            if (!authorization.contains("oauth_token=\"copy-request\"") || !authorization.contains("oauth_verifier=")) {
                throw new Exception("Not authorized");
            }
            Http.reply(exchange, 200, "text/plain", "oauth_token=copy-access&oauth_token_secret=copy-access-secret".getBytes("UTF-8"));
        }));
        server.createContext("/copy/rest/", Http.of(exchange -> {
            if (!exchange.getRequestHeaders().getFirst("Authorization").contains("oauth_token=\"copy-access\"")) {
                throw new Exception("Not signed in");
            }
            String call = exchange.getRequestURI().getPath().substring("/copy/rest/".length());
            String method = exchange.getRequestMethod();
            if (call.equals("user")) {
                Http.json(exchange, new JSONObject().put("id", "1").put("first_name", System.getProperty("user.name")));
            } else if (call.equals("links")) {
                String path = new JSONObject(new String(Http.body(exchange), "UTF-8")).getJSONArray("paths").getString(0);
                Http.json(exchange, new JSONObject().put("url", Root.resolve(folder, path).toURI().toString()));
            } else if (call.startsWith("meta/copy")) {
                String path = call.substring("meta/copy".length());
                JSONArray children = new JSONArray();
                for (File child : Root.resolve(folder, path).listFiles()) {
                    children.put(new JSONObject().put("name", child.getName()).put("path", path.replaceAll("/$", "") + "/" + child.getName())
                            .put("type", child.isDirectory() ? "dir" : "file").put("size", child.isDirectory() ? JSONObject.NULL : child.length())
                            .put("modified_time", child.lastModified() / 1000));
                }
                Http.json(exchange, new JSONObject().put("children", children));
            } else {
                File file = Root.resolve(folder, call.substring("files".length()));
                if (method.equals("GET")) {
                    Http.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                    return;
                }
                if (method.equals("POST") ? !file.mkdir() : file.equals(folder) || !Root.delete(file)) {
                    throw new Exception("Can't " + method + " " + call);
                }
                Http.json(exchange, new JSONObject());
            }
        }));
    }
}
