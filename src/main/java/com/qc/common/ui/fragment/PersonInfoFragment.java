/*
 * Shows the profile screen for the logged-in user. It lists avatar, username, nickname, email and
 * identity, then a password entry, two switches stored in SettingEnum, the splash-ad mode and an
 * ad switch that only VIP users may turn off. The user JSON comes from ApiData when the fragment
 * is created and is re-read on resume and after a successful update. Each time, setDetailValue
 * redraws the avatar, nickname and VIP text. Nickname edits and avatar uploads go to the
 * presenter, and update results arrive in updateUserComplete.
 */
package com.qc.common.ui.fragment;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;

import com.alibaba.fastjson.JSONObject;
import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.PersonInfoPresenter;
import com.qc.common.ui.view.PersonInfoView;
import com.qc.common.util.ImageUtil;
import com.qc.common.util.PopupUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import the.one.base.ui.fragment.BaseGroupListFragment;
import the.one.base.util.QMUIDialogUtil;
import the.one.base.util.ToastUtil;

import top.dalnetra.common.util.MapUtil;

public class PersonInfoFragment extends BaseGroupListFragment implements PersonInfoView {

    private ImageView imageView;
    private PersonInfoPresenter presenter = new PersonInfoPresenter();
    /**
     * Rows read fields from this object without a null check, so the screen needs ApiData to hold
     * a "user" entry.
     */
    private JSONObject user = (JSONObject) ApiData.getValue("user");
    private ActivityResultLauncher<String> imageLauncher;

    @Override
    protected void initView(View view) {
        super.initView(view);
        QMUIQQFaceView tvTitle = mTopLayout.setTitle("个人信息");
        tvTitle.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        // 监听皮肤切换
        SkinManager.addSkinChangeListener(mRootView, isDiy -> onCommonChange(isDiy, mRootView, mTopLayout));
        // v11 must already exist here, because the avatar ImageView is looked up inside its
        // item_head layout; setDetailValue also needs v13 and v15.
        imageView = v11.findViewById(R.id.imageView);
        setDetailValue();
    }

    /**
     * v15 starts with ApiService.getRoleName but is overwritten here with ApiService.getVipText.
     */
    protected void setDetailValue() {
        ImageUtil.updateIcon(imageView, user);
        v13.setDetailText(user.getString("nickname"));
        v15.setDetailText(ApiService.getVipText(user));
    }

    @Override
    public void onResume() {
        super.onResume();
        user = (JSONObject) ApiData.getValue("user");
        setDetailValue();
    }

    @Override
    protected void addGroupListView() {
        v11 = CreateCustomView("头像", getView(R.layout.item_head));
        v12 = CreateDetailItemView("用户名", user.getString("username"), false);
        v13 = CreateDetailItemView("昵称", user.getString("nickname"), true);
        v14 = CreateDetailItemView("邮箱", user.getString("email"), false);
        v15 = CreateDetailItemView("身份", ApiService.getRoleName(user), false);
        addToGroup("个人信息", v11, v12, v13, v14, v15, v16, v17, v18, v19);
        v21 = CreateDetailItemView("修改密码", "", true);
        // These preference switches tint themselves and store the new state directly, with no
        // permission check.
        v22 = CreateSwitchItemView("是否接收开发版更新", (Boolean) SettingEnum.IS_APP_DEV.value(), (buttonView, isChecked) -> {
            if (isChecked) {
                buttonView.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
            } else {
                buttonView.setButtonTintList(null);
            }
            SettingEnum.IS_APP_DEV.setValue(isChecked);
        });
        v23 = CreateSwitchItemView("是否开启数据备份自动提示", (Boolean) SettingEnum.IS_AUTO_TIP_BACKUP.value(), (buttonView, isChecked) -> {
            if (isChecked) {
                buttonView.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
            } else {
                buttonView.setButtonTintList(null);
            }
            SettingEnum.IS_AUTO_TIP_BACKUP.setValue(isChecked);
        });
        v24 = CreateDetailItemView("开屏广告方式", SettingEnum.AD_SPLASH.valueDesc(), true);
        addToGroup("用户特权", v21, v22, v23, v24, v25, v26, v27, v28, v29);
        v31 = CreateSwitchItemView("是否开启广告", (Boolean) SettingEnum.AD_OPEN.value(), (buttonView, isChecked) -> {
            if (isChecked) {
                buttonView.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
            } else {
                buttonView.setButtonTintList(null);
            }
            // Turning ads off is kept only if checkVip passes; otherwise setChecked(true) re-runs
            // this listener with true, restoring the tint and storing true.
            if (isChecked) {
                SettingEnum.AD_OPEN.setValue(true);
            } else {
                if (ApiService.checkVip(user)) {
                    SettingEnum.AD_OPEN.setValue(false);
                } else {
                    showFailTips("VIP功能，暂无权限！");
                    buttonView.setChecked(true);
                }
            }
        });
        addToGroup("VIP特权", v31, v32, v33, v34, v35, v36, v37, v38, v39);

        // Listeners fire only on change, so each switch's starting tint is set here.
        changeSwitchSkin(v22.getSwitch());
        changeSwitchSkin(v23.getSwitch());
        changeSwitchSkin(v31.getSwitch());
    }

