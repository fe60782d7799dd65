/*
 * Plays the person screen for PersonPresenter: each view callback stores its result in a field
 * that the test polls with waitFor. An automatic backup is uploaded while IS_APP_DEV is true, the
 * setting is then set to false, and the download must restore the file byte for byte and bring the
 * setting and the password back.
 */
package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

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
import java.nio.file.Files;

/**
 * The person screen's presenter jobs; the test is the screen (PersonView).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest implements PersonView {

    private final String name = "b" + System.nanoTime();
    private final PersonPresenter presenter = new PersonPresenter();
    /**
     * Starts as something other than "ok", so the wait after the upload cannot pass early.
     */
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

    /** The manual type goes through the person screen (PersonTest); here the auto type. */
    @Test
    public void restoreSettingsThenDatabase() throws Exception {
        String password = login(name);
        presenter.attachView(this);
        File db = File.createTempFile("backup", ".db");
        db.deleteOnExit();
        // The content begins with the 16-byte SQLite header, so the file looks like a database
        // file.
        Files.write(db.toPath(), "SQLite format 3\0auto".getBytes());
        // Set before the upload so the uploaded settings carry true; setting it to false
        // afterwards means only the restore can bring true back.
        SettingEnum.IS_APP_DEV.setValue(true);
        Api.uploadDb(db.getAbsolutePath(), "DB_TYPE_AUTO", new ApiCallback() {
            public void onFailure(String errorMsg) {
            }

            public void onResponse(JsonData jsonData) {
                message = "ok";
            }
        });
        waitFor(() -> "ok".equals(message));
        SettingEnum.IS_APP_DEV.setValue(false);

        presenter.downloadFile("DB_TYPE_AUTO");
        waitFor(() -> file != null);
        // The downloaded automatic backup is expected under a fixed name in the app path.
        assertEquals(new File(Data.getAppPath(), "backup_comic_auto.db"), file);
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(true, SettingEnum.IS_APP_DEV.value());
        assertEquals(password, SettingEnum.API_PASSWORD.value());
    }
}
