package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.login;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qc.common.api.Api;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final String name = "b" + System.nanoTime();

    /** What the person screen is told. */
    private static class Screen implements PersonView {
        String message = "";
        File file;

        public void loadComplete(String errorMsg) {
            message = errorMsg == null ? "ok" : errorMsg;
        }

        public void downloadDbComplete(File file) {
            this.file = file;
        }

        public void showSuccessTips(String msg) {
        }

        public void showFailTips(String msg) {
            message = msg;
        }

        public void showLoadingDialog(String msg) {
        }

        public void hideLoadingDialog() {
        }
    }

    private static File db(String text) throws Exception {
        File file = File.createTempFile("backup", ".db");
        file.deleteOnExit();
        Files.write(file.toPath(), ("SQLite format 3\0" + text).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadAndRestore() throws Exception {
        String password = login(name);
        PersonPresenter presenter = new PersonPresenter();
        Screen screen = new Screen();
        presenter.attachView(screen);
        File manual = db("manual");
        SettingEnum.IS_APP_DEV.setValue(true);
        presenter.uploadFile(manual.getAbsolutePath());
        waitFor(() -> "ok".equals(screen.message));
        SettingEnum.IS_APP_DEV.setValue(false);

        // Restore: the settings first (the password stays), then the database file.
        presenter.downloadFile("DB_TYPE_MANUAL");
        waitFor(() -> screen.file != null);
        assertEquals(new File(Data.getSavePathName()[0]), screen.file);
        assertArrayEquals(Files.readAllBytes(manual.toPath()), Files.readAllBytes(screen.file.toPath()));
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
        waitFor(() -> screen.file.getName().equals("backup_comic_auto.db"));
        assertArrayEquals(Files.readAllBytes(auto.toPath()), Files.readAllBytes(screen.file.toPath()));
    }

    @Test
    public void cdKeyRefused() {
        login(name);
        PersonPresenter presenter = new PersonPresenter();
        Screen screen = new Screen();
        presenter.attachView(screen);
        presenter.activeCdKey("VIP-2024-FOREVER");
        waitFor(() -> "激活码无效！".equals(screen.message));
        assertFalse(com.qc.common.api.ApiService.checkVip());
    }
}
