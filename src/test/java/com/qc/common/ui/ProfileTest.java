package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.confirmDialog;
import static com.qc.common.ApiTestUtil.login;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.type;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.common.ui.fragment.PersonInfoFragment;
import com.qc.common.ui.fragment.PersonPassFragment;
import com.qc.common.util.ImageUtil;
import com.qc.mycomic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final String name = "p" + System.nanoTime();

    private static JSONObject user() {
        return ApiData.getValue("user");
    }

    @Test
    public void changePassword() {
        String password = login(name);
        View root = open(new PersonPassFragment()).getView();
        type(root, R.id.llOldPassword, password);
        type(root, R.id.llNewPassword, "changed-1");
        type(root, R.id.llNewPassword2, "changed-1");
        click(root, "修改密码");
        waitFor(() -> "changed-1".equals(SettingEnum.API_PASSWORD.value()));
        // The server takes the new password: the saved login brings the user back.
        ApiData.setValue("user", null);
        Api.init(() -> {
        });
        waitFor(() -> user() != null);
    }

    @Test
    public void changeNicknameAndAvatar() throws Exception {
        String password = login(name);
        PersonInfoFragment fragment = open(new PersonInfoFragment());
        View root = fragment.getView();
        click(root, "昵称");
        confirmDialog("新昵称");
        waitFor(() -> "新昵称".equals(user().getString("nickname")));

        File picked = new File(fragment.requireContext().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(root, "头像");
        Activity activity = fragment.requireActivity();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !user().getString("icon").isEmpty());
        File icon = new File(ImageUtil.getIconPathName());
        byte[] bytes = Files.readAllBytes(icon.toPath());

        // A login on a phone without the icon fetches it from the server.
        icon.delete();
        View login = open(new LoginFragment()).getView();
        type(login, R.id.llUsername, name);
        type(login, R.id.llPassword, password);
        ShadowToast.reset();
        click(login, "登录");
        waitFor(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(bytes, Files.readAllBytes(icon.toPath()));
        assertEquals("新昵称", user().getString("nickname"));
    }
}
