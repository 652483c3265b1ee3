/*
 * Message and a progress bar whose maximum and value the caller drives.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvarix.clean.R;

public class ProgressDialog extends BaseDialog {

    private TextView messageView;
    private ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        // Both views are found while the base constructor runs, so the setters work straight after
        // construction.
        messageView = contentView.findViewById(R.id.tv_progress_message);
        progressBar = contentView.findViewById(R.id.progress_bar);
        return contentView;
    }

    public ProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Set the maximum before reporting progress; ProgressBar keeps progress within 0 and the
     * maximum.
     */
    public ProgressDialog setMax(int max) {
        progressBar.setMax(max);
        return this;
    }

    public void setProgress(int progress) {
        // Returns nothing, so it ends a call chain.
        progressBar.setProgress(progress);
    }
}
