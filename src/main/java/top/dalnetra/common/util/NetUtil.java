/*
 * Every request built here carries the same mobile browser User-Agent header. postRequest picks a
 * url-encoded form or, when any value names an existing absolute file, a multipart form; the
 * key-value overload packs its pairs into an ordered map and hands off to the map version.
 * startLoad queues the request on the shared client and returns at once.
 */
package top.dalnetra.common.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the requests of the sources and the api, and loads them on one client.
 */
public class NetUtil {

    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

    /**
     * One client for all loads, so its connection pool is shared; a connect over 20 seconds or a
     * read wait over 30 seconds fails the call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Request getRequest(String url) {
        return new Request.Builder().url(url).header("User-Agent", USER_AGENT).get().build();
    }

    /**
     * Sends the map as a form. A value that is the absolute path of an existing file is sent as
     * that file's bytes, the whole form then being multipart. Null values are left out.
     */
    public static Request postRequest(String url, Map<String, String> map) {
        boolean multipart = false;
        // A first pass decides the body type, since a single file value turns the whole form
        // multipart.
        for (String value : map.values()) {
            if (isFile(value)) {
                multipart = true;
                break;
            }
        }
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                if (isFile(value)) {
                    File file = new File(value);
                    // The part is named after the form key, with the file's own name as filename,
                    // and sent as application/octet-stream.
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (value != null) {
                    builder.addFormDataPart(entry.getKey(), value);
                }
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            body = builder.build();
        }
        return new Request.Builder().url(url).header("User-Agent", USER_AGENT).post(body).build();
    }

    /**
     * keyValues are key, value, key, value, ...
     */
    public static Request postRequest(String url, String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        // A trailing key without a value is dropped: ("a","1","b") gives {a=1}; a repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return postRequest(url, map);
    }

    public static void startLoad(Request request, Callback callback) {
        CLIENT.newCall(request).enqueue(callback);
    }

    private static boolean isFile(String value) {
        if (value == null) {
            return false;
        }
        File file = new File(value);
        // A relative path, a directory or a missing path counts as text, so such values are sent
        // as plain strings.
        return file.isAbsolute() && file.isFile();
    }
}
