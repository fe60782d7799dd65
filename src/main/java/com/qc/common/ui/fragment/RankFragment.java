/*
 * Shows one rank category of one source in pages. It keeps the current source, the category title
 * and url, and the next page number. setSource picks the source's first category; setRank clears
 * the list and asks for page 1. requestServer passes url and page to RankPresenter, whose result
 * returns through loadSourceEnd. That method parses the entries, hands them to the list, advances
 * the page and tells the load-more module whether more pages follow.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.RankPresenter;
import com.qc.common.ui.view.RankView;
import com.qc.common.util.ImageUtil;
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import the.one.base.ui.fragment.BaseListFragment;

import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.Source;
import top.dalnetra.common.util.CacheUtil;

/**
 * One rank category of one source, page by page. The menu picks the source and the category and
 * clears the category's cache.
 */
public class RankFragment extends BaseListFragment<EntityInfo> implements RankView {

    private final RankPresenter presenter = new RankPresenter();
    private BaseQuickAdapter<EntityInfo, BaseViewHolder> adapter;
    private Source source;
    private String title;
    private String url;
    /**
     * The next page to request. It goes back to 1 on a first load and rises by one after each load
     * without an error.
     */
    private int page = 1;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        addTopBarBackBtn();
        mTopLayout.setTitleGravity(Gravity.CENTER);
        mTopLayout.addRightImageButton(R.drawable.ic_baseline_menu_24, the.one.base.R.id.topbar_right_button1)
                .setOnClickListener(this::showMenu);
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }

            @Override
            public void onSkinOpen() {
                if (SkinInfo.rank_drawable != null) {
                    mRootView.setBackground(SkinInfo.rank_drawable);
                }
            }
        });
        // With no sources, source stays null and nothing is requested; the menu then only reports
        // that there is no source.
        if (!SourceUtil.getSourceList().isEmpty()) {
            setSource(SourceUtil.getSourceList().get(0));
        }
    }

    /**
     * A source with no categories gets a null title and url, so requestServer ends the load at
     * once with no items.
     */
    private void setSource(Source source) {
        this.source = source;
        Map<String, String> rankMap = source.getRankMap();
        if (rankMap.isEmpty()) {
            setRank(null, null);
        } else {
            Map.Entry<String, String> entry = rankMap.entrySet().iterator().next();
            setRank(entry.getKey(), entry.getValue());
        }
    }

    private void setRank(String title, String url) {
        this.title = title;
        this.url = url;
        // The title is the source name, followed by a dot separator and the category when one is
        // set.
        mTopLayout.setTitle(source.getSourceName() + (title == null ? "" : "·" + title));
        // isFirst is set and the list cleared before requestServer, so the category restarts from
        // page 1 with an empty list.
        isFirst = true;
        adapter.setList(null);
        requestServer();
    }

    /**
     * Menu positions are: 0 clears the cache, 1 to n are the n sources, and the rest are the
     * current source's categories. For example, with 2 sources and 3 categories, position 2
     * selects source index 1, and position 4 selects category index 4 - 1 - 2 = 1.
     */
    private void showMenu(View view) {
        if (source == null) {
            showFailTips("暂无图源！");
            return;
        }
        List<String> items = new ArrayList<>();
        items.add("清除缓存");
        List<Source> sourceList = SourceUtil.getSourceList();
        for (Source s : sourceList) {
            items.add("图源：" + s.getSourceName());
        }
        List<Map.Entry<String, String>> rankList = new ArrayList<>(source.getRankMap().entrySet());
        for (Map.Entry<String, String> entry : rankList) {
            items.add("分类：" + entry.getKey());
        }
        new QMUIDialog.MenuDialogBuilder(_mActivity).addItems(items.toArray(new String[0]), (dialog, position) -> {
            dialog.dismiss();
            if (position == 0) {
                // After the cache for the current url is cleared, setRank reloads the same
                // category from page 1.
                presenter.clearCache(url, source);
                showSuccessTips("清除缓存成功！");
                setRank(title, url);
            } else if (position <= sourceList.size()) {
                setSource(sourceList.get(position - 1));
            } else {
                Map.Entry<String, String> entry = rankList.get(position - 1 - sourceList.size());
                setRank(entry.getKey(), entry.getValue());
            }
        }).show();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // The adapter is built once and reused, so setList and the load-more calls always act on
        // the same instance and the listener is attached only once.
        if (adapter == null) {
            adapter = new RankAdapter();
            // The next page loads when the end of the list shows.
            adapter.getLoadMoreModule().setOnLoadMoreListener(this::requestServer);
        }
        return adapter;
    }

    /**
     * Implementing LoadMoreModule is what lets getLoadMoreModule work; addLoadMoreModule supplies
     * the module. Each row shows the title, the update chapter and the cover.
     */
    private static class RankAdapter extends BaseQuickAdapter<EntityInfo, BaseViewHolder> implements LoadMoreModule {

        RankAdapter() {
            super(R.layout.item_entity);
        }

        @Override
        protected void convert(BaseViewHolder holder, EntityInfo info) {
            holder.setText(R.id.tvTitle, info.getTitle());
            holder.setText(R.id.tvDetail, info.getUpdateChapter());
            ImageUtil.showCover(holder.getView(R.id.ivCover), info.getImgUrl());
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
            return new BaseLoadMoreModule(adapter);
        }
    }

    @Override
    protected void requestServer() {
        // Without a category there is nothing to load, so onComplete(null) ends the refresh with
        // no items.
        if (url == null) {
            onComplete(null);
            return;
        }
        // Only a first load resets the page; load-more calls use the page that loadSourceEnd
        // advanced.
        if (isFirst) {
            page = 1;
        }
        presenter.load(url, page, source);
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag) {
        // On an error the page is not advanced, so a retry after loadMoreFail asks for the same
        // page again.
        if (errorMsg != null) {
            showFailTips(errorMsg);
            onComplete(null);
            adapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        // The result is parsed as a list of the current source's entity-info class. An empty list
        // reaches onComplete as null and also ends paging.
        List<EntityInfo> list = CacheUtil.toArray(result, SourceUtil.getEntityInfoClass());
        onComplete(list.isEmpty() ? null : list);
        page++;
        // A category whose url has no page number has one page only.
        if (list.isEmpty() || !url.contains("%d")) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The list item is turned into a full entity by SourceUtil.getEntity before the chapter
        // screen opens.
        EntityInfo info = (EntityInfo) adapter.getItem(position);
        startFragment(new ChapterFragment(SourceUtil.getEntity(info)));
    }

    @Override
    public RankPresenter getPresenter() {
        return presenter;
    }
}
