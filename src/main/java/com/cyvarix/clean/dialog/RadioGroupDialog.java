/*
 * Offers a choice between two radio options and closes as soon as one is picked, passing the
 * choice on to the caller's listener; the cancel text only closes it. The setters return the
 * dialog, so calls can be chained after construction.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvarix.clean.R;

public class RadioGroupDialog extends BaseDialog {

    private RadioGroup.OnCheckedChangeListener checkedListener;
    private View contentView;

    public RadioGroupDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    /**
     * Must be set before the user picks an option, because the group listener calls it without a
     * null check.
     */
    public RadioGroupDialog setCheckedListener(RadioGroup.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
        return this;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_radio_group, null);
        ((RadioGroup) contentView.findViewById(R.id.radio_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                dismiss();
                checkedListener.onCheckedChanged(group, checkedId);
            }
        });

        contentView.findViewById(R.id.tv_radio_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }

    /**
     * Passing true checks the fahrenheit button and false checks the celsius one; this needs
     * contentView, so call it after construction.
     */
    public RadioGroupDialog setSelectedOption(boolean option1) {
        if (option1) {
            ((RadioButton) contentView.findViewById(R.id.setting_radio_fahrenheit)).setChecked(true);
        } else {
            ((RadioButton) contentView.findViewById(R.id.setting_radio_celsius)).setChecked(true);
        }
        return this;
    }
}
