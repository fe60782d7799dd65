/*
 * Drives the login, register, password and nickname forms with input that each check rejects, then
 * compares the latest toast with the expected tip after every submit click. requests() totals the
 * request counts for the four user paths before and after the checks, and an equal total shows
 * that no rejected form reached the server. The login fragment is switched to register mode before
 * the register checks. ApiData's user is set for the info screen and cleared at the end.
 */
package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.*;
import static org.junit.Assert.*;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.en.ApiData;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.common.ui.fragment.PersonInfoFragment;
import com.qc.common.ui.fragment.PersonPassFragment;
import com.qc.mycomic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each form check shows its tip and sends nothing to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private static final String[] PATHS = {"/user/login", "/user/register", "/user/updatePassword", "/user/updateUser"};

    /**
     * Resetting first means a tip left from an earlier click cannot satisfy the assertion; a click
     * that shows no toast leaves the latest text null, and the comparison fails.
     */
    private static void assertTip(View root, String button, String tip) {
        ShadowToast.reset();
        click(root, button);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    private static int requests() {
        int count = 0;
        for (String path : PATHS) {
            count += (Integer) call("requestCount", path);
        }
        return count;
    }

    @Test
    public void checksShowTipsAndSendNothing() {
        // Taken before any screen opens, so only requests made during this test can change the
        // total compared at the end.
        int requests = requests();
        View login = open(new LoginFragment()).getView();
        assertTip(login, "登录", "用户名为空！");
        // Four characters is one short of the 5-40 range named in the tip; the five typed next
        // pass that check.
        type(login, R.id.llUsername, "abcd");
        assertTip(login, "登录", "用户名长度为5-40个字符！");
        type(login, R.id.llUsername, "abcde");
        click(login, "转到注册");
        // The register button only appears once the switch finishes, so the register fields are
        // filled after this wait.
        waitFor(() -> mainButton(login, "注册"));
        type(login, R.id.llPassword, "12345");
        type(login, R.id.llPassword2, "54321");
        assertTip(login, "注册", "两次密码不同！");
        type(login, R.id.llPassword2, "12345");
        type(login, R.id.llEmail, "mail.test");
        assertTip(login, "注册", "邮箱格式有误！");

        View pass = open(new PersonPassFragment()).getView();
        type(pass, R.id.llOldPassword, "12345");
        type(pass, R.id.llNewPassword, "1234");
        assertTip(pass, "修改密码", "密码长度为5-40个字符！");
        type(pass, R.id.llNewPassword, "123456");
        type(pass, R.id.llNewPassword2, "1234567");
        assertTip(pass, "修改密码", "两次密码不同！");

        JSONObject user = new JSONObject();
        user.put("nickname", "老昵称");
        ApiData.setValue("user", user);
        View info = open(new PersonInfoFragment()).getView();
        click(info, "昵称");
        // The reset sits after the row click and before confirming, so only the toast from
        // submitting the unchanged nickname is read.
        ShadowToast.reset();
        confirmDialog("老昵称");
        assertEquals("昵称未更改！", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, requests());
        ApiData.setValue("user", null);
    }
}
