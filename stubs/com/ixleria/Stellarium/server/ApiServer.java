package com.ixleria.Stellarium.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the app's API server on 127.0.0.1: system answers the ad ids and show time it was
 * started with, initAd answers code 0, isPay answers unpaid (code 1) unless setPaid marked the
 * order. It keeps the last parameters of each call.
 */
public class ApiServer {

    private final HttpServer mServer;
    private final Set<String> mPaidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> mLastParams = new ConcurrentHashMap<>();

    public ApiServer(String jiliAdId, long jiliAdShowTime, String startAppAdId) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Map<String, Object> data = new HashMap<>();
        data.put("jiliAdId", jiliAdId);
        data.put("jiliAdShowTime", jiliAdShowTime);
        data.put("startAppAdId", startAppAdId);
        handle("system", params -> answer(0, data));
        handle("initAd", params -> answer(0, null));
        handle("isPay", params -> answer(mPaidOrders.contains(params.get("orderSn")) ? 0 : 1, null));
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void setPaid(String orderSn) {
        mPaidOrders.add(orderSn);
    }

    /** The parameters of the last call to the named API, or null before one. */
    public Map<String, String> getLastParams(String name) {
        return mLastParams.get(name);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, Object> answer(int code, Map<String, Object> data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("data", data);
        return answer;
    }

    private void handle(String name, Function<Map<String, String>, Map<String, Object>> answer) {
        mServer.createContext("/api/" + name, exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            mLastParams.put(name, params);
            byte[] body = new Gson().toJson(answer.apply(params)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
