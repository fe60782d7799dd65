/*
 * Builds the crash screen in code, without a layout file: a scroll view holding a send button, a
 * restart button and the selectable trace text. Both buttons work from the launching intent's
 * extras.
 */
package com.qc.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qc.common.api.Api;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;

import the.one.base.util.crash.CrashConfig;

/**
 * Opened by the crash handler (CrashConfig) with the trace of the crash, which it shows; it sends
 * the trace to the server on request and restarts the app.
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // 16 dp in pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(getIntent().getStringExtra(CrashConfig.EXTRA_STACK_TRACE));
        Button btSend = new Button(this);
        btSend.setText("发送错误报告");
        // The report sends whatever the text view holds, so a missing trace extra sends empty
        // text.
        btSend.setOnClickListener(v -> Api.sendErrorEmail(textView.getText().toString(), new ApiCallback() {
            @Override
            public void onFailure(String errorMsg) {
                // The callback may arrive off the main thread; runOnUiThread posts the toast
                // there.
                runOnUiThread(() -> Toast.makeText(CrashActivity.this, errorMsg, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(JsonData jsonData) {
                runOnUiThread(() -> Toast.makeText(CrashActivity.this, "发送成功！", Toast.LENGTH_SHORT).show());
            }
        }));
        Button btRestart = new Button(this);
        btRestart.setText("重新启动");
        btRestart.setOnClickListener(v -> {
            // The extra must hold an Activity class; finish() then closes this screen so back does
            // not return to the crash.
            startActivity(new Intent(this, (Class<?>) getIntent().getSerializableExtra(CrashConfig.EXTRA_RESTART_ACTIVITY)));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(btSend);
        layout.addView(btRestart);
        layout.addView(textView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
