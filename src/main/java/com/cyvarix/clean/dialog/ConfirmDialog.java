/*
 * A message with Cancel and OK; Cancel only closes, OK closes and then calls the confirm listener.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;

public class ConfirmDialog extends BaseDialog {

    /**
     * Set during the base constructor by createView, so setMessage works right after construction;
     * it must keep no initializer.
     */
    private TextView messageView;
    private View.OnClickListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Must be set before OK can be tapped, since the OK handler calls it without a check.
     */
    public ConfirmDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        messageView = contentView.findViewById(R.id.tv_message);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener may open another
                // dialog.
                dismiss();
                confirmListener.onClick(v);
            }
        });

        return contentView;
    }
}
