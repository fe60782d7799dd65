// Stand-in for the.one.base.util.QMUIPopupUtil (UI base library that no registry serves), built on
// QMUI's popups and a BRVAH adapter.
package the.one.base.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;

import java.util.Arrays;

public class QMUIPopupUtil {

    /**
     * A popup listing the texts; a click on row i reaches the listener with position i. The
     * caller shows it at a view.
     */
    public static QMUIPopup createListPop(Context context, String[] texts, OnItemClickListener listener) {
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, Arrays.asList(texts)) {
            @Override
            protected void convert(BaseViewHolder holder, String text) {
                holder.setText(android.R.id.text1, text);
            }
        };
        adapter.setOnItemClickListener(listener);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return QMUIPopups.popup(context, QMUIDisplayHelper.dp2px(context, 160))
                .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                .view(recyclerView);
    }
}
