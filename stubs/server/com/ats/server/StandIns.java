// Stand-in for the app's servers (its backend's JSON and SOAP services, the CDNs, the AWS Cognito
// identity, S3 and SNS endpoints, and Facebook's Graph API): one HTTP server on 127.0.0.1 that serves
// every host by the first path segment, as com.ats.device.ServerNames maps https://<host>/<path> to http://127.0.0.1:<port>/<host>/<path>.
package com.ats.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StandIns implements HttpHandler {

    /** The setting that points the app's server names at the stand-ins, e.g. http://127.0.0.1:8080. */
    public static final String SETTING = "voicy.servers";

    /** Files served by the CDN hosts, by path; S3 uploads land here too. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Backend backend;
    private final Aws aws = new Aws(files);

    StandIns(JSONObject seed) {
        backend = new Backend(seed, files);
    }

    /** Starts the stand-ins: java com.ats.server.StandIns [port] (default 8080), from the project folder. */
    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-ins serving at " + url + "; point the app at them with -D" + SETTING + "=" + url);
    }

    /** Starts the stand-ins on the port (0 for any free one), sets the setting to them and returns their address. */
    public static String start(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StandIns(seed));
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, url);
        return url;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        byte[] body = readAll(exchange.getRequestBody());
        Reply reply;
        try {
            if (host.endsWith(".amazonaws.com")) {
                reply = aws.handle(host, rest, exchange.getRequestMethod(), exchange.getRequestHeaders(), body);
            } else if (host.equals("store")) {
                reply = new Reply(200, "application/json", backend.store().put("subscriptions", aws.subscriptions).toString());
            } else if (host.equals("graph.facebook.com")) {
                reply = backend.graph(rest, exchange.getRequestURI().getRawQuery());
            } else if (host.startsWith("cdn")) {
                byte[] file = files.get(rest.substring(1));
                reply = file == null ? new Reply(404, "text/plain", "Not found") : new Reply(200, type(rest), file);
            } else {
                reply = backend.handle(host, rest, exchange.getRequestHeaders().getFirst("SOAPAction"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString());
        }
        System.out.println("Stand-in " + exchange.getRequestMethod() + " " + host + rest + " -> " + reply.code);
        exchange.getResponseHeaders().putAll(reply.headers);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static String type(String name) {
        return name.endsWith(".m4a") ? "audio/mp4" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A reply: status, content type, headers and body. */
    static class Reply {
        final int code;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.body = body;
            header("Content-Type", type);
        }

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, Collections.singletonList(value));
            return this;
        }
    }
}
