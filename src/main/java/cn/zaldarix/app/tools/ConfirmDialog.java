/*
 * A dialog built from the dialog_confirm layout; setContent fills its four views. Each setPart
 * call sets one view's text, its visibility and what a tap on it does.
 */
package cn.zaldarix.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.zaldarix.lixiangchuxing.R;

/**
 * A dialog with a title, a text, a confirm and a cancel button. A null title or cancel text hides
 * that part; a button without a listener just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView, because requestWindowFeature fails once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // false keeps the back key from closing the dialog.
        setCancelable(cancelable);
    }

    public void setContent(String title, String content, String confirmText, String cancelText,
                           final ConfirmDialogListener onConfirm, final ConfirmDialogListener onCancel) {
        // The title and content views also get a click handler, so tapping either one dismisses
        // the dialog.
        setPart(R.id.tv_dialog_title, title, null);
        setPart(R.id.tv_dialog_content, content, null);
        setPart(R.id.btn_dialog_confirm, confirmText, onConfirm);
        setPart(R.id.btn_dialog_cancel, cancelText, onCancel);
    }

    private void setPart(int id, String text, final ConfirmDialogListener listener) {
        TextView view = (TextView) findViewById(id);
        // A null text hides the view; any other text, including an empty one, keeps it visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the dismiss, so it must close the dialog itself if the
                // dialog should close. Both buttons call onConfirm, the interface's only method.
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }
}
