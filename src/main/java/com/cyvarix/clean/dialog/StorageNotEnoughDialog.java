/*
 * Warns that storage is low and offers to free space, with a checkbox that saves whether the
 * warning should be suppressed. The caller supplies the free-up action through setConfirmListener,
 * which returns the dialog for chaining and must be called before the free-up button is pressed.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvarix.clean.R;
import com.cyvarix.core.prefs.SettingsPrefs;

public class StorageNotEnoughDialog extends BaseDialog {

    private View.OnClickListener confirmListener;

    public StorageNotEnoughDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    public StorageNotEnoughDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected View createView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_storage_not_enough, null);
        CheckBox checkbox = contentView.findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved on every toggle, not on confirm, so it is kept even if the
                // user then cancels.
                SettingsPrefs.getInstance().putBoolean("do_not_show_storage_not_enough_dialog", isChecked);
            }
        });

        contentView.findViewById(R.id.tv_storage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.btn_free_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the confirm listener runs with the dialog already closed.
                dismiss();
                confirmListener.onClick(v);
            }
        });

        return contentView;
    }
}
