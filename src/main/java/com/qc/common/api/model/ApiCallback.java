package com.qc.common.api.model;

import com.qc.common.api.en.ApiConst;
import com.qc.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback of the API server's requests. A reply whose code is SUCCESS goes to
 * onResponse(JsonData), any other to onFailure(message). With getSavedFile() non-null a file reply
 * is written there and onResponseFileComplete follows. A failed connection moves to the next base
 * address.
 */
public abstract class ApiCallback implements Callback {

    public static final int SUCCESS = 200;

    @Override
    public void onFailure(Call call, IOException e) {
        ApiConst.updateBaseUrl();
        onFailure("连接服务器失败！");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            File file = getSavedFile();
            String type = response.header("Content-Type", "");
            if (file != null && response.isSuccessful() && !type.contains("json")) {
                FileUtil.createFile(file.getAbsolutePath());
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    FileUtil.copy(in, out);
                }
                onResponseFileComplete(file);
                return;
            }
            JsonData jsonData;
            try {
                jsonData = new JsonData(body.string());
            } catch (RuntimeException e) {
                onFailure("服务器数据有误！");
                return;
            }
            if (jsonData.getCode() == SUCCESS) {
                onResponse(jsonData);
            } else {
                onFailure(jsonData.getMessage());
            }
        }
    }

    protected File getSavedFile() {
        return null;
    }

    public void onResponseFileComplete(File file) {
    }

    public abstract void onFailure(String errorMsg);

    public abstract void onResponse(JsonData jsonData) throws IOException;
}
