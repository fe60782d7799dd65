/*
 * Runs one screen that switches between a login form and a registration form, keeping every typed
 * field in a shared key-to-text map that the presenter reads on submit. initView finds the row
 * layouts, labels them, wires the buttons and then calls init, which shows or hides the
 * registration-only rows according to isLogin. The main button validates the map through
 * checkValue before asking the presenter to log in or register. The code button opens a
 * reset-email dialog in login mode or requests a verification code in register mode. Results come
 * back through loginComplete and registerComplete, which close the loading dialog and either show
 * the error or move on after a short delay.
 */
package com.qc.common.ui.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.LoginPresenter;
import com.qc.common.ui.view.LoginView;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.HashMap;
import java.util.Map;

import the.one.base.ui.fragment.BaseFragment;
import the.one.base.ui.presenter.BasePresenter;
import the.one.base.util.QMUIDialogUtil;

/**
 * 登录fragment
 */

public class LoginFragment extends BaseFragment implements LoginView {

    protected QMUIRoundButton btChange;

    protected QMUIRoundButton btMain;

    protected QMUIRoundButton btCode;

    protected LinearLayout llUsername;

    protected LinearLayout llPassword;

    protected LinearLayout llPassword2;

    protected LinearLayout llNickname;

    protected LinearLayout llEmail;

    protected LinearLayout llCode;

    protected LoginPresenter presenter = new LoginPresenter();

    /**
     * Filled only by the text watchers from setLayoutValue, one entry per field key. A key stays
     * absent until its field is edited, which checkValue reports as empty; rows hidden by init
     * keep their last value here.
     */
    protected Map<String, String> valueMap = new HashMap<>();

    /**
     * True for login mode. It is flipped by btChange, set back to true after a successful
     * registration, and read by init, checkValue and both button handlers.
     */
    protected boolean isLogin = true;

