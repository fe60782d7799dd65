package com.qc.common.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qc.common.ui.fragment.DownloadInfoFragment;
import com.qc.common.util.DownloadUtil;
import com.qc.mycomic.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;

/**
 * One row per downloaded chapter: its title, the pages saved of its content list, and its state.
 */
public class DownloadInfoAdapter extends BaseQuickAdapter<ChapterInfo, BaseViewHolder> {

    private final DownloadInfoFragment fragment;

    public DownloadInfoAdapter(DownloadInfoFragment fragment) {
        super(R.layout.item_download_info);
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChapterInfo chapterInfo) {
        String chapterPath = fragment.getChapterPath(chapterInfo);
        List<Content> contentList = DownloadUtil.getCacheContentList(chapterPath);
        int total = contentList.size();
        int now = countSaved(chapterPath, contentList);
        String state;
        if (DownloadUtil.containsChapterPath(chapterPath)) {
            state = "下载中";
        } else if (total > 0 && now == total) {
            state = "已完成";
        } else {
            state = "未完成";
        }
        holder.setText(R.id.tvTitle, chapterInfo.getTitle());
        holder.setText(R.id.tvProgress, now + "/" + total);
        holder.setText(R.id.tvState, state);
    }

    /**
     * Downloads every listed chapter again, except those still loading. Without the fragment's
     * info (the all-downloads view) each chapter's info is read from its own directory.
     */
    public void restart() {
        for (ChapterInfo chapterInfo : getData()) {
            String chapterPath = fragment.getChapterPath(chapterInfo);
            if (DownloadUtil.containsChapterPath(chapterPath)) {
                continue;
            }
            EntityInfo info = fragment.getInfo();
            if (info == null) {
                info = DownloadUtil.getCacheInfoWithChapterPath(chapterPath);
            }
            if (info != null) {
                DownloadUtil.downloadChapterList(info, Collections.singletonList(chapterInfo));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A chapter is complete when it is not loading and every page of its content list is saved.
     */
    public boolean checkChapter(ChapterInfo chapterInfo) {
        String chapterPath = fragment.getChapterPath(chapterInfo);
        if (DownloadUtil.containsChapterPath(chapterPath)) {
            return false;
        }
        List<Content> contentList = DownloadUtil.getCacheContentList(chapterPath);
        return !contentList.isEmpty() && countSaved(chapterPath, contentList) == contentList.size();
    }

    /**
     * A page is saved when its image file is there; a novel's text part, which has no url, is
     * saved with the content list itself.
     */
    private int countSaved(String chapterPath, List<Content> contentList) {
        int now = 0;
        for (Content content : contentList) {
            File file = new File(DownloadUtil.getContentPathName(chapterPath, content.getCur()));
            if (content.getUrl() == null ? content.getContent() != null : file.exists() && file.length() > 0) {
                now++;
            }
        }
        return now;
    }
}
