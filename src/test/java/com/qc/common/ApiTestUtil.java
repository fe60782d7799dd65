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

import com.qc.common.ui.activity.LauncherActivity;
import com.qc.common.ui.fragment.LoginFragment;
import com.qc.mycomic.R;
import com.qc.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the API server stand-in once per JVM on the port of api.url (the pom reserves one), or on
 * a free port that then becomes api.url. Robolectric sandboxes load classes apart, so the server is
 * kept in the system properties and reached by reflection. Also screen helpers for the tests.
 */
public final class ApiTestUtil {

    private static final String KEY = "qc.test.apiServer";

    public static Object server() {
        synchronized (System.getProperties()) {
            Object server = System.getProperties().get(KEY);
            if (server == null) {
                String url = System.getProperty("api.url");
                ApiServer apiServer = ApiServer.start(url == null ? 0 : URI.create(url).getPort());
                System.setProperty("api.url", apiServer.getUrl());
                System.getProperties().put(KEY, server = apiServer);
            }
            return server;
        }
    }

    /** Calls a test-only method of the server, e.g. call("giveCoins", "user1", 5L). */
    public static Object call(String name, Object... args) {
        Object server = server();
        for (Method method : server.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(server, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Runs the main looper (its clock too) until the condition holds, for up to about 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Shows the fragment in the app's activity, as startFragment does. */
    public static <T extends Fragment> T open(T fragment) {
        server();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** A new user, registered and logged in through the login screen; returns the password. */
    public static String login(String name) {
        String email = name + "@mail.test", password = "pass-" + name;
        View root = open(new LoginFragment()).getView();
        click(root, "转到注册");
        waitFor(() -> "注册".contentEquals(((TextView) root.findViewById(R.id.btMain)).getText()));
        type(root, R.id.llUsername, name);
        type(root, R.id.llPassword, password);
        type(root, R.id.llPassword2, password);
        type(root, R.id.llEmail, email);
        click(root, "发送验证码");
        waitFor(() -> call("lastMail", email) != null);
        type(root, R.id.llCode, (String) call("lastMail", email));
        click(root, "注册");
        waitFor(() -> "登录".contentEquals(((TextView) root.findViewById(R.id.btMain)).getText()));
        click(root, "登录");
        waitFor(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
        return password;
    }

    public static View find(View view, Predicate<View> predicate) {
        if (predicate.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), predicate);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text (or its first clickable parent): a button, a row. */
    public static void click(View root, String text) {
        View view = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the EditText of a labelled form row (its layout id). */
    public static void type(View root, int rowId, String text) {
        ((EditText) root.findViewById(rowId).findViewById(R.id.editText)).setText(text);
    }

    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Types into the latest dialog's EditText and presses its "确定". */
    public static void confirmDialog(String text) {
        View dialog = dialog();
        ((EditText) find(dialog, v -> v instanceof EditText)).setText(text);
        click(dialog, "确定");
    }
}
