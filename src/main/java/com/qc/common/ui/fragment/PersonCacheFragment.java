/*
 * Shows the cache settings screen. It has a toggle for chapter-address caching, kept in
 * Data.isCache and stored through SettingEnum.IS_CACHE. A second row shows and clears the cover
 * image folder, the first entry of Data.getImgPath(), and a third shows and clears the database
 * cache. Row texts are computed once when the list is built and are updated only by the click that
 * changes them.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;

import com.qc.common.en.SettingEnum;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinManager;
import com.qc.common.util.DBUtil;
import com.qc.common.util.FileUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;

import java.io.File;

import the.one.base.ui.fragment.BaseGroupListFragment;
import the.one.base.util.QMUIDialogUtil;

public class PersonCacheFragment extends BaseGroupListFragment implements View.OnClickListener {

    @Override
    protected void initView(View view) {
        super.initView(view);
        QMUIQQFaceView tvTitle = mTopLayout.setTitle("缓存设置");
        mTopLayout.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvTitle.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        // 监听皮肤切换
        SkinManager.addSkinChangeListener(mRootView, isDiy -> onCommonChange(isDiy, mRootView, mTopLayout));
        // This right-hand button only opens a dialog that explains the three rows.
        mTopLayout.addRightImageButton(R.drawable.baseline_error_24, the.one.base.R.id.topbar_right_button1)
                .setOnClickListener(v -> {
                    String msg = "";
                    msg += "1、章节地址缓存：缓存最近加载的章节地址，提高解析速度\n\n";
                    msg += "2、清除封面缓存：首页封面缓存，清除后将重新加载封面\n\n";
                    msg += "3、清除章节地址缓存：清除后，将会刷新部分最近已加载的章节";
                    QMUIDialogUtil.showSimpleDialog(_mActivity, "提示", msg);
                });
    }

    @Override
    protected void addGroupListView() {
        v1 = CreateDetailItemView("章节地址缓存", (Data.isCache ? "开启" : "关闭"));
        v2 = CreateDetailItemView("清除封面缓存", FileUtil.getFileSize(Data.getImgPath()[0]));
        v3 = CreateDetailItemView("清除章节地址缓存", DBUtil.getDbSize(getContext()));
        addToGroup("缓存设置", v1, v2, v3);
    }

    @Override
    public void onClick(View view) {
        if (view == v1) {
            // Reloading from the stored setting before flipping ties the toggle to the persisted
            // value, even if Data.isCache changed in memory.
            Data.isCache = (boolean) SettingEnum.IS_CACHE.value();
            Data.isCache = !Data.isCache;
            SettingEnum.IS_CACHE.setValue(Data.isCache);
            v1.setDetailText((Data.isCache ? "开启" : "关闭"));
        } else if (view == v2) {
            QMUIDialogUtil.showSimpleDialog(getContext(), "删除缓存", "是否删除图片缓存？", (dialog, index) -> {
                File file = new File(Data.getImgPath()[0]);
                if (file.exists()) {
                    // The size is recalculated from the same File after deletion, so the row shows
                    // what remains; on failure or a missing folder the old size stays.
                    if (FileUtil.deleteFile(file)) {
                        showSuccessTips("删除图片缓存成功！");
                        v2.setDetailText(FileUtil.getFileSize(file));
                    } else {
                        showFailTips("删除图片缓存失败！");
                    }
                } else {
                    showFailTips("未找到图片缓存！");
                }
                dialog.dismiss();
            }).show();
        } else if (view == v3) {
            // Unlike the image cache, this clears without a confirmation dialog, and the success
            // tip is shown every time.
            DBUtil.deleteAllCache();
            v3.setDetailText(DBUtil.getDbSize(getContext()));
            showSuccessTips("清除章节缓存成功！");
        }
    }
}
