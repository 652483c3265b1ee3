/*
 * Subclasses supply a theme id and a content view; the base builds a title-less dialog from them
 * and exposes cancel, show and dismiss.
 */
package com.cyvarix.clean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Wraps an android.app.Dialog. The content view is made by createView inside this constructor,
 * before the subclass's own fields are initialised.
 */
public abstract class BaseDialog {

    protected Context context;
    private Dialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
        // A theme id of 0 gives the context's default dialog theme.
        dialog = new Dialog(context, getThemeResId());
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
    }

    /**
     * Called from the constructor, so implementations must not read subclass fields.
     */
    protected abstract int getThemeResId();

    protected abstract View createView();

    public BaseDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
