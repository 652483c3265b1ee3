/*
 * Shows one BigFileBean's title, size, date and path, with Open and Cancel buttons. Callers
 * construct it, call bindItem and setClickListener, then show.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.core.bigfile.BigFileBean;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.prefs.SizeFormat;

/**
 * Details of one big file. Size and date are formatted here from size and lastModified (seconds),
 * since not every caller fills the formatted copies.
 */
public class FileDetailDialog extends BaseDialog {

    /**
     * Set in createView during the base constructor, so bindItem can use it; it must keep no
     * initializer.
     */
    private View contentView;
    private View.OnClickListener clickListener;

    public FileDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_detail, null);

        contentView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the confirm dialogs, the listener runs before the dialog closes; it must
                // be set before Open is tapped.
                clickListener.onClick(v);
                dismiss();
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }

    /**
     * Rewrites all four rows on each call, so the same dialog can be bound again; size goes
     * through SizeFormat.formatSize and lastModified through BigFileManager.formatTime before
     * filling the format strings.
     */
    public FileDetailDialog bindItem(BigFileBean file) {
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(file.title);
        ((TextView) contentView.findViewById(R.id.tv_size)).setText(context.getString(R.string.dialog_detail_size, SizeFormat.formatSize(file.size)));
        ((TextView) contentView.findViewById(R.id.tv_modify_date)).setText(context.getString(R.string.dialog_detail_modify_date, BigFileManager.getInstance().formatTime(file.lastModified)));
        ((TextView) contentView.findViewById(R.id.tv_path)).setText(file.path);
        return this;
    }

    /**
     * The listener runs when Open is tapped; the dialog closes after it returns.
     */
    public FileDetailDialog setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
