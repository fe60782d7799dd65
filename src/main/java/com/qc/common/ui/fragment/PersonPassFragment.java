/*
 * Builds a change-password screen with three labelled password fields, a show/hide toggle and a
 * submit button. initView sets things up in order. It first finds the rows and buttons. It then
 * fills each row's label, hint and masked input type, and registers a watcher that copies the
 * row's text into valueMap under a fixed key. Finally it attaches the click listeners. Submitting
 * validates valueMap and, if the checks pass, shows a loading dialog and passes the map to the
 * presenter. uploadPasswordComplete closes the dialog and then either shows the error or leaves
 * the screen.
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
import com.qc.common.ui.presenter.PassPresenter;
import com.qc.common.ui.view.PassView;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.one.base.ui.fragment.BaseFragment;
import the.one.base.ui.presenter.BasePresenter;

public class PersonPassFragment extends BaseFragment implements PassView {

    protected LinearLayout llOldPassword;
    protected LinearLayout llNewPassword;
    protected LinearLayout llNewPassword2;
    protected QMUIRoundButton btChange;
    protected QMUIRoundButton btMain;
    /**
     * Filled by setLayoutValue. The contains check keeps each field in the list once, so the
     * toggle changes each field once.
     */
    protected List<EditText> editTextList = new ArrayList<>();
    protected PassPresenter presenter = new PassPresenter();
    /**
     * Keys are "oldPassword", "newPassword" and "newPassword2". A key is added only after its
     * field's text first changes, so a field never typed in reads as null here.
     */
    protected Map<String, String> valueMap = new HashMap<>();
    /**
     * True means the fields show plain text. False means they are masked.
     */
    protected boolean isShow = false;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pass;
    }

    protected void init() {

    }

    @Override
    protected void initView(View rootView) {
        QMUIQQFaceView topBarTitle = mTopLayout.setTitle("修改密码");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        topBarTitle.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();

        // Order matters: setValue and setListener use the fields that addView assigns, so calling
        // them first would use null views.
        addView();

        setValue();

        setListener();
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }
        });

    }

    protected void addView() {
        llOldPassword = mRootView.findViewById(R.id.llOldPassword);
        llNewPassword = mRootView.findViewById(R.id.llNewPassword);
        llNewPassword2 = mRootView.findViewById(R.id.llNewPassword2);

        btChange = mRootView.findViewById(R.id.btChange);
        btMain = mRootView.findViewById(R.id.btMain);
    }

    protected void setValue() {
        setLayoutValue(llOldPassword, "oldPassword", "旧密码", "长度为5-40字符");
        setLayoutValue(llNewPassword, "newPassword", "新密码", "长度为5-40字符");
        setLayoutValue(llNewPassword2, "newPassword2", "确认密码", "长度为5-40字符");

    }

    protected void setLayoutValue(LinearLayout linearLayout, String key, String text, String hint) {
        TextView textView = linearLayout.findViewById(R.id.textView);
        EditText editText = linearLayout.findViewById(R.id.editText);
        textView.setText(text);
        editText.setHint(hint);
        // Resets the toggle state so it matches the masked input type set on the next line.
        isShow = false;
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (!editTextList.contains(editText))
            editTextList.add(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. A field that is typed in and then cleared is stored as ""
                // rather than being removed.
                valueMap.put(key, s.toString());
            }
        });
    }

    protected void setListener() {
        btChange.setOnClickListener(v -> {
            // Each press flips the flag and applies it to every field, so presses alternate
            // between plain text and masked input.
            isShow = !isShow;
            for (EditText editText : editTextList) {
                if (isShow) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        btMain.setOnClickListener(v -> {
            // checkValue has already shown the failure tip, so the click just stops here.
            if (!checkValue())
                return;
            showLoadingDialog("修改密码中");
            presenter.uploadPassword(valueMap);
        });
    }

    /**
     * Runs the checks in order, and the first one that fails throws. Its message is shown and the
     * method returns false. Each null check comes before its length check, so length() is never
     * called on null. Example: newPassword "abc" fails the length check (3 < 5). "abcde" against
     * "abcdf" passes every length check and then fails the equality check.
     */
    protected boolean checkValue() {
        try {
            String oldPassword = valueMap.get("oldPassword");
            String newPassword = valueMap.get("newPassword");
            String newPassword2 = valueMap.get("newPassword2");

            checkValue(oldPassword != null, "旧密码为空！");
            // A field that was typed in and then emptied holds "" and fails here with the length
            // message, not the empty message.
            checkValue(oldPassword.length() >= 5 && oldPassword.length() <= 40, "密码长度为5-40个字符！");
            checkValue(newPassword != null, "新密码为空！");
            checkValue(newPassword.length() >= 5 && newPassword.length() <= 40, "密码长度为5-40个字符！");
            checkValue(newPassword2 != null, "确认密码为空！");
            checkValue(newPassword2.length() >= 5 && newPassword2.length() <= 40, "密码长度为5-40个字符！");
            checkValue(newPassword.equals(newPassword2), "两次密码不同！");

            return true;
        } catch (Exception e) {
            showFailTips(e.getMessage());
            return false;
        }
    }

    /**
     * Throws to end the other checkValue at the first failed condition.
     */
    protected void checkValue(boolean b, String msg) {
        if (!b)
            throw new RuntimeException(msg);
    }

    /**
     * Returns a new empty map that is separate from valueMap.
     */
    protected Map<String, String> getValueMap() {
        return new HashMap<>();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void uploadPasswordComplete(String error) {
        hideLoadingDialog();
        if (error != null) {
            showFailTips(error);
        } else {
            new Handler().postDelayed(this::onBackPressed, 500);
        }
    }
}
