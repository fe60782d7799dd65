/*
 * Test helper that runs one request through NetUtil.startLoad and blocks until its CommonCallback
 * reports, so parser tests receive the same html and params the app would. load turns onResponse
 * into a Chain value and onFailure into an AssertionError. index and enqueue set up a
 * MockWebServer to serve a source's pages locally.
 */
package top.dalnetra.common;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import top.dalnetra.common.model.Source;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.util.NetUtil;

/**
 * Loads a request as the app does (NetUtil.startLoad with a CommonCallback) and waits for the end
 * of its chain.
 */
public class Chain {

    /**
     * Body handed to the final onResponse of the chain.
     */
    public final String html;

    /**
     * Map handed over with the body; detail parsers take it as their params argument.
     */
    public final Map<String, Object> params;

    private Chain(String html, Map<String, Object> params) {
        this.html = html;
        this.params = params;
    }

    public static Chain load(Source source, Request request, String tag) throws Exception {
        CompletableFuture<Chain> future = new CompletableFuture<>();
        NetUtil.startLoad(request, new CommonCallback(source, tag) {
            @Override
            public void onFailure(String errorMsg) {
                // Wrapping the message in an AssertionError makes future.get rethrow it, inside an
                // ExecutionException, as a test failure.
                future.completeExceptionally(new AssertionError(errorMsg));
            }

            @Override
            public void onResponse(String html, Map<String, Object> map) {
                future.complete(new Chain(html, map));
            }
        });
        // Waits at most 60 seconds, so a callback that never fires ends in a TimeoutException
        // instead of hanging the test.
        return future.get(60, TimeUnit.SECONDS);
    }

    /**
     * The server's address without the trailing slash, as the sources' getIndex() gives theirs.
     */
    public static String index(MockWebServer server) {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public static void enqueue(MockWebServer server, String... bodies) {
        for (String body : bodies) {
            // The charset is stated so Chinese bodies are decoded as UTF-8; bodies are served in
            // the order given, one per request.
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body));
        }
    }
}
