package com.zenvoza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * STAND-IN for the SDK's server (sign-in), not the real one: a small HTTP server on
 * 127.0.0.1:8917 for this project's tests and example. /user/verify gives each username a unique
 * key and a fresh token, or a non-zero code when username or sign is empty; /push/register
 * answers code 0. Start it with: java -cp target/classes com.zenvoza.server.SdkServerStub
 */
public class SdkServerStub {

    public static final int PORT = 8917;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + PORT);
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/user/verify", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange.getRequestBody());
                String username = form.get("username");
                if (isEmpty(username) || isEmpty(form.get("sign"))) {
                    reply(exchange, "{\"code\":1,\"msg\":\"username or sign is empty\"}");
                    return;
                }
                String uniqueKey = UUID.nameUUIDFromBytes(username.getBytes("UTF-8")).toString();
                reply(exchange, "{\"code\":0,\"msg\":\"ok\",\"uniquekey\":\"" + uniqueKey
                        + "\",\"token\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        server.createContext("/push/register", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange.getRequestBody());
                reply(exchange, "{\"code\":0,\"msg\":\"push registered for app "
                        + form.get("appid").replaceAll("\\D", "") + "\"}");
            }
        });
        server.start();
        return server;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : (body.hasNext() ? body.next() : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
