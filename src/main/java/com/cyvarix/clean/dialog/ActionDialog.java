/*
 * Shows a yes/no prompt from the dialog_action layout and leaves all button handling to the
 * caller.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvarix.clean.R;

/**
 * Asks whether the best photo of a group may be selected too. Both buttons report to one
 * listener, which tells them apart by view id (yes, no) and dismisses the dialog itself.
 */
public class ActionDialog extends BaseDialog {

    /**
     * Assigned inside the base constructor through createView; it must stay without an
     * initializer, or field initialisation after super() would reset it to null.
     */
    private View contentView;

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_action, null);
        return contentView;
    }

    public void setListener(View.OnClickListener listener) {
        // Both buttons share the one listener; nothing is wired until this is called.
        contentView.findViewById(R.id.yes).setOnClickListener(listener);
        contentView.findViewById(R.id.no).setOnClickListener(listener);
    }
}
