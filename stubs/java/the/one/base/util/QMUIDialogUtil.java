// Stand-in for the.one.base.util.QMUIDialogUtil (UI base library that no registry serves), built on
// QMUI's dialog builders.
package the.one.base.util;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

public class QMUIDialogUtil {

    /**
     * Called for each button of an edit text dialog: index 0 is "取消", 1 is "确定".
     */
    public interface OnEditTextConfirmClickListener {
        void getEditText(QMUIDialog dialog, CharSequence text, int index);
    }

    /**
     * A shown message dialog with one button that closes it.
     */
    public static QMUIDialog showSimpleDialog(Context context, String title, String msg) {
        return new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .addAction("确定", (dialog, index) -> dialog.dismiss())
                .show();
    }

    /**
     * A message dialog with "取消" (closes it) and "确定" (the listener); the caller shows it.
     */
    public static QMUIDialog showSimpleDialog(Context context, String title, String msg,
                                              QMUIDialogAction.ActionListener listener) {
        return new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .addAction("取消", (dialog, index) -> dialog.dismiss())
                .addAction("确定", listener)
                .create();
    }

    /**
     * A shown message dialog with two buttons and their listeners.
     */
    public static QMUIDialog showPositiveDialog(Context context, String title, String msg,
                                                String leftText, QMUIDialogAction.ActionListener leftListener,
                                                String rightText, QMUIDialogAction.ActionListener rightListener) {
        return new QMUIDialog.MessageDialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .addAction(leftText, leftListener)
                .addAction(0, rightText, QMUIDialogAction.ACTION_PROP_POSITIVE, rightListener)
                .show();
    }

    /**
     * A shown dialog with an edit text; both buttons hand the typed text (a String) to the
     * listener.
     */
    public static QMUIDialog showEditTextDialog(Context context, String title, String text, String hint,
                                                OnEditTextConfirmClickListener listener) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
        builder.setTitle(title)
                .setDefaultText(text)
                .setPlaceholder(hint)
                .addAction("取消", (dialog, index) ->
                        listener.getEditText(dialog, builder.getEditText().getText().toString(), index))
                .addAction("确定", (dialog, index) ->
                        listener.getEditText(dialog, builder.getEditText().getText().toString(), index));
        return builder.show();
    }
}