    @Override
    protected int getContentViewId() {

        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View rootView) {

        // 设置标题栏
        QMUIQQFaceView mQMUIView = mTopLayout.setTitle("登录/注册");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        mQMUIView.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();

        // 初始化
        addView();
        // addView must run first, because setValue, setListener and init all use the views it
        // assigns.
        setValue();
        setListener();
        init();

        // 皮肤 listener
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy,mRootView,mTopLayout);
            }
        });
    }

    protected void addView() {

        llUsername = mRootView.findViewById(R.id.llUsername);
        llPassword = mRootView.findViewById(R.id.llPassword);
        llPassword2 = mRootView.findViewById(R.id.llPassword2);
        llNickname = mRootView.findViewById(R.id.llNickname);
        llEmail = mRootView.findViewById(R.id.llEmail);
        llCode = mRootView.findViewById(R.id.llCode);
        btCode = mRootView.findViewById(R.id.btCode);
        btChange = mRootView.findViewById(R.id.btChange);
        btMain = mRootView.findViewById(R.id.btMain);
    }

    protected void setValue() {

        setLayoutValue(llUsername, "username", "用户名/邮箱", "长度为5-40字符");
        setLayoutValue(llPassword, "password", "密码", "长度为5-40字符");
        setLayoutValue(llPassword2, "password2", "确认密码", "长度为5-40字符");
        setLayoutValue(llNickname, "nickname", "昵称", "长度为0-40字符【可为空】");
        setLayoutValue(llEmail, "email", "邮箱", "请输入正确的邮箱地址");
        setLayoutValue(llCode, "code", "验证码", "点击发送验证码后在邮箱中获取...");
    }

    /**
     * The layout must contain children with ids textView and editText. Both "password" and
     * "password2" contain "password", so both fields are masked.
     */
    protected void setLayoutValue(LinearLayout layout, String key, String title, String tip) {

        TextView textView = layout.findViewById(R.id.textView);
        EditText editText = layout.findViewById(R.id.editText);
        textView.setText(title);
        editText.setHint(tip);

        if (key.contains("password")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Stored on every edit, so the map mirrors the current text. Clearing a field
                // stores an empty string rather than removing the key, so the length checks reject
                // it.
                valueMap.put(key, s.toString());
            }
        });
    }

    protected void setListener() {

        btChange.setOnClickListener(v -> {

            isLogin = !isLogin;
            showLoadingDialog("Loading");
            // The mode flag is already flipped; the form is only relabelled by init after the 500
            // ms loading pause.
            new Handler().postDelayed(() -> {
                hideLoadingDialog();
                init();
            }, 500);
        });

        btCode.setOnClickListener(v -> {

            if (isLogin) {

                QMUIDialogUtil.showEditTextDialog(getContext(),
                        "重置密码",
                        "",
                        "请输入注册邮箱",
                        new QMUIDialogUtil.OnEditTextConfirmClickListener() {
                            @Override
                            public void getEditText(QMUIDialog dialog, CharSequence text, int position) {

                                // Position 0 is handled as cancel. Any other button index checks
                                // the email only for an '@' before sending the trimmed address.
                                if (position != 0) {

                                    String email = (String) text;
                                    if (email != null && email.contains("@")) {

                                        showLoadingDialog("发送邮件中");
                                        presenter.sendResetEmail(_mActivity, email.trim());
                                        dialog.dismiss();
                                    } else {
                                        showFailTips("邮箱格式有误！");
                                    }
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {

                showLoadingDialog("发送验证码中");
                // The code request receives the whole map as it is at that moment; checkValue is
                // not run first.
                presenter.sendEmail(valueMap);
            }
        });

        btMain.setOnClickListener(v -> {

            if (!checkValue()) return;

            if (isLogin) {
                showLoadingDialog("登录中");
                presenter.login(valueMap);
            } else {
                showLoadingDialog("注册中");
                presenter.register(valueMap);
            }
        });
    }

    /**
     * Only switches visibility and labels; it never clears valueMap. The username label differs
     * because login also accepts an email there.
     */
    protected void init() {

        if (isLogin) {

            goneView(llPassword2, llNickname, llEmail, llCode);
            ((TextView) llUsername.findViewById(R.id.textView)).setText("用户名/邮箱");

            btCode.setText("忘记密码");
            btChange.setText("转到注册");
            btMain.setText("登录");
        } else {

            showView(llPassword2, llNickname, llEmail, llCode);
            ((TextView) llUsername.findViewById(R.id.textView)).setText("用户名");

            btCode.setText("发送验证码");
            btChange.setText("转到登录");
            btMain.setText("注册");
        }
    }

    // 检测值是否合法，包括检测格式
    protected boolean checkValue() {

        // Each check throws a RuntimeException carrying its message, so only the first failing
        // rule is shown. Example: username "abc" passes the null check, fails the length rule (3 <
        // 5), and that message is shown with false returned.
        try {
            String username = valueMap.get("username");
            String password = valueMap.get("password");
            checkValue(username != null, "用户名为空！");
            checkValue(username.length() >= 5 && username.length() <= 40, "用户名长度为5-40个字符！");
            checkValue(password != null, "密码为空！");
            // Lengths count Java chars, and both bounds are inclusive, so 5 and 40 are accepted.
            checkValue(password.length() >= 5 && password.length() <= 40, "密码长度为5-40个字符！");

            if (!isLogin) {

                String password2 = valueMap.get("password2");
                String nickname = valueMap.get("nickname");
                String email = valueMap.get("email");
                String code = valueMap.get("code");

                checkValue(password2 != null, "确认密码为空！");
                checkValue(password.equals(password2), "两次密码不同！");
                // Nickname may be absent; only its upper bound of 40 is enforced.
                checkValue(nickname == null || nickname.length() <= 40, "昵称长度长度为0-40个字符！");
                checkValue(email != null, "邮箱为空！");
                checkValue(email.contains("@"), "邮箱格式有误！");
                // The code only has to be present; an empty string still passes.
                checkValue(code != null, "验证码为空！");
            }
        } catch (Exception e) {
            showFailTips(e.getMessage());
            return false;
        }

        return true;
    }

    protected void checkValue(boolean isTrue, String text) {

        if (!isTrue) throw new RuntimeException(text);
    }

    protected Map<String, String> getValueMap() {

        return new HashMap<>();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void loginComplete(String Err) {

        // Called with null on success or an error text on failure; the loading dialog is closed in
        // both cases.
        hideLoadingDialog();
        if (Err != null) {
            showFailTips(Err);
            return;
        }

        new Handler().postDelayed(() -> {
            // isDestroy stops the delayed callback from navigating back after the view has already
            // been torn down.
            if(!isDestroy) onBackPressed();
        }, 500);
    }

    @Override
    public void registerComplete(String Err) {

        hideLoadingDialog();
        if (Err != null) {
            showFailTips(Err);
            return;
        }

        new Handler().postDelayed(() -> {
            // Returns to login mode with the typed username and password still in valueMap and the
            // fields, ready for login.
            isLogin = true;
            init();
        }, 500);
    }

    /**
     * Set only in onDestroyView and never reset; read by the delayed callback in loginComplete.
     */
    private boolean isDestroy = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        isDestroy = true;
    }
}
