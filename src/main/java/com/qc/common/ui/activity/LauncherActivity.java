package com.qc.common.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qc.common.skin.SkinManager;
import com.qc.common.skin.ThemeInfo;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.skin.QMUISkinManager;

/**
 * The start of the app and the host of its fragments: they live in the container
 * R.id.fragment_container, in the theme of the current skin.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeInfo themeInfo = SkinManager.getThemeInfo();
        if (themeInfo != null) {
            setTheme(themeInfo.getStyle());
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (themeInfo != null) {
            SkinManager.setStatusBarMode(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QMUISkinManager.defaultInstance(this).unRegister(this);
    }
}
