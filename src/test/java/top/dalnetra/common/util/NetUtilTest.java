package top.dalnetra.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.source.novel.BaYi;

public class NetUtilTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void anErrorStatusEndsTheChainAsAFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        CompletableFuture<String> failure = new CompletableFuture<>();
        NetUtil.startLoad(NetUtil.getRequest(server.url("/b/1/").toString()), new CommonCallback(new BaYi(), "detail") {
            @Override
            public void onFailure(String errorMsg) {
                failure.complete(errorMsg);
            }

            @Override
            public void onResponse(String html, Map<String, Object> map) {
                failure.complete(null);
            }
        });
        assertEquals("HTTP 404", failure.get(60, TimeUnit.SECONDS));
    }
}
