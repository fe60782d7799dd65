package top.dalnetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.Chain;
import top.dalnetra.common.self.CommonCallback;
import top.dalnetra.common.source.novel.BaYi;

public class NetUtilTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void postSendsAFormOrTheNamedFile() throws Exception {
        File file = File.createTempFile("backup", ".db");
        file.deleteOnExit();
        Files.write(file.toPath(), "DBDATA".getBytes(StandardCharsets.UTF_8));
        Chain.enqueue(server, "{}", "{}");
        Map<String, String> map = new LinkedHashMap<>();
        map.put("username", "u");
        map.put("password", null);
        Chain.load(new BaYi(), NetUtil.postRequest(server.url("/login").toString(), map), "api");
        assertEquals("username=u", server.takeRequest().getBody().readUtf8());
        map.put("file", file.getAbsolutePath());
        Chain.load(new BaYi(), NetUtil.postRequest(server.url("/upload").toString(), map), "api");
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(body.contains("filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("DBDATA"));
    }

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
