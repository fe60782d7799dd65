package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

import com.qc.common.api.Api;
import com.qc.common.api.ApiService;
import com.qc.common.api.model.ApiCallback;
import com.qc.common.api.model.JsonData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.presenter.PersonPresenter;
import com.qc.common.ui.view.PersonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The person screen's presenter jobs; the test is the screen (PersonView).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest implements PersonView {

    private final String name = "b" + System.nanoTime();
    private final PersonPresenter presenter = new PersonPresenter();
    private String message = "";
    private File file;

    public void loadComplete(String errorMsg) {
        message = errorMsg == null ? "ok" : errorMsg;
    }

    public void downloadDbComplete(File file) {
        this.file = file;
    }

    public void showFailTips(String msg) {
        message = msg;
    }

    public void showSuccessTips(String msg) {
    }

    public void showLoadingDialog(String msg) {
    }

    public void hideLoadingDialog() {
    }

    private static File db(String text) throws Exception {
        File file = File.createTempFile("backup", ".db");
        file.deleteOnExit();
        return Files.write(file.toPath(), ("SQLite format 3\0" + text).getBytes()).toFile();
    }

    @Test
    public void uploadAndRestore() throws Exception {
        String password = login(name);
        presenter.attachView(this);
        File manual = db("manual");
        SettingEnum.IS_APP_DEV.setValue(true);
        presenter.uploadFile(manual.getAbsolutePath());
        waitFor(() -> "ok".equals(message));
        SettingEnum.IS_APP_DEV.setValue(false);

        // Restore: the settings first (the password stays), then the database file.
        presenter.downloadFile("DB_TYPE_MANUAL");
        waitFor(() -> file != null);
        assertEquals(new File(Data.getSavePathName()[0]), file);
        assertArrayEquals(Files.readAllBytes(manual.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(true, SettingEnum.IS_APP_DEV.value());
        assertEquals(password, SettingEnum.API_PASSWORD.value());

        File auto = db("auto");
        Api.uploadDb(auto.getAbsolutePath(), "DB_TYPE_AUTO", new ApiCallback() {
            public void onFailure(String errorMsg) {
            }

            public void onResponse(JsonData jsonData) {
                presenter.downloadFile("DB_TYPE_AUTO");
            }
        });
        waitFor(() -> file.getName().equals("backup_comic_auto.db"));
        assertArrayEquals(Files.readAllBytes(auto.toPath()), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cdKeyRefused() {
        login(name);
        presenter.attachView(this);
        presenter.activeCdKey("VIP-2024-FOREVER");
        waitFor(() -> "激活码无效！".equals(message));
        assertFalse(ApiService.checkVip());
    }
}
