package com.qc.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qc.common.en.SettingEnum;
import com.qc.common.skin.SkinManager;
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
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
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

    @Test
    public void cacheScreenShowsRowsAndSwitchesTheCache() {
        PersonCacheFragment fragment = Screens.open(new PersonCacheFragment());
        View root = fragment.getView();
        assertNotNull(row(root, "清除封面缓存"));
        assertNotNull(row(root, "清除章节地址缓存"));
        QMUICommonListItemView cache = row(root, "章节地址缓存");
        assertEquals("开启", cache.getDetailText().toString());
        cache.performClick();
        assertEquals("关闭", cache.getDetailText().toString());
        assertEquals(false, SettingEnum.IS_CACHE.value());

        root.findViewById(R.id.topbar_right_button1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
