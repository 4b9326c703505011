/*
 * Runs a JDK HttpServer on a free port and reroutes the app's Volley traffic to it. Tests set
 * canned answers per path with answer and later read every request back with requests(). install
 * must follow start: it swaps the private requestQueue of NetworkVolleyManager for one whose
 * HurlStack rewrites each URL to this server. stop restores the saved queue and shuts the server
 * down. The handler thread and the test thread share the answers map and the request list.
 */
package com.branozo.testsupport;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.branozo.onesdk.utils.NetworkVolleyManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local HTTP server on 127.0.0.1 that the app's Volley queue is pointed at: every URL the app asks
 * for keeps its path and query and goes to this server instead of its host.
 */
public final class LocalHttp {
    /**
     * path holds the full request URI, query included, while answers are keyed by the path alone.
     */
    public static final class Req {
        public final String method;
        public final String path;
        public final String body;

        Req(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    /**
     * Maps path to {status, body}. It is concurrent because the server thread reads it while the
     * test writes.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /**
     * The server thread appends and requests() copies under the same lock, so readers never see a
     * half-updated list.
     */
    private final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    private RequestQueue queue;
    /**
     * The app's own queue, saved so stop can put it back.
     */
    private RequestQueue appQueue;
    private NetworkVolleyManager manager;

    private LocalHttp() throws Exception {
        // Port 0 lets the system pick a free port, which install reads back. Backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            // Any path without an answer gets 404 "not found". Lookup ignores the query, so
            // "/a?x=1" uses the answer for "/a".
            Object[] answer = answers.getOrDefault(path, new Object[]{404, "not found"});
            byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // With the JDK server, a length of 0 means chunked encoding, so an empty answer body
            // is sent chunked.
            exchange.sendResponseHeaders((Integer) answer[0], out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            // Recorded only after the response is written. A request seen here was already
            // answered, though the app may not have handled the reply yet.
            requests.add(new Req(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    body.toString(StandardCharsets.UTF_8.name())));
        });
        server.start();
    }

    public static LocalHttp start() throws Exception {
        return new LocalHttp();
    }

    public void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    /** Replaces the app's one Volley queue by a queue whose every URL goes to this server. */
    public void install(Context context) throws Exception {
        manager = NetworkVolleyManager.getInstance(context);
        final int port = server.getAddress().getPort();
        HurlStack stack = new HurlStack(originalUrl -> {
            try {
                URL url = new URL(originalUrl);
                return "http://127.0.0.1:" + port + url.getFile();
            } catch (Exception e) {
                return originalUrl;
            }
        });
        // NoCache sends every request to the server. start() launches the Volley dispatcher
        // threads.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        queue.start();
        appQueue = (RequestQueue) queueField().get(manager);
        queueField().set(manager, queue);
    }

    private static Field queueField() throws Exception {
        // Depends on NetworkVolleyManager keeping its queue in a field named requestQueue.
        Field field = NetworkVolleyManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return field;
    }

    public List<Req> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Waits until n requests were answered; Volley then delivers on the main looper, so idle it. */
    public boolean await(int n, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms until n requests arrive or the timeout passes, then always waits 100
        // ms more. It does not idle the looper, so callers still must.
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        return requests.size() >= n;
    }

    /** Stops the server and gives the app its own queue back. */
    public void stop() {
        // The queue is restored only if install ran. The server stops either way, and stop(0) does
        // not wait for open exchanges.
        if (queue != null) {
            queue.stop();
            try {
                queueField().set(manager, appQueue);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server.stop(0);
    }
}
