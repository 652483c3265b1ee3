/*
 * Shows an offer to remove ads, with a close icon and a purchase button. Closing only dismisses
 * the dialog. Purchasing dismisses it, stores -1 under last_show_remove_ads_day and then opens
 * RemoveAdsActivity from the dialog's context.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvarix.clean.R;
import com.cyvarix.clean.function.removeads.RemoveAdsActivity;
import com.cyvarix.core.prefs.SettingsPrefs;

public class RemoveAdsDialog extends BaseDialog {

    public RemoveAdsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_remove_ads, null);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.btn_go_to_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the purchase screen is launched, and context must be
                // able to start an activity.
                dismiss();

                SettingsPrefs.getInstance().putLong("last_show_remove_ads_day", -1);
                context.startActivity(new Intent(context, RemoveAdsActivity.class));
            }
        });

        return contentView;
    }
}
