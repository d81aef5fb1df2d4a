/*
 * Runs an HTTP server whose handler parses each body as a JSON object, records it under its path
 * and answers with JSON; a body that is not a JSON object, or an /insights request missing ad_type
 * or request_id, gets status 500 with the exception's text. Paths other than /init and /insights
 * answer an empty object, and close stops the server without waiting.
 */
package com.evrovel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the Evrovel service, which can't be had here; on the test class path only.
 * An HTTP server on 127.0.0.1 at a free port: /init answers a configuration whose URLs point
 * back at this server, with the timeout and delays set below; /insights answers an insight
 * computed from the request after answerDelayMs; every path keeps and prints each JSON body
 * it receives.
 */
public final class EvrovelStandIn implements AutoCloseable
{
    private static final Map<String, Double> FLOOR_PRICES = Map.of("Banner", 0.08, "Interstitial", 1.25, "Rewarded", 2.5);

    public final String url;
    public volatile long insightTimeoutMs = 3000;
    public volatile double[] delays = { 2, 5, 10 };
    public volatile long answerDelayMs;
    /** The bodies received, by path. */
    public final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final AtomicInteger auctions = new AtomicInteger();

    public EvrovelStandIn() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<JSONObject> received(String path)
    {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        try
        {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received(path).add(request);
            System.out.println("[stand-in] " + path + " received " + request);
            JSONObject answer = new JSONObject();
            if (path.equals("/init"))
            {
                answer.put("insights_url", url + "/insights")
                        .put("external_mediation_request_url", url + "/request")
                        .put("external_mediation_response_url", url + "/response")
                        .put("external_mediation_impression_url", url + "/impression")
                        .put("insight_timeout_ms", insightTimeoutMs)
                        .put("delays", new JSONArray(delays));
            }
            else if (path.equals("/insights"))
            {
                Thread.sleep(answerDelayMs);
                String adType = request.getString("ad_type");
                answer.put("auction_id", "standin-auction-" + auctions.incrementAndGet())
                        .put("floor_price", FLOOR_PRICES.getOrDefault(adType, 0.01))
                        .put("ad_unit", adType.toLowerCase() + "-" + request.optString("app_id", request.optString("client_id")))
                        .put("context", new JSONObject().put("ad_type", adType).put("request_id", request.getInt("request_id")));
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e)
        {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody())
        {
            body.write(out);
        }
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
