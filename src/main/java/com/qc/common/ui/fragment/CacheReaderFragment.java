/*
 * Sets up a list with one row per saved content item, and loadChapter fills it for the info's
 * current chapter. The previous and next buttons call moveChapter, which looks through the chapter
 * list for a neighbour with saved content and reloads. chapterPath is shared state: loadChapter
 * sets it before the adapter rebinds, and every row resolves its file under it.
 */
package com.qc.common.ui.fragment;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qc.common.en.data.Data;
import com.qc.common.skin.SkinManager;
import com.qc.common.util.DownloadUtil;
import com.qc.mycomic.R;

import java.io.File;
import java.util.List;

import the.one.base.ui.fragment.BaseFragment;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

/**
 * Reads the current chapter of the info in Data's map "MAP_CACHE_ENTITY_INFO" from its downloaded
 * files: the saved page images of a comic, or the text of a novel's content list. Moving to another
 * chapter updates the info's current chapter and saves it with the download.
 */
public class CacheReaderFragment extends BaseFragment {

    /**
     * loadChapter and moveChapter change this object's current chapter in place.
     */
    private EntityInfo info;

    private String chapterPath;

    private BaseQuickAdapter<Content, BaseViewHolder> adapter;

    private RecyclerView recyclerView;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cache_reader;
    }

    @Override
    protected void initView(View rootView) {
        // The opening screen must store the info under this key first; loadChapter dereferences it
        // straight away.
        info = (EntityInfo) Data.getMapData("MAP_CACHE_ENTITY_INFO");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        addTopBarBackBtn();
        SkinManager.addSkinChangeListener(mRootView, isDiy -> onCommonChange(isDiy, mRootView, mTopLayout));
        adapter = new BaseQuickAdapter<Content, BaseViewHolder>(R.layout.item_cache_reader) {
            @Override
            protected void convert(BaseViewHolder holder, Content content) {
                String pathName = DownloadUtil.getContentPathName(chapterPath, content.getCur());
                ImageView ivImage = holder.getView(R.id.ivImage);
                TextView tvText = holder.getView(R.id.tvText);
                // A saved image wins; otherwise the row falls back to the content's text, which is
                // how pages without an image file, such as novel text, are shown.
                if (new File(pathName).exists()) {
                    ivImage.setImageBitmap(BitmapFactory.decodeFile(pathName));
                    goneView(tvText);
                    showView(ivImage);
                } else {
                    tvText.setText(content.getContent());
                    goneView(ivImage);
                    showView(tvText);
                }
            }
        };
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.btPrev).setOnClickListener(v -> moveChapter(-1));
        rootView.findViewById(R.id.btNext).setOnClickListener(v -> moveChapter(1));
        loadChapter();
    }

    private void loadChapter() {
        // chapterPath is set before setList, because binding the rows reads it.
        chapterPath = DownloadUtil.getChapterPath(info, info.getCurChapterId());
        // The title comes from the chapter with the matching id; without a match the stored title
        // stays.
        for (ChapterInfo chapterInfo : info.getChapterInfoList()) {
            if (chapterInfo.getId() == info.getCurChapterId()) {
                info.setCurChapterTitle(chapterInfo.getTitle());
            }
        }
        mTopLayout.setTitle(info.getCurChapterTitle());
        adapter.setList(DownloadUtil.getCacheContentList(info));
        recyclerView.scrollToPosition(0);
        // Writes the changed current chapter and title back to the download's cached info.
        DownloadUtil.setCacheInfo(info);
    }

    /**
     * Moves by step through the info's chapter list to the nearest chapter that has a saved
     * content list.
     */
    private void moveChapter(int step) {
        List<ChapterInfo> list = info.getChapterInfoList();
        // If the current id is not in the list, index ends at list.size(); a step of -1 then
        // starts at the last chapter, while a step of 1 finds nothing.
        int index = 0;
        while (index < list.size() && list.get(index).getId() != info.getCurChapterId()) {
            index++;
        }
        // Example: at index 3 with step 1, indices 4, 5 and on are tried until one has a saved
        // content file; chapters never downloaded are skipped.
        for (int i = index + step; i >= 0 && i < list.size(); i += step) {
            if (DownloadUtil.existContentFile(info, list.get(i))) {
                info.setCurChapterId(list.get(i).getId());
                info.setChapterNum(0);
                loadChapter();
                return;
            }
        }
        showFailTips(step > 0 ? "已是最后一章！" : "已是第一章！");
    }
}
