/*
 * Stand-in helper: what the HTTP stand-ins share (form and query reading, bodies, replies).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class Http {

    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /**
     * A handler whose failure is answered 400 with the error's message.
     */
    public static HttpHandler of(final Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
            }
            exchange.close();
        };
    }

    public static Map<String, String> form(String raw) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    /**
     * The query's and a form body's values together.
     */
    public static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> values = form(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            values.putAll(form(new String(body(exchange), "UTF-8")));
        }
        return values;
    }

    public static byte[] body(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return IOUtils.toByteArray(in);
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, Object json) throws java.io.IOException {
        reply(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
    }
}
