/*
 * Cancel closes; Delete closes and then runs the confirm listener.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvarix.clean.R;
import com.cyvarix.core.prefs.SettingsPrefs;

/**
 * Caution before big files are deleted; its "don't show again" box makes the callers delete at
 * once next time.
 */
public class DeleteConfirmDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    public DeleteConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    public DeleteConfirmDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_confirm, null);
        CheckBox checkbox = contentView.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, at once, so the choice sticks even if the user then
                // cancels; unticking writes false again.
                SettingsPrefs.getInstance().putBoolean("do_not_show_big_file_delete_caution", isChecked);
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Delete needs a confirm listener already set, since it is called without a check.
        contentView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs after dismiss, so the deletion starts with the dialog already closed.
                confirmListener.onClick(v);
            }
        });

        return contentView;
    }
}
