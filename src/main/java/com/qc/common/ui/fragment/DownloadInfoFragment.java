/*
 * Lists cached chapters in one of two modes, chosen in the constructor: a single entity loaded
 * from the path held in Data.infoPath, or, when that path is null, a scan of every downloaded
 * entity that keeps only chapters whose content files are missing or incomplete. pathMap links
 * each listed chapter to its cache path, and the adapter, the long-press dialog and the delete-all
 * menu all read it. The fragment registers itself as the DownloadView, so progress calls reach
 * updateData, which is throttled and posted to the main thread. Tapping a chapter or the read
 * button stores the entity in Data and opens CacheReaderFragment.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.adapter.DownloadInfoAdapter;
import com.qc.common.ui.view.DownloadView;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.FileUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import the.one.base.ui.fragment.BaseListFragment;
import the.one.base.ui.presenter.BasePresenter;
import the.one.base.util.QMUIDialogUtil;
import the.one.base.util.QMUIPopupUtil;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.self.ThreadPool;

public class DownloadInfoFragment extends BaseListFragment<ChapterInfo> implements DownloadView {

    private DownloadInfoAdapter infoAdapter;

    private EntityInfo info;

    private List<ChapterInfo> chapterInfoList = new ArrayList<>();

    /**
     * Filled only in the constructor and initData; the same chapter objects are then used as keys
     * by getChapterPath, long-press and delete-all.
     */
    private Map<ChapterInfo, String> pathMap = new HashMap<>();

    private QMUIAlphaImageButton btMenu;

    private QMUIPopup menuPopup;

    private QMUIRoundButton btRead;

    private TextView tvCurChapter;

    /**
     * Time of the last list refresh; updateData(long) compares each tick against it.
     */
    private long startTime = System.currentTimeMillis();

    public DownloadInfoFragment() {
        // Registered before any data loads, so download progress from the start is reported to
        // this fragment.
        DownloadUtil.setDownloadView(this);
        if (Data.infoPath == null) {
            initData();
        } else {
            // In single-entity mode every chapter of the entity is listed, whatever its completion
            // state.
            info = DownloadUtil.getCacheInfo(Data.infoPath);
            if (info != null) {
                chapterInfoList = info.getChapterInfoList();
            }
            // If the entity could not be loaded, chapterInfoList is still the initial empty list
            // and this loop does nothing.
            for (ChapterInfo chapterInfo : chapterInfoList) {
                pathMap.put(chapterInfo, DownloadUtil.getChapterPath(info, chapterInfo.getId()));
            }
            // Cleared after use, so the next construction without a new path falls back to the
            // scan mode.
            Data.infoPath = null;
        }
    }

    protected void initData() {
        try {
            // Only the first download path is scanned; its layout is root, then one directory per
            // title, then one per entity.
            File[] titleDirs = new File(Data.getDownloadPath()[0]).listFiles();
            for (File titleDir : titleDirs) {
                File[] infoDirs = titleDir.listFiles();
                for (File infoDir : infoDirs) {
                    String infoPath = infoDir.getAbsolutePath();
                    EntityInfo cacheInfo = DownloadUtil.getCacheInfo(infoPath);
                    for (ChapterInfo chapterInfo : cacheInfo.getChapterInfoList()) {
                        String chapterPath = DownloadUtil.getChapterPath(infoPath, chapterInfo.getId());
                        List<Content> contentList = DownloadUtil.getCacheContentList(chapterPath);
                        // now counts content files that exist and are non-empty.
                        int total = contentList.size(), now = 0;
                        for (Content content : contentList) {
                            String contentPath = DownloadUtil.getContentPathName(infoPath, content);
                            File file = new File(contentPath);
                            if (file.exists() && file.length() > 0) {
                                now++;
                            }
                        }
                        // A chapter is listed when nothing or only part has downloaded: total 10
                        // with now 7 is listed, now 10 is skipped. A chapter with no content
                        // entries (total 0, now 0) is also listed.
                        if (now == 0 || now != total) {
                            pathMap.put(chapterInfo, chapterPath);
                            chapterInfoList.add(chapterInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the progress label and button text from the entity's current chapter title
        // each time the fragment is shown again.
        if (info != null && !chapterInfoList.isEmpty()) {
            setValue();
        }
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and reused; it receives this fragment itself.
        if (infoAdapter == null) {
            infoAdapter = new DownloadInfoAdapter(this);
        }
        return infoAdapter;
    }

    public String getChapterPath(ChapterInfo chapterInfo) {
        return pathMap.get(chapterInfo);
    }

    public EntityInfo getInfo() {
        return info;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        QMUIQQFaceView faceView = mTopLayout.setTitle("下载管理");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        faceView.getPaint().setFakeBoldText(true);
        addTopBarBackBtn();
        // Menu button opening the batch retry / delete-all popup.
        btMenu = mTopLayout.addRightImageButton(R.drawable.ic_baseline_menu_24, the.one.base.R.id.topbar_right_button1);
        btMenu.setOnClickListener(view -> showMenu());
        // Info button that shows where the cache files live.
        mTopLayout.addRightImageButton(R.drawable.baseline_error_24, the.one.base.R.id.topbar_right_button2).setOnClickListener(v -> {
            String message = "长按章节名称可获取对应缓存文件路径！"
                    + "\n缓存文件路径:" + Data.getDownloadPath()[0] + "/...(对应文件)";
            QMUIDialogUtil.showSimpleDialog(_mActivity, "提示", message);
        });
        // addView must run before addListener and setValue, because both use btRead and
        // tvCurChapter, which it looks up.
        addView();
        addListener();
        setValue();
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }
        });
        requestServer();
    }

    protected void showMenu() {
        // The popup is built once; its listener reads chapterInfoList and pathMap at click time,
        // not at build time.
        if (menuPopup == null) {
            String[] itemTexts = new String[]{"批量重试", "全部删除"};
            menuPopup = QMUIPopupUtil.createListPop(_mActivity, itemTexts, new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                    menuPopup.dismiss();
                    if (chapterInfoList.isEmpty()) {
                        showFailTips("暂无数据！");
                        return;
                    }
                    if (i == 0) {
                        infoAdapter.restart();
                    } else if (i == 1) {
                        // Pending tasks for each chapter path are cleared before any files are
                        // deleted.
                        for (ChapterInfo chapterInfo : chapterInfoList) {
                            ThreadPool.clear(pathMap.get(chapterInfo));
                        }
                        boolean success = false;
                        for (ChapterInfo chapterInfo : chapterInfoList) {
                            String path = pathMap.get(chapterInfo);
                            if (path != null) {
                                // Deletes the parent directory of each chapter path: the one
                                // entity's, or in the scan-all view every listed entity's.
                                File file = new File(path).getParentFile();
                                if (file != null) {
                                    FileUtil.deleteFile(file);
                                    success = true;
                                }
                            }
                        }
                        // success only means at least one parent directory was passed to
                        // deleteFile; on success the fragment closes.
                        if (success) {
                            showSuccessTips("删除成功！");
                            onBackPressed();
                        } else {
                            showFailTips("删除失败！");
                        }
                    }
                }
            });
        }
        menuPopup.show(btMenu);
    }

    private void addView() {
        btRead = mRootView.findViewById(R.id.btRead);
        tvCurChapter = mRootView.findViewById(R.id.tvCurChapter);
        // The current-chapter label and read button are shown only in single-entity mode, where
        // info is set.
        if (info == null) {
            goneView(tvCurChapter, btRead);
        } else {
            showView(tvCurChapter, btRead);
        }
    }

    private void addListener() {
        btRead.setOnClickListener(v -> {
            if (!chapterInfoList.isEmpty()) {
                // With no current chapter title, reading starts at the first listed chapter;
                // otherwise at the first chapter with the same title, and if none matches nothing
                // happens.
                if (info.getCurChapterTitle() == null) {
                    loadData(0);
                } else {
                    for (int i = 0; i < chapterInfoList.size(); i++) {
                        ChapterInfo chapterInfo = chapterInfoList.get(i);
                        if (info.getCurChapterTitle().equals(chapterInfo.getTitle())) {
                            loadData(i);
                            return;
                        }
                    }
                }
            } else {
                showFailTips("暂无数据！");
            }
        });
    }

    private void setValue() {
        // Scan mode has no entity, so nothing is shown.
        if (info == null) return;
        if (info.getCurChapterTitle() == null) {
            tvCurChapter.setText("");
            btRead.setText("开始观看");
        } else {
            tvCurChapter.setText(String.format("已观看至【%s】", info.getCurChapterTitle()));
            btRead.setText("继续观看");
        }
    }

    @Override
    public void updateData() {
        // Posted to the Android main thread, so callers on any thread may use it.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (infoAdapter != null) {
                infoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateData(long time) {
        // Ticks within 1000 ms of the last refresh are dropped: with startTime 5000, a tick at
        // 5800 is ignored and one at 6200 refreshes and moves startTime to 6200.
        if (time - this.startTime > 1000) {
            this.startTime = time;
            updateData();
        }
    }

    @Override
    protected void requestServer() {
        // On the first request the local list is shown, or an empty page if it has no chapters;
        // later requests complete with null. Pull-to-refresh is turned off because no reload
        // exists.
        if (isFirst) {
            if (!chapterInfoList.isEmpty()) {
                onComplete(chapterInfoList);
            } else {
                showEmptyPage("暂无数据！");
            }
        } else {
            onComplete(null);
        }
        pullLayout.setEnabled(false);
    }

    @Override
    protected int setType() {
        return 1;
    }

    public void loadData(int pos) {
        if (info == null) return;
        ChapterInfo chapterInfo = chapterInfoList.get(pos);
        // Chapters the adapter does not accept through checkChapter cannot be opened and show a
        // tip instead.
        if (infoAdapter.checkChapter(chapterInfo)) {
            // The stored chapter number is reset to 0 only when switching to another chapter;
            // reopening the current chapter keeps it.
            if (info.getCurChapterId() != chapterInfo.getId()) {
                info.setCurChapterId(chapterInfo.getId());
                info.setChapterNum(0);
            }
            // The entity is placed in Data under this key before CacheReaderFragment is opened.
            Data.setMapData("MAP_CACHE_ENTITY_INFO", info);
            startFragment(new CacheReaderFragment());
        } else {
            showFailTips("章节暂未加载完毕！");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        loadData(position);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        ChapterInfo chapterInfo = chapterInfoList.get(position);
        String path = pathMap.get(chapterInfo);
        QMUIDialogUtil.showSimpleDialog(_mActivity, "文件路径", path);
        return true;
    }

    @Override
    protected void onLazyInit() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_download_info;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
