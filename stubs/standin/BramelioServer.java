package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Bramelio plug-in server (outside this app), run on this machine by tests and the
 * README's example. It answers what the plug-in posts: a JSON request whose transCode names the
 * service. SK001 (plug-in init) with a merchantId answers responseCode A001 with the plug-in's init
 * fields (merchantId, a new sessionId); a request that does not parse, names another service or
 * lacks the merchantId answers another code with its responseMsg.
 */
public class BramelioServer {
    private final HttpServer server;

    public BramelioServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request;
            try {
                request = new JSONObject(read(exchange.getRequestBody()));
            } catch (Exception e) {
                request = null;
            }
            if (request == null) {
                answer.put("responseCode", "E001").put("responseMsg", "The request is no JSON object.");
            } else if (!"SK001".equals(request.optString("transCode"))) {
                answer.put("responseCode", "E002").put("responseMsg", "Unknown service " + request.optString("transCode"));
            } else if (request.optString("merchantId").isEmpty()) {
                answer.put("responseCode", "E003").put("responseMsg", "The merchantId is missing.");
            } else {
                answer.put("responseCode", "A001").put("responseMsg", "success")
                        .put("merchantId", request.getString("merchantId"))
                        .put("sessionId", UUID.randomUUID().toString());
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
