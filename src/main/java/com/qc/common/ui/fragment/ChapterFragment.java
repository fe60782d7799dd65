/*
 * Shows one entity's current source info as a header and its chapters as the list, then asks the
 * presenter for details. Results come back through loadSourceEnd by tag: "detail" merges a parsed
 * info into the current one and refreshes the view, and "search" collects matching titles from
 * other sources until the number of pending searches reaches zero. The menu actions all work on
 * the same entity: shelf status through DBUtil, switching the current info among
 * entity.getInfoList(), and merging the download list before DownloadUtil starts.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.ChapterPresenter;
import com.qc.common.ui.view.ChapterView;
import com.qc.common.util.DBUtil;
import com.qc.common.util.DownloadUtil;
import com.qc.common.util.EntityUtil;
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.skin.QMUISkinHelper;
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import the.one.base.ui.fragment.BaseListFragment;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.builder.EntityInfoBuilder;
import top.dalnetra.common.util.CacheUtil;

/**
 * The chapters of one entity. The menu adds it to or removes it from the shelf, finds its other
 * sources and switches between them, and downloads chosen chapters.
 */
public class ChapterFragment extends BaseListFragment<ChapterInfo> implements ChapterView {

    private final ChapterPresenter presenter = new ChapterPresenter();
    private BaseQuickAdapter<ChapterInfo, BaseViewHolder> adapter;
    private Entity entity;
    private TextView tvInfo;
    /**
     * "search" ends still to come while other sources are searched.
     */
    private int count;

    /**
     * initView reads entity, so it must have been given through the other constructor.
     */
    public ChapterFragment() {
    }

    public ChapterFragment(Entity entity) {
        this.entity = entity;
    }

    @Override
    protected void initView(View rootView) {
        // adapter is only created by getAdapter(), which must have run before addHeaderView below.
        super.initView(rootView);
        addTopBarBackBtn();
        mTopLayout.setTitle(entity.getTitle());
        mTopLayout.setTitleGravity(Gravity.CENTER);
        mTopLayout.addRightImageButton(R.drawable.ic_baseline_menu_24, the.one.base.R.id.topbar_right_button1)
                .setOnClickListener(this::showMenu);
        SkinManager.addSkinChangeListener(mRootView, isDiy -> onCommonChange(isDiy, mRootView, mTopLayout));
        tvInfo = new TextView(_mActivity);
        // Padding is in raw pixels, not dp.
        tvInfo.setPadding(32, 16, 32, 16);
        QMUISkinHelper.setSkinValue(tvInfo, QMUISkinValueBuilder.acquire().textColor(R.attr.app_skin_text_color_1));
        adapter.addHeaderView(tvInfo);
        // setValue fills the header and list from what the entity already holds, so something
        // shows before requestServer's reply.
        setValue();
        requestServer();
    }

    private void setValue() {
        EntityInfo info = entity.getInfo();
        // The header gives the source name, title, author, status, latest chapter and time, then
        // the intro on its own line; a null field prints as "null".
        tvInfo.setText(String.format("【%s】%s\n作者：%s\n状态：%s\n更新：%s %s\n%s",
                SourceUtil.getSourceName(info.getSourceId()), info.getTitle(), info.getAuthor(),
                info.getUpdateStatus(), info.getUpdateChapter(), info.getUpdateTime(), info.getIntro()));
        // The adapter gets a new list rather than the info's own list.
        adapter.setList(new ArrayList<>(info.getChapterInfoList()));
    }

    private void showMenu(View view) {
        // Shelf status is read when the menu opens; item 0's label and its action both use this
        // value.
        boolean onShelf = isOnShelf();
        String[] items = {onShelf ? "移出书架" : "加入书架", "查找其他图源", "切换图源", "下载章节"};
        new QMUIDialog.MenuDialogBuilder(_mActivity).addItems(items, (dialog, position) -> {
            dialog.dismiss();
            if (position == 0) {
                if (onShelf) {
                    // Removing from the shelf saves the entity with history status rather than
                    // deleting it.
                    DBUtil.save(entity, DBUtil.STATUS_HIS);
                    showSuccessTips("已移出书架！");
                } else {
                    DBUtil.save(entity, DBUtil.STATUS_FAV);
                    showSuccessTips("已加入书架！");
                }
            } else if (position == 1) {
                // count blocks a second search while one is running; it is set to the number of
                // sources so that each "search" reply counts down once.
                if (count == 0) {
                    count = SourceUtil.getSourceList().size();
                    showLoadingDialog("正在查找图源...");
                    presenter.updateSource(entity);
                }
            } else if (position == 2) {
                showSourceDialog();
            } else {
                showDownloadDialog();
            }
        }).show();
    }

