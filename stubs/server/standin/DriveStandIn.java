/*
 * Stand-in for Google's token endpoint and Drive v2 API (not reachable here), under /google/ of
 * the services server: code and refresh-token grants, about, and files list, insert (folders,
 * and multipart uploads at the host's /upload/drive/v2/files) and delete over the stand-in
 * folder's "drive" subfolder. Ids are "root" and paths with ':' for '/'.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriveStandIn {

    public static void register(HttpServer server) {
        final File folder = Root.of("drive");
        server.createContext("/google/token", Http.of(exchange -> {
            Map<String, String> form = Http.params(exchange);
            JSONObject token = new JSONObject().put("access_token", "drive-access").put("token_type", "Bearer").put("expires_in", 3600);
            // Any code or refresh token is accepted, and the refresh token is just "refresh-" plus
            // the code, where Google checks both against the client.
            if ("authorization_code".equals(form.get("grant_type"))) {
                token.put("refresh_token", "refresh-" + form.get("code"));
            } else if (form.get("refresh_token") == null) {
                throw new Exception("No refresh token");
            }
            Http.json(exchange, token);
        }));
        server.createContext("/google/drive/v2/about", Http.of(exchange -> {
            signedIn(exchange);
            Http.json(exchange, new JSONObject().put("name", System.getProperty("user.name")).put("permissionId", "1"));
        }));
        server.createContext("/google/drive/v2/files", Http.of(exchange -> {
            signedIn(exchange);
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                String query = Http.params(exchange).get("q");
                JSONArray items = new JSONArray();
                // Only the first quoted id in q is read, so "'root' in parents and trashed =
                // false" lists the root and ignores the rest, while Drive evaluates the whole
                // query.
                for (File child : Root.byId(folder, query.substring(1, query.indexOf('\'', 1))).listFiles()) {
                    items.put(item(folder, child));
                }
                Http.json(exchange, new JSONObject().put("items", items));
            } else if (method.equals("DELETE")) {
                File file = Root.byId(folder, exchange.getRequestURI().getPath().replaceFirst(".*/files/", ""));
                if (file.equals(folder) || !Root.delete(file)) {
                    throw new Exception("Can't delete");
                }
                Http.reply(exchange, 204, "application/json", new byte[0]);
            } else {
                JSONObject meta = new JSONObject(new String(Http.body(exchange), "UTF-8"));
                File created = new File(parent(folder, meta), meta.getString("title"));
                // Drive allows many files with one title; here an existing name makes the insert
                // fail, and an upload under an existing name replaces that file.
                if (!created.mkdir()) {
                    throw new Exception("Can't create");
                }
                Http.json(exchange, item(folder, created));
            }
        }));
        server.createContext("/upload/drive/v2/files", Http.of(exchange -> {
            signedIn(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String[] parts = new String(Http.body(exchange), StandardCharsets.ISO_8859_1)
                    .split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")));
            JSONObject meta = new JSONObject(content(parts[1]));
            File uploaded = new File(parent(folder, meta), meta.getString("title"));
            Files.write(uploaded.toPath(), content(parts[2]).getBytes(StandardCharsets.ISO_8859_1));
            Http.json(exchange, item(folder, uploaded));
        }));
    }

    private static void signedIn(HttpExchange exchange) throws Exception {
        if (!"Bearer drive-access".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new Exception("Not signed in");
        }
    }

    private static File parent(File folder, JSONObject meta) throws Exception {
        return Root.byId(folder, meta.getJSONArray("parents").getJSONObject(0).getString("id"));
    }

    private static String content(String part) {
        return part.substring(part.indexOf("\r\n\r\n") + 4, part.lastIndexOf("\r\n"));
    }

    private static JSONObject item(File folder, File file) throws Exception {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject item = new JSONObject().put("id", Root.id(folder, file)).put("title", file.getName())
                .put("mimeType", file.isDirectory() ? "application/vnd.google-apps.folder" : "application/octet-stream")
                .put("modifiedDate", date.format(new Date(file.lastModified()))).put("alternateLink", file.toURI().toString());
        return file.isDirectory() ? item : item.put("fileSize", String.valueOf(file.length()));
    }
}
