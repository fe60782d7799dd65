/*
 * Shows the favourite entities of the current content, read from the database into entityList.
 * Both a pull and the menu start a round: startRound sets count to the shelf size and opens the
 * loading dialog, then ShelfPresenter works on the whole list. Each loadSourceEnd lowers count.
 * When count reaches zero, the shelf is reloaded from the database and the collected errors or a
 * success tip are shown. While count is above zero, resuming does not reload the shelf and no new
 * round can start.
 */
package com.qc.common.ui.fragment;

import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qc.common.en.ValueEnum;
import com.qc.common.skin.SkinInfo;
import com.qc.common.skin.SkinManager;
import com.qc.common.ui.presenter.ShelfPresenter;
import com.qc.common.ui.view.ShelfView;
import com.qc.common.util.DBUtil;
import com.qc.common.util.ImageUtil;
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

import the.one.base.ui.fragment.BaseListFragment;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.Source;

/**
 * The home screen: the shelf entities of the current content. Pulling checks them for updates, the
 * menu adds a source to every entity.
 */
public class ShelfFragment extends BaseListFragment<Entity> implements ShelfView {

    private final ShelfPresenter presenter = new ShelfPresenter();
    /**
     * Replaced with a fresh database read by each showShelf, never edited in place.
     */
    private List<Entity> entityList = new ArrayList<>();
    private BaseQuickAdapter<Entity, BaseViewHolder> adapter;
    /**
     * Ends still to come in the running round, and the errors it reported so far.
     */
    private int count;
    /**
     * Rebuilt for each round. Messages are appended without any separator between them.
     */
    private StringBuilder errorMsg = new StringBuilder();

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mTopLayout.setTitleGravity(Gravity.CENTER);
        mTopLayout.addLeftTextButton("排行", R.id.btRank).setOnClickListener(v -> startFragment(new RankFragment()));
        mTopLayout.addRightTextButton("我的", R.id.btPerson).setOnClickListener(v -> startFragment(new PersonFragment()));
        mTopLayout.addRightImageButton(R.drawable.ic_baseline_menu_24, the.one.base.R.id.topbar_right_button1)
                .setOnClickListener(this::showMenu);
        SkinManager.addSkinChangeListener(mRootView, new SkinManager.OnSkinChangeListener() {
            @Override
            public void onSkinChange(boolean isDiy) {
                onCommonChange(isDiy, mRootView, mTopLayout);
            }

            @Override
            public void onSkinOpen() {
                if (SkinInfo.home_drawable != null) {
                    mRootView.setBackground(SkinInfo.home_drawable);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shelf may have changed on another screen, and the content may have switched.
        if (count == 0) {
            showShelf();
        }
    }

    private void showMenu(View view) {
        List<Source> sourceList = SourceUtil.getSourceList();
        String[] names = new String[sourceList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "添加图源：" + sourceList.get(i).getSourceName();
        }
        new QMUIDialog.MenuDialogBuilder(_mActivity).addItems(names, (dialog, position) -> {
            dialog.dismiss();
            // Adding a source is refused while a round runs or when the shelf is empty.
            if (count > 0 || entityList.isEmpty()) {
                showFailTips(count > 0 ? "正在加载中..." : "暂无数据！");
                return;
            }
            // count is set before the presenter starts, so no end can arrive while count is still
            // zero and be ignored. For example, 5 entities set count to 5.
            startRound(entityList.size());
            presenter.addEntityInfo(entityList, sourceList.get(position));
        }).show();
    }

    private void startRound(int size) {
        count = size;
        errorMsg = new StringBuilder();
        showLoadingDialog("正在加载中...");
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new BaseQuickAdapter<Entity, BaseViewHolder>(R.layout.item_entity) {
                @Override
                protected void convert(BaseViewHolder holder, Entity entity) {
                    // Updated entities get a prefix on their title. The detail shows the source
                    // name in brackets, then the latest chapter.
                    holder.setText(R.id.tvTitle, (entity.isUpdate() ? "【更新】" : "") + entity.getTitle());
                    holder.setText(R.id.tvDetail, "【" + SourceUtil.getSourceName(entity.getInfo().getSourceId())
                            + "】" + entity.getInfo().getUpdateChapter());
                    ImageUtil.showCover(holder.getView(R.id.ivCover), entity.getInfo().getImgUrl());
                }
            };
        }
        return adapter;
    }

    /**
     * Called by a pull: checks the shelf for updates.
     */
    @Override
    protected void requestServer() {
        // A pull during a round, or on an empty shelf, only ends the refresh.
        if (count == 0 && !entityList.isEmpty()) {
            startRound(entityList.size());
            presenter.checkUpdate(entityList);
        } else {
            onComplete(null);
        }
    }

    private void showShelf() {
        // The title joins the content name with the shelf label, so it follows a content switch
        // made on the person screen.
        QMUIQQFaceView faceView = mTopLayout.setTitle(ValueEnum.CONTENT_NAME.value() + "书架");
        faceView.getPaint().setFakeBoldText(true);
        entityList = DBUtil.findEntityList(DBUtil.STATUS_FAV);
        isFirst = true;
        // An empty shelf shows the empty page instead of the list.
        if (entityList.isEmpty()) {
            showEmptyPage("书架空空如也！");
        } else {
            onComplete(entityList);
        }
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag) {
        if (errorMsg != null) {
            this.errorMsg.append(errorMsg);
        }
        // The count > 0 guard ignores ends that arrive outside a round, so count never goes below
        // zero. With 3 entities, the third end brings count to 0: the dialog closes, the shelf
        // reloads, and the errors or the success tip are shown.
        if (count > 0 && --count == 0) {
            hideLoadingDialog();
            showShelf();
            if (this.errorMsg.length() > 0) {
                showFailTips(this.errorMsg.toString());
            } else {
                showSuccessTips("加载完毕！");
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        Entity entity = (Entity) adapter.getItem(position);
        // The mark of an update goes once the entity is opened.
        if (entity.isUpdate()) {
            entity.setUpdate(false);
            // The cleared update mark is saved back with favourite status, so it stays gone after
            // the shelf reloads.
            DBUtil.save(entity, DBUtil.STATUS_FAV);
        }
        startFragment(new ChapterFragment(entity));
    }

    @Override
    public ShelfPresenter getPresenter() {
        return presenter;
    }
}
