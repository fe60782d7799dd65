/*
 * Checks the views and local behaviour of the login, password and cache screens, each opened
 * through open(). label() and field() read the TextView and EditText nested in a row layout under
 * the shared R.id.textView and R.id.editText ids, and row() finds a QMUI list row by its title.
 * The login switch's tip dialog is closed by idling the main looper. The cache tests act on
 * SettingEnum, Data, DBUtil's request cache and the first image path directly, then check what the
 * screen reports back.
 */
package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.dialog;
import static com.qc.common.ApiTestUtil.find;
import static com.qc.common.ApiTestUtil.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.common.ui.fragment.PersonCacheFragment;
import com.qc.common.ui.fragment.PersonPassFragment;
import com.qc.common.util.DBUtil;
import com.qc.common.util.FileUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The screens open in the app's activity with their views (login, password, cache; downloads: DownloadJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The row id is looked up first because every row reuses R.id.textView for its label; a row
     * without that child makes getText throw a NullPointerException.
     */
    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id).findViewById(R.id.textView)).getText().toString();
    }

    private static EditText field(View root, int id) {
        return root.findViewById(id).findViewById(R.id.editText);
    }

    @Test
    public void loginScreenSwitchesBetweenLoginAndRegister() {
        View root = open(new LoginFragment()).getView();
        TextView btMain = root.findViewById(R.id.btMain);
        assertEquals("登录", btMain.getText().toString());
        assertEquals("用户名/邮箱", label(root, R.id.llUsername));
        assertEquals(View.GONE, root.findViewById(R.id.llEmail).getVisibility());

        // The switch shows a QMUITipDialog first; idling the main looper for 500 ms lets it close,
        // and the button text and extra rows are checked only after that.
        root.findViewById(R.id.btChange).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QMUITipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("注册", btMain.getText().toString());
        for (int id : new int[]{R.id.llPassword2, R.id.llNickname, R.id.llEmail, R.id.llCode}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        assertEquals("验证码", label(root, R.id.llCode));
    }

    @Test
    public void passScreenMasksAndChecksItsFields() {
        View root = open(new PersonPassFragment()).getView();
        int[] ids = {R.id.llOldPassword, R.id.llNewPassword, R.id.llNewPassword2};
        String[] labels = {"旧密码", "新密码", "确认密码"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], label(root, ids[i]));
            // A masked field carries the text class combined with the password variation; after
            // the btChange click each field is expected to carry TYPE_CLASS_TEXT alone, so its
            // text shows in plain form.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(root, ids[i]).getInputType());
        }
        root.findViewById(R.id.btChange).performClick();
        for (int id : ids) {
            assertEquals(InputType.TYPE_CLASS_TEXT, field(root, id).getInputType());
        }
    }

    private static QMUICommonListItemView row(View root, String title) {
        return (QMUICommonListItemView) find(root, v -> v instanceof QMUICommonListItemView
                && title.contentEquals(((QMUICommonListItemView) v).getText()));
    }

    @Test
    public void cacheScreenSwitchesAndClearsTheRequestCache() {
        View root = open(new PersonCacheFragment()).getView();
        QMUICommonListItemView switchRow = row(root, "章节地址缓存");
        assertEquals("开启", switchRow.getDetailText().toString());
        // Each click flips the setting. The stored SettingEnum value, the in-memory Data.isCache
        // flag and the row's detail text are all checked to follow it.
        switchRow.performClick();
        assertEquals(false, SettingEnum.IS_CACHE.value());
        assertEquals(false, Data.isCache);
        assertEquals("关闭", switchRow.getDetailText().toString());
        switchRow.performClick();
        assertEquals(true, Data.isCache);

        // An entry keyed like a request is stored directly, so the clear row has something to
        // remove.
        DBUtil.saveCache("GET http://localhost/rank", "[]");
        assertNotNull(DBUtil.findCache("GET http://localhost/rank"));
        QMUICommonListItemView clearRow = row(root, "清除章节地址缓存");
        clearRow.performClick();
        assertNull(DBUtil.findCache("GET http://localhost/rank"));
        // After clearing, the detail text is expected to equal a freshly computed database size,
        // so the row refreshes its own figure.
        assertEquals(DBUtil.getDbSize(root.getContext()), clearRow.getDetailText().toString());
    }

    @Test
    public void cacheScreenClearsTheCoverCacheAfterConfirming() {
        View root = open(new PersonCacheFragment()).getView();
        // The top bar's right button opens a help dialog whose text starts with the numbered
        // description of the cache.
        root.findViewById(R.id.topbar_right_button1).performClick();
        assertNotNull(find(dialog(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("1、章节地址缓存")));

        // A file written into the first image path gives the cover clear something to delete; the
        // row click and then the dialog's confirm button run it.
        File img = new File(Data.getImgPath()[0], "a.jpg");
        FileUtil.writeFile("x", img.getParent(), img.getName());
        click(root, "清除封面缓存");
        click(dialog(), "确定");
        assertFalse(img.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("删除图片缓存成功！", ShadowToast.getTextOfLatestToast());

        // with nothing left, the same row only reports it
        click(root, "清除封面缓存");
        click(dialog(), "确定");
        assertEquals("未找到图片缓存！", ShadowToast.getTextOfLatestToast());
    }
}
