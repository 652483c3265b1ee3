/*
 * Shows a dialog whose subtitle reports a count given at construction, and lets the caller handle
 * both of its buttons with one listener. The constructor relies on createView having inflated
 * contentView during super(context) before updateText reads it.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;

public class CountDialog extends BaseDialog {

    private View contentView;
    private int count;
    private View.OnClickListener clickListener;

    public CountDialog(Context context, int count) {
        super(context);
        this.count = count;

        updateText();
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    /**
     * The same listener goes on both cancel and ok, and neither button dismisses the dialog, so
     * the caller must tell them apart by view id and dismiss it itself.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.dialog_ok).setOnClickListener(clickListener);
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_count, null);
        return contentView;
    }

    public void updateText() {
        ((TextView) contentView.findViewById(R.id.tv_subtitle)).setText(String.format(context.getResources().getString(R.string.subtitle_show_count), count));
    }
}
