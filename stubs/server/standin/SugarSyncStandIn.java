/*
 * Stand-in for SugarSync's XML API (not reachable here), under /sugarsync/ of the services
 * server: app authorization with the local user's password "sugar", access tokens, the user,
 * folder contents, folder creation, deletion and file data over the stand-in folder's
 * "sugarsync" subfolder, whose folders are the sync folders.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

public class SugarSyncStandIn {

    public static void register(HttpServer server, String base) {
        final File folder = Root.of("sugarsync");
        final String api = base + "sugarsync/";
        final String access = api + "authorization/access";
        server.createContext("/sugarsync/app-authorization", Http.of(exchange -> {
            String request = new String(Http.body(exchange), "UTF-8");
            // Only the username and the fixed password are checked; the real app authorization
            // also requires the application and access key fields.
            if (!request.contains("<username>" + System.getProperty("user.name") + "</username>") || !request.contains("<password>sugar</password>")) {
                Http.reply(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Location", api + "app-authorization/refresh");
            // The reply body is empty here, whereas the real service returns an authorization XML
            // body alongside the Location header.
            Http.reply(exchange, 201, "application/xml", new byte[0]);
        }));
        server.createContext("/sugarsync/authorization", Http.of(exchange -> {
            // Any refresh token under app-authorization/ is accepted, and every refresh yields the
            // same fixed access URL.
            if (!new String(Http.body(exchange), "UTF-8").contains("<refreshToken>" + api + "app-authorization/")) {
                throw new Exception("Unknown refresh token");
            }
            exchange.getResponseHeaders().set("Location", access);
            Http.reply(exchange, 201, "application/xml", new byte[0]);
        }));
        server.createContext("/sugarsync/", Http.of(exchange -> {
            if (!access.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new Exception("Not signed in");
            }
            String[] call = exchange.getRequestURI().getPath().substring("/sugarsync/".length()).split("/");
            String method = exchange.getRequestMethod();
            if (call[0].equals("user")) {
                xml(exchange, "<user><username>" + System.getProperty("user.name") + "</username><nickname>" + System.getProperty("user.name")
                        + "</nickname><syncfolders>" + api + "folder/root/contents</syncfolders></user>");
                return;
            }
            File file = Root.byId(folder, call[1]);
            if (method.equals("DELETE")) {
                if (file.equals(folder) || !Root.delete(file)) {
                    throw new Exception("Can't delete");
                }
                Http.reply(exchange, 204, "application/xml", new byte[0]);
            } else if (method.equals("POST")) {
                String name = new String(Http.body(exchange), "UTF-8").replaceAll("(?s).*<displayName>(.*)</displayName>.*", "$1");
                if (!new File(file, name).mkdir()) {
                    throw new Exception("Can't create " + name);
                }
                Http.reply(exchange, 201, "application/xml", new byte[0]);
            } else if (call[0].equals("file")) {
                Http.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                StringBuilder contents = new StringBuilder("<collectionContents>");
                for (File child : file.listFiles()) {
                    String ref = api + (child.isDirectory() ? "folder/" : "file/") + Root.id(folder, child);
                    contents.append(child.isDirectory()
                            ? "<collection type=\"folder\"><displayName>" + child.getName() + "</displayName><ref>" + ref + "</ref><contents>" + ref + "/contents</contents></collection>"
                            : "<file><displayName>" + child.getName() + "</displayName><ref>" + ref + "</ref><size>" + child.length() + "</size><fileData>" + ref + "/data</fileData></file>");
                }
                xml(exchange, contents.append("</collectionContents>").toString());
            }
        }));
    }

    private static void xml(com.sun.net.httpserver.HttpExchange exchange, String body) throws Exception {
        Http.reply(exchange, 200, "application/xml", body.getBytes("UTF-8"));
    }
}
