/*
 * Stand-in for the app's own server (not available here): HTTP on 127.0.0.1 with the calls of
 * URLManager. Users and their accounts are kept in memory. A known user's licence expired long
 * ago, so the app always refuses the sign-in; tests and tries load the user with userJson().
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {

    private static final String[][] FIELDS = {{"title", "Title"}, {"accessToken", "AccessToken"}, {"accessTokenSecret", "AccessTokenSecret"},
            {"serviceID", "ServiceID"}, {"refreshToken", "RefreshToken"}, {"userName", "UserName"}, {"noteStoreUrl", "NoteStoreUrl"},
            {"authToken", "AuthToken"}, {"server", "Server"}, {"port", "Port"}, {"pass", "Password"}, {"securityMode", "SecurityMode"}};

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private int lastId;

    public AppServer() throws Exception {
        addUser("demo", "demo");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", Http.of(exchange -> Http.reply(exchange, 200, "text/plain",
                call(exchange.getRequestURI().getPath().substring(1), Http.params(exchange)).getBytes("UTF-8"))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    public synchronized void addUser(String username, String password) throws Exception {
        JSONObject user = new JSONObject().put("ID", String.valueOf(++lastId)).put("Username", username).put("Firstname", username)
                .put("Email", username).put("AccessKey", "key-" + lastId).put("Accounts", new JSONObject())
                .put("License", new JSONObject().put("ExpirationDate", "/Date(946684800000+0000)/").put("ID", lastId)
                        .put("Key", "licence-" + lastId).put("Status", 1).put("Type", 1));
        users.put(username, user);
        passwords.put(username, md5(password));
    }

    /**
     * The user as the server answers a sign-in, accounts included.
     */
    public synchronized String userJson(String username) {
        return users.get(username).toString();
    }


    /**
     * One call of the server's API, as its path and query name it.
     */
    public synchronized String call(String call, Map<String, String> query) throws Exception {
        if (call.equals("loginUser")) {
            JSONObject user = users.get(query.get("email"));
            if (user == null) {
                return "USER_ERROR";
            }
            return passwords.get(query.get("email")).equals(query.get("password")) ? user.toString() : "PASS_ERROR";
        }
        String userId = query.containsKey("userID") ? query.get("userID") : query.get("userId");
        JSONObject user = null;
        for (JSONObject candidate : users.values()) {
            if (candidate.getString("ID").equals(userId) && candidate.getString("AccessKey").equals(query.get("accessKey"))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new Exception("Unknown user or access key");
        }
        JSONObject accounts = user.getJSONObject("Accounts");
        String type = call.replaceFirst("^(add|update|delete)", "");
        JSONArray list = accounts.optJSONArray(type) == null ? new JSONArray() : accounts.getJSONArray(type);
        accounts.put(type, list);
        JSONObject account = null;
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).getLong("ID")).equals(query.get("id"))) {
                account = list.getJSONObject(i);
                if (call.startsWith("delete")) {
                    list.remove(i);
                }
            }
        }
        if (call.startsWith("add")) {
            account = new JSONObject().put("ID", ++lastId).put("UserID", Long.parseLong(userId));
            list.put(account);
        } else if (account == null) {
            throw new Exception("Unknown account");
        }
        if (!call.startsWith("delete")) {
            for (String[] field : FIELDS) {
                if (query.containsKey(field[0])) {
                    account.put(field[1], query.get(field[0]));
                }
            }
        }
        return accounts.toString();
    }
}
