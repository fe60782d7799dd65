package com.qc.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinManager;
import com.qc.common.util.FileUtil;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.common.ui.fragment.PersonCacheFragment;
import com.qc.common.ui.fragment.PersonPassFragment;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        SkinManager.LISTENER_MAP.clear();
    }

    /**
     * The group list row with this title.
     */
    public static QMUICommonListItemView row(View view, String title) {
        if (view instanceof QMUICommonListItemView && title.equals(((QMUICommonListItemView) view).getText().toString())) {
            return (QMUICommonListItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QMUICommonListItemView row = row(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static String label(View root, int id) {
        return ((TextView) root.findViewById(id).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void loginScreenSwitchesBetweenLoginAndRegister() {
        View root = Screens.open(new LoginFragment()).getView();
        TextView btMain = root.findViewById(R.id.btMain);
        assertEquals("登录", btMain.getText().toString());
        assertEquals("用户名/邮箱", label(root, R.id.llUsername));
        assertEquals(View.GONE, root.findViewById(R.id.llEmail).getVisibility());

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

        btMain.performClick();
        assertEquals("用户名为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passScreenMasksAndChecksItsFields() {
        View root = Screens.open(new PersonPassFragment()).getView();
        assertEquals("修改密码", ((TextView) root.findViewById(R.id.btMain)).getText().toString());
        int[] ids = {R.id.llOldPassword, R.id.llNewPassword, R.id.llNewPassword2};
        String[] labels = {"旧密码", "新密码", "确认密码"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], label(root, ids[i]));
            EditText editText = root.findViewById(ids[i]).findViewById(R.id.editText);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, editText.getInputType());
        }
        root.findViewById(R.id.btChange).performClick();
        for (int id : ids) {
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) root.findViewById(id).findViewById(R.id.editText)).getInputType());
        }
        ((EditText) root.findViewById(R.id.llOldPassword).findViewById(R.id.editText)).setText("12345");
        ((EditText) root.findViewById(R.id.llNewPassword).findViewById(R.id.editText)).setText("abcde");
        ((EditText) root.findViewById(R.id.llNewPassword2).findViewById(R.id.editText)).setText("abcdf");
        root.findViewById(R.id.btMain).performClick();
        assertEquals("两次密码不同！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The text view under view whose text starts with text (QMUI adds a mark to dialog titles).
     */
    public static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cacheScreenClearsTheCoverCacheAfterConfirming() {
        View root = Screens.open(new PersonCacheFragment()).getView();
        root.findViewById(R.id.topbar_right_button1).performClick();
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提示"));

        File img = new File(Data.getImgPath()[0], "a.jpg");
        FileUtil.writeFile("x", img.getParent(), img.getName());
        QMUICommonListItemView cover = row(root, "清除封面缓存");
        cover.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        text(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(img.exists());
        assertFalse(dialog.isShowing());
        assertEquals("删除图片缓存成功！", ShadowToast.getTextOfLatestToast());

        // with nothing left, the same row only reports it
        cover.performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("未找到图片缓存！", ShadowToast.getTextOfLatestToast());
    }
}