    private boolean isOnShelf() {
        for (Entity e : DBUtil.findEntityList(DBUtil.STATUS_FAV)) {
            // The shelf is matched by title alone: any favourite with the same title counts.
            if (Objects.equals(e.getTitle(), entity.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void showSourceDialog() {
        List<EntityInfo> infoList = entity.getInfoList();
        QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(_mActivity);
        builder.setTitle("切换图源");
        for (EntityInfo info : infoList) {
            // The current info is matched by identity and marked in its label.
            String name = SourceUtil.getSourceName(info.getSourceId()) + (info == entity.getInfo() ? "【当前】" : "");
            builder.addItem(name + "：" + info.getUpdateChapter(), (dialog, which) -> {
                dialog.dismiss();
                // which is the item's position, and items were added in infoList's order.
                EntityInfo next = infoList.get(which);
                entity.setInfo(next);
                entity.setSourceId(next.getSourceId());
                // Only an entity already on the shelf is saved again, so browsing another source
                // does not add it to the shelf.
                if (isOnShelf()) {
                    DBUtil.save(entity, DBUtil.STATUS_FAV);
                }
                setValue();
                // An info with no chapters has its details requested; one that already has
                // chapters shows at once.
                if (next.getChapterInfoList().isEmpty()) {
                    requestServer();
                }
            });
        }
        builder.show();
    }

    private void showDownloadDialog() {
        List<ChapterInfo> chapterList = entity.getInfo().getChapterInfoList();
        if (chapterList.isEmpty()) {
            showFailTips("暂无数据！");
            return;
        }
        String[] titles = new String[chapterList.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = chapterList.get(i).getTitle();
        }
        QMUIDialog.MultiCheckableDialogBuilder builder = new QMUIDialog.MultiCheckableDialogBuilder(_mActivity);
        // Items start unchecked; the listener is null because the choices are read only when an
        // action is pressed.
        builder.setTitle("下载章节").addItems(titles, null);
        builder.addAction("全部下载", (dialog, index) -> {
            dialog.dismiss();
            download(chapterList);
        });
        builder.addAction("下载", (dialog, index) -> {
            dialog.dismiss();
            List<ChapterInfo> list = new ArrayList<>();
            // Example: checking items 0 and 2 downloads the first and third chapters of the
            // current info.
            for (int i : builder.getCheckedItemIndexes()) {
                list.add(chapterList.get(i));
            }
            download(list);
        });
        builder.show();
    }

    private void download(List<ChapterInfo> list) {
        if (list.isEmpty()) {
            showFailTips("未选择章节！");
            return;
        }
        // chapterList.json lists the downloaded chapters: those saved before and the picked ones
        EntityInfo cacheInfo = DownloadUtil.getCacheInfo(entity.getInfo());
        // With no cached info yet, one is taken from SourceUtil.getInfo and its chapter list
        // cleared, so it starts with no chapters.
        if (cacheInfo == null) {
            cacheInfo = SourceUtil.getInfo(entity.getInfo());
            cacheInfo.getChapterInfoList().clear();
        }
        // idSet drops chapters already listed: with saved ids {1, 2} and picks {2, 3}, only 3 is
        // added.
        Set<Integer> idSet = new HashSet<>();
        for (ChapterInfo chapterInfo : cacheInfo.getChapterInfoList()) {
            idSet.add(chapterInfo.getId());
        }
        for (ChapterInfo chapterInfo : list) {
            if (idSet.add(chapterInfo.getId())) {
                cacheInfo.getChapterInfoList().add(chapterInfo);
            }
        }
        // Sorted by id, so the cached list follows chapter order whatever order the picks arrived
        // in.
        Collections.sort(cacheInfo.getChapterInfoList(), (a, b) -> a.getId() - b.getId());
        DownloadUtil.setCacheInfo(cacheInfo);
        // Only the picked chapters are queued, not the whole merged list.
        DownloadUtil.downloadChapterList(entity.getInfo(), list);
        showSuccessTips("开始下载" + list.size() + "章");
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once, on first call, so every call returns the same adapter that initView and
        // setValue use.
        if (adapter == null) {
            adapter = new BaseQuickAdapter<ChapterInfo, BaseViewHolder>(R.layout.item_entity) {
                @Override
                protected void convert(BaseViewHolder holder, ChapterInfo chapterInfo) {
                    holder.setText(R.id.tvTitle, chapterInfo.getTitle());
                }
            };
        }
        return adapter;
    }

    @Override
    protected void requestServer() {
        presenter.load(entity);
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag) {
        if ("detail".equals(tag)) {
            // The rows come from setValue below, not from this onComplete call.
            onComplete(null);
            if (errorMsg != null) {
                showFailTips(errorMsg);
                return;
            }
            // result is the parsed info as text, read back as the content's info class.
            EntityInfo parsedInfo = CacheUtil.toObject(result, SourceUtil.getEntityInfoClass());
            EntityInfo info = entity.getInfo();
            // The parse is copied into the current info, which keeps what was read.
            new EntityInfoBuilder(info)
                    .buildAuthor(parsedInfo.getAuthor())
                    .buildIntro(parsedInfo.getIntro())
                    .buildUpdateTime(parsedInfo.getUpdateTime())
                    .buildUpdateChapter(parsedInfo.getUpdateChapter() != null ? parsedInfo.getUpdateChapter() : info.getUpdateChapter())
                    .buildUpdateStatus(parsedInfo.getUpdateStatus())
                    .buildImgUrl(parsedInfo.getImgUrl())
                    .buildChapterInfoList(parsedInfo.getChapterInfoList())
                    .build();
            // The chapter map is set after the builder so it matches the new chapter list.
            info.setChapterInfoMap(parsedInfo.getChapterInfoMap());
            setValue();
        } else if ("search".equals(tag)) {
            if (result != null) {
                // From each reply, only the first result whose title exactly equals the entity's
                // is added.
                for (EntityInfo info : CacheUtil.toArray(result, SourceUtil.getEntityInfoClass())) {
                    if (Objects.equals(info.getTitle(), entity.getTitle())) {
                        EntityUtil.addInfo(entity, info);
                        break;
                    }
                }
            }
            // Each search reply counts down once; the reply that brings count to zero closes the
            // dialog, asks for details of the gathered infos and reports their total. A reply that
            // arrives when count is already 0 does nothing here.
            if (count > 0 && --count == 0) {
                hideLoadingDialog();
                presenter.updateInfoDetail(entity);
                showSuccessTips("共" + entity.getInfoList().size() + "个图源");
            }
        }
    }

    @Override
    public ChapterPresenter getPresenter() {
        return presenter;
    }
}
