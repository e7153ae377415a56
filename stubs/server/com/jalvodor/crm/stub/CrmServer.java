// Stand-in for the CRM back end, which can't be had here: the SSO service that issues and checks
// access tokens, and the HR service that keeps each staff member's push device code.
// It serves on loopback only, for the tests and the start (AppRun); it is not part of the app.
package com.jalvodor.crm.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CrmServer {

    private final HttpServer server;
    /** access token -> userInfo of the signed-in user */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    /** staff code -> device code */
    private final Map<String, String> deviceCodes = new ConcurrentHashMap<>();

    public CrmServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sso-service/login/check", exchange -> {
            Map<String, String> userInfo = sessions.get(query(exchange).getOrDefault("access_token", ""));
            if (!"POST".equals(exchange.getRequestMethod()) || userInfo == null) {
                reply(exchange, result(401, null));
            } else {
                reply(exchange, result(200, Collections.singletonMap("userInfo", userInfo)));
            }
        });
        server.createContext("/norvonex-plateform-render/staff/clearDevicecode", exchange -> {
            String deviceCode = query(exchange).get("devicecode");
            deviceCodes.values().removeIf(code -> code.equals(deviceCode));
            reply(exchange, result(200, null));
        });
        server.createContext("/norvonex-plateform-render/staff/updatedevicecode", exchange -> {
            Map<String, String> query = query(exchange);
            deviceCodes.put(query.get("staffCode"), query.get("devicecode"));
            reply(exchange, result(200, null));
        });
        server.start();
    }

    /** The address to point crm.server and crm.testServer at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the web login does: signs userId in and returns the access token that the page keeps in cookie SSO-PDID. */
    public String login(String userId) {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("userId", userId);
        userInfo.put("cdssoToken", UUID.randomUUID().toString());
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, userInfo);
        return accessToken;
    }

    public String deviceCode(String staffCode) {
        return deviceCodes.get(staffCode);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, Object> result(int resultCode, Object result) {
        Map<String, Object> body = new HashMap<>();
        body.put("resultCode", resultCode);
        body.put("result", result);
        return body;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
