package top.dalnetra.common.self;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import top.dalnetra.common.model.Source;
import top.dalnetra.common.util.NetUtil;

/**
 * Loads a source's pages one after another: each page body goes to source.buildRequest with the
 * page's address under "url"; a returned request is loaded next with the same params, null ends
 * the chain with onResponse(body of the last page, params).
 */
public abstract class CommonCallback implements Callback {

    private final Source source;

    private final String tag;

    private final Map<String, Object> params = new LinkedHashMap<>();

    public CommonCallback(Source source, String tag) {
        this.source = source;
        this.tag = tag;
    }

    public Source getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public abstract void onFailure(String errorMsg);

    public abstract void onResponse(String html, Map<String, Object> map);

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        String html;
        Request next;
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                onFailure("HTTP " + response.code());
                return;
            }
            html = body == null ? "" : body.string();
            Map<String, Object> urlMap = new HashMap<>();
            urlMap.put("url", response.request().url().toString());
            next = source.buildRequest(html, tag, urlMap, params);
        } catch (Exception e) {
            onFailure(String.valueOf(e));
            return;
        }
        if (next != null) {
            NetUtil.startLoad(next, this);
        } else {
            onResponse(html, params);
        }
    }
}
