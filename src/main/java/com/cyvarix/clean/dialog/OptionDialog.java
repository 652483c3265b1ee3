/*
 * Shows the option layout and leaves both buttons to one caller-supplied listener.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvarix.clean.R;

/**
 * Delete confirmation for duplicate photos. Both buttons report to one listener, which tells them
 * apart by view id (btn_cancel, btn_remove) and dismisses the dialog itself.
 */
public class OptionDialog extends BaseDialog {

    /**
     * Set during the base constructor and must keep no initializer, or setListener would find it
     * null.
     */
    private View contentView;

    public OptionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
        return contentView;
    }

    public void setListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        // Nothing reacts to the buttons until setListener is called.
        contentView.findViewById(R.id.btn_remove).setOnClickListener(listener);
    }
}