    private void changeSwitchSkin(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setButtonTintList(ColorStateList.valueOf(SkinInfo.primary_color));
        } else {
            checkBox.setButtonTintList(null);
        }
    }

    @Override
    protected void pickImageResult(Uri result) {
        // A null Uri means nothing was chosen, so nothing is saved or uploaded.
        if (result == null) {
            return;
        }
        // The picked image is copied to icon.jpg under the app path, replacing any earlier copy,
        // and only a successful copy is uploaded.
        File file = new File(Data.getAppPath(), "icon.jpg");
        boolean success = ImageUtil.saveImageUri(result, _mActivity.getContentResolver(), file);
        if (!success) {
            ToastUtil.show("选择文件失败！");
            return;
        }
        presenter.uploadIcon(file);
    }

    @Override
    public void onClick(View view) {
        if (view == v11) {
            pickImage();
        } else if (view == v13) {
            String oldNickname = user.getString("nickname");
            QMUIDialogUtil.showEditTextDialog(_mActivity, "修改昵称", oldNickname,
                    "输入昵称...", new QMUIDialogUtil.OnEditTextConfirmClickListener() {
                        @Override
                        public void getEditText(QMUIDialog dialog, CharSequence text, int index) {
                            dialog.dismiss();
                            // Index 0 is treated as cancel. The dialog is dismissed first so it
                            // closes on every path, and Objects.equals also handles a null old
                            // nickname. The loading dialog opened below is closed in
                            // updateUserComplete.
                            if (index == 0) {
                                return;
                            }
                            String newNickname = String.valueOf(text);
                            if (Objects.equals(oldNickname, newNickname)) {
                                showFailTips("昵称未更改！");
                                return;
                            }
                            showLoadingDialog("修改昵称中");
                            Map<String, String> params = new HashMap<>();
                            params.put("nickname", String.valueOf(text));
                            presenter.updateUser(params);
                        }
                    });
        } else if (view == v21) {
            startFragment(new PersonPassFragment());
        } else if (view == v24) {
            // The sheet lists the map's values. The tapped text is mapped back to its key, both
            // key and label are stored, and the row shows the label.
            Object value = SettingEnum.AD_SPLASH.value();
            Map map = SettingEnum.AD_SPLASH.getItemMap();
            PopupUtil.showSimpleBottomSheetList(getContext(),
                        map, value, "选择开屏广告方式",
                    (dialog, itemView, position, text) -> {
                        Object key = MapUtil.getKeyByValue(map, text);
                        SettingEnum.AD_SPLASH.setValue(key, text);
                        v24.setDetailText(text);
                        dialog.dismiss();
                    });
        }
    }

    @Override
    public PersonInfoPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void updateUserComplete(String msg) {
        // The loading dialog is hidden before msg is checked, so it closes on failure too. A null
        // msg means success, after which the user is re-read and the rows are redrawn.
        hideLoadingDialog();
        if (msg != null) {
            showFailTips(msg);
            return;
        }
        user = (JSONObject) ApiData.getValue("user");
        setDetailValue();
    }
}
