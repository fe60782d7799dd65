/*
 * Builds the cache list, grouping downloaded entities by the keys of
 * DownloadUtil.getDownloadInfoList; each row shows the source name, the shortened key and the
 * on-disk size of the entity's info path. Each row carries that path as its tag; onClick, given a
 * row, puts the path in Data.infoPath and opens DownloadInfoFragment in single-entity mode. The
 * top-bar download button opens DownloadInfoFragment without setting a path. onResume rebuilds the
 * groups.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;

import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.UpdatePresenter;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.FileUtil;
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.util.List;
import java.util.Map;

import the.one.base.ui.fragment.BaseGroupListFragment;

import top.dalnetra.common.model.EntityInfo;

public class DownloadListFragment extends BaseGroupListFragment implements View.OnClickListener {

    private QMUIAlphaImageButton btDownload;

    @Override
    protected boolean translucentFull() {
        return true;
    }

    @Override
    protected boolean isNeedChangeStatusBarMode() {
        return true;
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    protected int getScrollViewParentBgColor() {
        return R.color.qmui_config_color_white;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        QMUIQQFaceView faceView = mTopLayout.setTitle("缓存列表");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        faceView.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }
        });
        btDownload = mTopLayout.addRightImageButton(R.drawable.baseline_download_24, the.one.base.R.id.topbar_right_button1);
        btDownload.setOnClickListener(v -> {
            // Data.infoPath is not set here, so unless a path is still pending,
            // DownloadInfoFragment scans all downloads.
            startFragment(new DownloadInfoFragment());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when groups already exist, removing the old views first so rows are not
        // doubled and deleted downloads disappear.
        if (mGroupListView.getChildCount() > 0) {
            mGroupListView.removeAllViews();
            addGroupListView();
        }
    }

    @Override
    protected void addGroupListView() {
        Map<String, List<EntityInfo>> downloadInfoList = DownloadUtil.getDownloadInfoList();
        for (Map.Entry<String, List<EntityInfo>> entry : downloadInfoList.entrySet()) {
            String key = entry.getKey();
            List<EntityInfo> infoList = entry.getValue();
            // Keys whose list is empty get no group.
            if (infoList.isEmpty()) continue;
            QMUICommonListItemView[] itemViews = new QMUICommonListItemView[infoList.size()];
            int i = 0;
            for (EntityInfo info : infoList) {
                // The row title comes from the group key, so every row in a group shows the same
                // one; a 10-character key shows its first 8 characters plus "...", and a null key
                // shows an empty title.
                String title = key != null ? key.length() > 8 ? key.substring(0, 8) + "..." : key : "";
                itemViews[i] = CreateDetailItemView
                        ("【" + SourceUtil.getSourceName(info.getSourceId()) + "】" + title,
                                FileUtil.getFileSize(DownloadUtil.getInfoPath(info)), true);
                // onClick reads this tag back as the entity's info path.
                itemViews[i].setTag(DownloadUtil.getInfoPath(info));
                i++;
            }
            addToGroup(key, itemViews);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof QMUICommonListItemView) {
            // Consumed and cleared by the DownloadInfoFragment constructor.
            Data.infoPath = (String) v.getTag();
            startFragment(new DownloadInfoFragment());
        }
    }

    @Override
    public UpdatePresenter getPresenter() {
        return null;
    }
}
