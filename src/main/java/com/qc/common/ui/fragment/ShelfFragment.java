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
import com.qc.common.util.SourceUtil;
import com.qc.mycomic.R;
import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.util.ArrayList;
import java.util.List;

import the.one.base.ui.fragment.BaseListFragment;
import the.one.base.util.QMUIPopupUtil;

import top.dalnetra.common.model.Entity;
import top.dalnetra.common.model.Source;

/**
 * The home screen: the shelf entities of the current content. Pulling checks them for updates, the
 * menu adds a source to every entity.
 */
public class ShelfFragment extends BaseListFragment<Entity> implements ShelfView {

    private final ShelfPresenter presenter = new ShelfPresenter();
    private List<Entity> entityList = new ArrayList<>();
    private BaseQuickAdapter<Entity, BaseViewHolder> adapter;
    /**
     * Ends still to come in the running round, and the errors it reported so far.
     */
    private int count;
    private StringBuilder errorMsg = new StringBuilder();

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        QMUIQQFaceView faceView = mTopLayout.setTitle(ValueEnum.CONTENT_NAME.value() + "书架");
        mTopLayout.setTitleGravity(Gravity.CENTER);
        faceView.getPaint().setFakeBoldText(true);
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
        requestServer();
    }

    private void showMenu(View view) {
        List<Source> sourceList = SourceUtil.getSourceList();
        String[] names = new String[sourceList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "添加图源：" + sourceList.get(i).getSourceName();
        }
        QMUIPopup[] popup = new QMUIPopup[1];
        popup[0] = QMUIPopupUtil.createListPop(_mActivity, names, (a, v, position) -> {
            popup[0].dismiss();
            if (count > 0 || entityList.isEmpty()) {
                showFailTips(count > 0 ? "正在加载中..." : "暂无数据！");
                return;
            }
            startRound(entityList.size());
            presenter.addEntityInfo(entityList, sourceList.get(position));
        });
        popup[0].show(view);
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
                    holder.setText(R.id.tvTitle, (entity.isUpdate() ? "【更新】" : "") + entity.getTitle());
                    holder.setText(R.id.tvDetail, "【" + SourceUtil.getSourceName(entity.getInfo().getSourceId())
                            + "】" + entity.getInfo().getUpdateChapter());
                }
            };
        }
        return adapter;
    }

    /**
     * The first call shows the shelf; every later call (a pull) checks the shelf for updates.
     */
    @Override
    protected void requestServer() {
        if (isFirst) {
            showShelf();
        } else if (count == 0 && !entityList.isEmpty()) {
            startRound(entityList.size());
            presenter.checkUpdate(entityList);
        } else {
            onComplete(null);
        }
    }

    private void showShelf() {
        entityList = DBUtil.findEntityList();
        adapter.setList(entityList);
        if (entityList.isEmpty()) {
            showEmptyPage("书架空空如也！");
        }
    }

    @Override
    public void loadSourceEnd(String errorMsg, String result, String tag) {
        if (errorMsg != null) {
            this.errorMsg.append(errorMsg);
        }
        if (count > 0 && --count == 0) {
            hideLoadingDialog();
            onComplete(null);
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
        startFragment(new ChapterFragment(entityList.get(position)));
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    protected int setType() {
        return 1;
    }

    @Override
    public ShelfPresenter getPresenter() {
        return presenter;
    }
}
