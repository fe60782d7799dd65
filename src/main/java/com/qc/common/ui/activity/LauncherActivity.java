package com.qc.common.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import com.qc.common.api.Api;
import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.fragment.ShelfFragment;
import com.qc.common.ui.presenter.PersonPresenter;
import com.qc.common.ui.presenter.UpdatePresenter;
import com.qc.common.util.AdUtil;
import com.qc.common.util.DBUtil;
import com.qc.common.util.VersionUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.skin.QMUISkinLayoutInflaterFactory;
import com.qmuiteam.qmui.skin.QMUISkinManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import the.one.base.util.QMUIDialogUtil;

/**
 * The start of the app and the host of its fragments: they live in the container
 * R.id.fragment_container, in the theme of the current skin. It shows the splash while Api.init
 * runs, then checks a VIP skin, shows the home screen (ShelfFragment), runs the update check and
 * offers a backup.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SkinManager.getThemeInfo().getStyle());
        // Views inflated with QMUI's skin attributes (qmui_skin_*) take each skin change.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new QMUISkinLayoutInflaterFactory(this, getLayoutInflater()));
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        SkinManager.setStatusBarMode(this);
        if (savedInstanceState == null) {
            VersionUtil.initVersion(this);
            // The splash shows until the server answers or fails, then the home screen follows.
            TextView splash = new TextView(this);
            splash.setGravity(Gravity.CENTER);
            splash.setText(VersionUtil.appName);
            if (SkinInfo.splash_drawable != null) {
                splash.setBackground(SkinInfo.splash_drawable);
            }
            container.addView(splash);
            Api.init(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                AdUtil.showSplashAd(this);
                container.removeView(splash);
                // A VIP skin kept from an earlier VIP time goes without VIP.
                if (SkinManager.getThemeInfo().isVip() && !ApiService.checkVip()) {
                    SkinManager.checkSkin();
                }
                // A screen opened meanwhile stays.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new ShelfFragment())
                            .commitAllowingStateLoss();
                }
                new UpdatePresenter<>().checkUpdate(this, false);
                // With a saved login back, the backup tip asks once whether to back the data up now.
                if ((Boolean) SettingEnum.IS_AUTO_TIP_BACKUP.value() && ApiData.getValue("user") != null) {
                    QMUIDialogUtil.showSimpleDialog(this, "备份数据", "是否现在备份数据到服务器？", (dialog, index) -> {
                        dialog.dismiss();
                        new PersonPresenter().uploadFile(DBUtil.getDbFile().getAbsolutePath());
                    }).show();
                }
            }));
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
