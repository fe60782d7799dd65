// Stand-in for the.one.base.ui.fragment.BaseGroupListFragment (UI base library that no registry
// serves), built on QMUI's group list.
package the.one.base.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import the.one.base.R;

/**
 * A QMUIGroupListView in a scroll view. initView builds the rows through addGroupListView; a click
 * on a row reaches onClick with the row as the view.
 */
public abstract class BaseGroupListFragment extends BaseFragment implements View.OnClickListener {

    protected QMUIGroupListView mGroupListView;

    protected QMUICommonListItemView v1, v2, v3;
    protected QMUICommonListItemView v11, v12, v13, v14, v15, v16, v17, v18, v19;
    protected QMUICommonListItemView v21, v22, v23, v24, v25, v26, v27, v28, v29;
    protected QMUICommonListItemView v31, v32, v33, v34, v35, v36, v37, v38, v39;

    protected abstract void addGroupListView();

    @Override
    protected int getContentViewId() {
        return R.layout.base_group_list;
    }

    /**
     * The colour resource behind the list, 0 for none.
     */
    protected int getScrollViewParentBgColor() {
        return 0;
    }

    @Override
    protected void initView(View rootView) {
        mGroupListView = rootView.findViewById(R.id.groupListView);
        if (getScrollViewParentBgColor() != 0) {
            rootView.findViewById(R.id.groupListParent)
                    .setBackgroundColor(_mActivity.getColor(getScrollViewParentBgColor()));
        }
        addGroupListView();
    }

    @Override
    public void onClick(View view) {
    }

    protected QMUICommonListItemView CreateDetailItemView(String title, String detail) {
        return CreateDetailItemView(title, detail, false);
    }

    /**
     * With isArrow the row shows a chevron.
     */
    protected QMUICommonListItemView CreateDetailItemView(String title, String detail, boolean isArrow) {
        return mGroupListView.createItemView(null, title, detail, QMUICommonListItemView.HORIZONTAL,
                isArrow ? QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON : QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    /**
     * The switch starts as checked; the listener sees only later changes.
     */
    protected QMUICommonListItemView CreateSwitchItemView(String title, boolean checked,
                                                          CompoundButton.OnCheckedChangeListener listener) {
        QMUICommonListItemView itemView = mGroupListView.createItemView(null, title, null,
                QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        itemView.getSwitch().setChecked(checked);
        itemView.getSwitch().setOnCheckedChangeListener(listener);
        return itemView;
    }

    protected QMUICommonListItemView CreateCustomView(String title, View view) {
        QMUICommonListItemView itemView = mGroupListView.createItemView(null, title, null,
                QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        itemView.addAccessoryCustomView(view);
        return itemView;
    }

    protected View getView(int layoutRes) {
        return LayoutInflater.from(_mActivity).inflate(layoutRes, null);
    }

    /**
     * Adds a titled section; null rows are skipped.
     */
    protected void addToGroup(String title, QMUICommonListItemView... itemViews) {
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(_mActivity).setTitle(title);
        for (QMUICommonListItemView itemView : itemViews) {
            if (itemView != null) {
                section.addItemView(itemView, this);
            }
        }
        section.addTo(mGroupListView);
    }
}
