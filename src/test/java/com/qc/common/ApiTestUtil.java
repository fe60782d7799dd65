package com.qc.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qc.common.en.SettingEnum;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.mycomic.R;
import com.qc.stub.ApiServer;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the API server stand-in once per JVM on the port of api.url (reserved by the pom), else a
 * free one. Robolectric sandboxes load classes apart: the server is kept in the system properties
 * and called by reflection.
 */
public final class ApiTestUtil {

    public static Object server() {
        synchronized (System.getProperties()) {
            Object server = System.getProperties().get("qc.test.apiServer");
            if (server == null) {
                String url = System.getProperty("api.url");
                ApiServer apiServer = ApiServer.start(url == null ? 0 : URI.create(url).getPort());
                System.setProperty("api.url", apiServer.getUrl());
                System.getProperties().put("qc.test.apiServer", server = apiServer);
            }
            return server;
        }
    }

    /** A test-only call of the server, e.g. call("giveCoins", "user1", 5L). */
    public static Object call(String name, Object... args) {
        for (Method method : server().getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(server(), args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Runs the main looper and its clock until the condition holds (a minute at most, for slow machines). */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** Starts the app's activity and waits until its first screen (home) shows. */
    public static LauncherActivity start() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return activity;
    }

    /** Switches to the skin as the person screen does. */
    public static void skin(int index) {
        SettingEnum.SKIN_INDEX.setValue(index);
        SkinManager.changeSkin();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the fragment in the app's activity once it has started (home shown), as startFragment does. */
    public static <T extends Fragment> T open(T fragment) {
        server();
        // the screens of earlier tests are gone: none of them takes a skin change
        SkinManager.LISTENER_MAP.clear();
        LauncherActivity activity = start();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A new user, registered with the mailed code and logged in on the login screen; returns the password. */
    public static String login(String name) {
        String email = name + "@mail.test", password = "pass-" + name;
        View root = open(new LoginFragment()).getView();
        click(root, "转到注册");
        waitFor(() -> mainButton(root, "注册"));
        type(root, R.id.llUsername, name);
        type(root, R.id.llPassword, password);
        type(root, R.id.llPassword2, password);
        type(root, R.id.llEmail, email);
        click(root, "发送验证码");
        waitFor(() -> call("lastMail", email) != null);
        type(root, R.id.llCode, (String) call("lastMail", email));
        click(root, "注册");
        waitFor(() -> mainButton(root, "登录"));
        logIn(name, password);
        return password;
    }

    public static void logIn(String user, String password) {
        View root = open(new LoginFragment()).getView();
        type(root, R.id.llUsername, user);
        type(root, R.id.llPassword, password);
        ShadowToast.reset();
        click(root, "登录");
        toast("登录成功！");
    }

    /** Waits until the latest toast reads the text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the form's main button reads text, e.g. "注册" once the register form shows. */
    public static boolean mainButton(View root, String text) {
        return text.contentEquals(((TextView) root.findViewById(R.id.btMain)).getText());
    }

    public static View find(View view, Predicate<View> predicate) {
        if (view == null || predicate.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), predicate);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View text(View root, String part) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(part));
    }

    /** Clicks the view showing this text, or its first clickable parent: a button, a row, a dialog's menu item. */
    public static void click(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !(view instanceof QMUIDialogMenuItemView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int rowId, String text) {
        ((EditText) root.findViewById(rowId).findViewById(R.id.editText)).setText(text);
    }

    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    /** Types into the latest dialog's EditText and presses its "确定". */
    public static void confirmDialog(String text) {
        ((EditText) find(dialog(), v -> v instanceof EditText)).setText(text);
        click(dialog(), "确定");
    }
}
