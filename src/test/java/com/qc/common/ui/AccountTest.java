package com.qc.common.ui;

import static com.qc.common.ApiTestUtil.call;
import static com.qc.common.ApiTestUtil.click;
import static com.qc.common.ApiTestUtil.confirmDialog;
import static com.qc.common.ApiTestUtil.login;
import static com.qc.common.ApiTestUtil.open;
import static com.qc.common.ApiTestUtil.type;
import static com.qc.common.ApiTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.Api;
import com.qc.common.api.en.ApiConst;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.mycomic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final String name = "u" + System.nanoTime();

    @Test
    public void registerLoginAndKeepLogin() {
        login(name);
        assertEquals(name, SettingEnum.API_USERNAME.value());
        JSONObject user = ApiData.getValue("user");
        JSONObject ad = ApiData.getValue("ad");
        assertEquals(ApiConst.ROLE_USER, user.getInteger("role"));
        assertEquals(0, ad.getIntValue("money"));
        // The next start gets the saved login back with the server's info.
        ApiData.setValue("user", null);
        Data.connectServer = false;
        Api.init(() -> {
        });
        waitFor(() -> ApiData.getValue("user") != null);
        assertTrue(Data.connectServer);
        assertEquals(name, ApiData.<JSONObject>getValue("user").getString("username"));
    }

    @Test
    public void resetForgottenPassword() {
        login(name);
        String email = name + "@mail.test";
        View root = open(new LoginFragment()).getView();
        click(root, "忘记密码");
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        confirmDialog(email);
        waitFor(() -> ShadowDialog.getLatestDialog() != emailDialog);
        confirmDialog((String) call("lastMail", email));
        waitFor(() -> !call("lastMail", email).toString().matches("\\d{6}"));
        String password = (String) call("lastMail", email);
        type(root, R.id.llUsername, email);
        type(root, R.id.llPassword, password);
        click(root, "登录");
        waitFor(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(password, SettingEnum.API_PASSWORD.value());
    }
}
