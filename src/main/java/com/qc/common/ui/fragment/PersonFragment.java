/*
 * Builds the person screen as a grouped list of rows. It refreshes their detail texts in setValue
 * on each resume and after each change made here, and sends each click to an action by comparing
 * the clicked view with the row fields. Backup, restore, activation and the update check go
 * through PersonPresenter. Results come back through the PersonView callbacks: loadComplete closes
 * the loading dialog these clicks open, and downloadDbComplete applies a restored database. Skin
 * changes reach this screen through a listener registered on its root view.
 */
package com.qc.common.ui.fragment;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.qc.common.api.ApiService;
import com.qc.common.api.en.ApiData;
import com.qc.common.en.SettingEnum;
import com.qc.common.en.ValueEnum;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.PersonPresenter;
import com.qc.common.ui.view.PersonView;
import com.qc.common.util.DBUtil;
import com.qc.common.util.ImageUtil;
import com.qc.common.util.PopupUtil;
import com.qc.common.util.SourceUtil;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import the.one.base.ui.fragment.BaseGroupListFragment;
import the.one.base.util.QMUIDialogUtil;

import top.dalnetra.common.util.CastUtil;
import top.dalnetra.common.util.MapUtil;

/**
 * The person screen: account, settings, backups, skins, content and the update check.
 */
public class PersonFragment extends BaseGroupListFragment implements PersonView {

    private final PersonPresenter presenter = new PersonPresenter();

    @Override
    protected void initView(View view) {
        super.initView(view);
        QMUIQQFaceView tvTitle = mTopLayout.setTitle("我的");
        mTopLayout.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvTitle.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        // The listener is tied to mRootView. onSkinOpen only replaces the background when the skin
        // supplies a person drawable, so a skin without one leaves the current background in
        // place.
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }

