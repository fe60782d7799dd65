package com.qc.common.util;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.Map;
import java.util.Objects;

/**
 * Choice sheets of the settings screens.
 */
public class PopupUtil {

    /**
     * A bottom sheet of the map's labels, the one of the selected key marked. The listener gets
     * the label as its text.
     */
    public static void showSimpleBottomSheetList(Context context, Map<?, ?> map, Object selected, String title,
                                                 QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener listener) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(context, true);
        int index = 0;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            builder.addItem(String.valueOf(entry.getValue()));
            if (Objects.equals(entry.getKey(), selected)) {
                builder.setCheckedIndex(index);
            }
            index++;
        }
        builder.setTitle(title)
                .setOnSheetItemClickListener(listener)
                .build()
                .show();
    }
}