            @Override
            public void onSkinOpen() {
                if (SkinInfo.person_drawable != null) {
                    mRootView.setBackground(SkinInfo.person_drawable);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Rows can change on screens started from here, for example after logging in, so they are
        // refreshed on every return and the first row then reads as the profile entry.
        super.onResume();
        setValue();
    }

    @Override
    protected void addGroupListView() {
        v11 = CreateDetailItemView("登录/注册", "", true);
        v12 = CreateDetailItemView("广告配置", "", true);
        v13 = CreateDetailItemView("缓存设置", "", true);
        v14 = CreateDetailItemView("下载管理", "", true);
        addToGroup("账号", v11, v12, v13, v14);
        v21 = CreateDetailItemView("备份数据", "上传到服务器", true);
        v22 = CreateDetailItemView("还原数据", "从服务器下载", true);
        v23 = CreateDetailItemView("激活码", "", true);
        addToGroup("数据", v21, v22, v23);
        v31 = CreateDetailItemView("切换皮肤", "", true);
        // The switch takes its checked state only when the row is built, so pickImageResult ticks
        // it by hand after turning the setting on.
        v32 = CreateSwitchItemView("自定义背景", (Boolean) SettingEnum.IS_SKIN_DIY_OPEN.value(), (buttonView, isChecked) -> {
            SettingEnum.IS_SKIN_DIY_OPEN.setValue(isChecked);
            SkinManager.changeSkin(_mActivity);
        });
        v33 = CreateDetailItemView("选择背景图片", "", true);
        v34 = CreateDetailItemView("背景显示位置", "", true);
        addToGroup("皮肤", v31, v32, v33, v34);
        v35 = CreateDetailItemView("切换内容", "", true);
        v36 = CreateDetailItemView("检查更新", "", true);
        addToGroup("其他", v35, v36);
    }

    /**
     * Rebuilds row texts from stored state. Each stored location index picks a name from
     * getLocations and the names are joined with spaces, so stored [0, 2] with names [a, b, c]
     * gives "a c"; trim drops the trailing space. Each stored index must lie within that array.
     */
    private void setValue() {
        v11.setText(ApiData.getValue("user") == null ? "登录/注册" : "个人信息");
        v31.setDetailText(SkinManager.getSkinName());
        StringBuilder locations = new StringBuilder();
        for (int location : CastUtil.castIntArr(SettingEnum.SKIN_LOCATION_ARR.value())) {
            locations.append(SkinManager.getLocations()[location]).append(' ');
        }
        v34.setDetailText(locations.toString().trim());
        v35.setDetailText(ValueEnum.CONTENT_NAME.value());
    }

    @Override
    public void onClick(View view) {
        // The order of the branches matters. The first four rows work without a login, and the
        // login check comes before the backup, restore and activation rows, so those three never
        // reach the presenter without user data.
        if (view == v11) {
            startFragment(ApiData.getValue("user") == null ? new LoginFragment() : new PersonInfoFragment());
        } else if (view == v12) {
            startFragment(new PersonAdFragment());
        } else if (view == v13) {
            startFragment(new PersonCacheFragment());
        } else if (view == v14) {
            startFragment(new DownloadListFragment());
        } else if (ApiData.getValue("user") == null && (view == v21 || view == v22 || view == v23)) {
            showFailTips("暂未登录！");
        } else if (view == v21) {
            // The loading dialog opened here stays until loadComplete hides it. The upload sends
            // the path of the local database file.
            showLoadingDialog("正在备份数据");
            presenter.uploadFile(DBUtil.getDbFile().getAbsolutePath());
        } else if (view == v22) {
            // Restoring replaces local data, so it asks for confirmation first. The downloaded
            // file arrives later in downloadDbComplete.
            QMUIDialogUtil.showSimpleDialog(_mActivity, "还原数据", "是否用服务器上的备份替换本地数据？", (dialog, index) -> {
                dialog.dismiss();
                showLoadingDialog("正在下载备份");
                presenter.downloadFile("DB_TYPE_MANUAL");
            }).show();
        } else if (view == v23) {
            // The dialog is dismissed for every action, but activation runs only for action index
            // 1 and only when some text was typed.
            QMUIDialogUtil.showEditTextDialog(_mActivity, "激活码", "", "输入激活码...", (dialog, text, index) -> {
                dialog.dismiss();
                if (index == 1 && text.length() > 0) {
                    showLoadingDialog("正在激活");
                    presenter.activeCdKey(text.toString());
                }
            });
        } else if (view == v31) {
            // The sheet shows skin names and the chosen text is mapped back to its key. A VIP skin
            // picked without VIP rights returns early, so the stored skin index and the skin stay
            // unchanged.
            Map<Integer, String> map = SkinManager.getNameMap();
            PopupUtil.showSimpleBottomSheetList(getContext(), map, SettingEnum.SKIN_INDEX.value(), "切换皮肤",
                    (dialog, itemView, position, text) -> {
                        dialog.dismiss();
                        Integer key = MapUtil.getKeyByValue(map, text);
                        if (SkinManager.isVip(key) && !ApiService.checkVip()) {
                            showFailTips("VIP皮肤，暂无权限！");
                            return;
                        }
                        SettingEnum.SKIN_INDEX.setValue(key);
                        SkinManager.changeSkin(_mActivity);
                        setValue();
                    });
        } else if (view == v33) {
            pickImage();
        } else if (view == v34) {
            showLocationDialog();
        } else if (view == v35) {
            // LinkedHashMap keeps the three content kinds in insertion order in the sheet.
            Map<Integer, String> map = new LinkedHashMap<>();
            map.put(Data.COMIC_CODE, "漫画");
            map.put(Data.NOVEL_CODE, "小说");
            map.put(Data.VIDEO_CODE, "影视");
            PopupUtil.showSimpleBottomSheetList(getContext(), map, Data.getContentCode(), "切换内容",
                    (dialog, itemView, position, text) -> {
                        dialog.dismiss();
                        // After the content code changes, SourceUtil.init runs before setValue, so
                        // the sources are reloaded for the new content and the row then shows the
                        // new content name.
                        Data.setContentCode(MapUtil.getKeyByValue(map, text));
                        SourceUtil.init();
                        setValue();
                        showSuccessTips("已切换到" + text);
                    });
        } else if (view == v36) {
            presenter.checkUpdate(_mActivity, true);
        }
    }

    /**
     * The dialog opens with the stored location indexes checked. Only the confirm action stores
     * the new choice, reapplies the skin and refreshes the row; closing the dialog any other way
     * keeps the old choice.
     */
    private void showLocationDialog() {
        String[] locations = SkinManager.getLocations();
        QMUIDialog.MultiCheckableDialogBuilder builder = new QMUIDialog.MultiCheckableDialogBuilder(_mActivity);
        builder.setCheckedItems(CastUtil.castIntArr(SettingEnum.SKIN_LOCATION_ARR.value()));
        builder.setTitle("背景显示位置").addItems(locations, null);
        builder.addAction("确定", (dialog, index) -> {
            dialog.dismiss();
            SettingEnum.SKIN_LOCATION_ARR.setValue(builder.getCheckedItemIndexes());
            SkinManager.changeSkin(_mActivity);
            setValue();
        });
        builder.show();
    }

    /**
     * The picked picture becomes the custom background of the current skin's kind, light or dark.
     */
    @Override
    protected void pickImageResult(Uri result) {
        if (result == null) {
            return;
        }
        // The file name depends on whether the current skin is dark, so the light and dark
        // backgrounds are kept in separate files. A failed save returns before any setting
        // changes.
        File file = new File(Data.getAppPath(), SkinManager.isDark() ? "bg_dark.jpg" : "bg.jpg");
        if (!ImageUtil.saveImageUri(result, _mActivity.getContentResolver(), file)) {
            showFailTips("选择文件失败！");
            return;
        }
        // The custom background is switched on and the switch ticked before changeSkin, so the new
        // image shows straight away.
        SettingEnum.IS_SKIN_DIY_OPEN.setValue(true);
        v32.getSwitch().setChecked(true);
        SkinManager.changeSkin(_mActivity);
        showSuccessTips("设置背景成功！");
    }

    @Override
    public void loadComplete(String msg) {
        // A null message means success and shows nothing more; any other message is shown as a
        // failure.
        hideLoadingDialog();
        if (msg != null) {
            showFailTips(msg);
        }
    }

    @Override
    public void downloadDbComplete(File file) {
        // When replaceDb fails, nothing else changes. On success, changeSkin reapplies the skin
        // from the restored settings before the VIP check and setValue run.
        if (DBUtil.replaceDb(file)) {
            SkinManager.changeSkin(_mActivity);
            // the backup's settings may bring a VIP skin back
            if (SkinManager.getThemeInfo().isVip() && !ApiService.checkVip()) {
                SkinManager.checkSkin();
            }
            setValue();
            showSuccessTips("还原数据成功！");
        } else {
            showFailTips("还原数据失败！");
        }
    }

    @Override
    public PersonPresenter getPresenter() {
        return presenter;
    }
}
