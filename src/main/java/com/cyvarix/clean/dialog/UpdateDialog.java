/*
 * Announces an available update with a message, a swinging icon and two buttons, all wired up in
 * the constructor once createView has inflated contentView during super(activity). Update passes
 * the package name to NavigationHelper.openMarket, and cancel saves the offered versionCode to
 * preferences. Both then dismiss the dialog, which is its own click listener and tells the buttons
 * apart by view id.
 */
package com.cyvarix.clean.dialog;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.prefs.SettingsPrefs;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private String message;
    private String packageName;
    private int versionCode;
    private ImageView iconView;

    public UpdateDialog(MainActivity activity, String message, String packageName, int versionCode) {
        super(activity);
        this.message = message;
        this.packageName = packageName;
        this.versionCode = versionCode;
        initViews();
    }

    private void initViews() {
        TextView textView = contentView.findViewById(R.id.tv_message);
        // Turns each literal backslash-n pair in the message into a real line break, so a message
        // stored as one line can span several.
        textView.setText(message.replace("\\n", "\n"));

        contentView.findViewById(R.id.tv_update_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_update).setOnClickListener(this);

        iconView = contentView.findViewById(R.id.iv_update_icon);

        startIconAnimation();

    }

    private void startIconAnimation() {
        int width = getIconWidth();

        // Pivoting at the top centre makes the rotation swing the icon from its top edge; the
        // width comes from the layout params, so it is the declared pixel width.
        iconView.setPivotX(width / 2);
        iconView.setPivotY(0);

        // Seven angle keyframes are spread evenly over 6000 ms, so each step takes 1000 ms: two
        // full swings between 30 and -30, then 12, -6 and rest at 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "rotation", 30, -30, 30, -30, 12, -6, 0);
        animator.setDuration(6000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private int getIconWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        return params.width;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_cancel:
                SettingsPrefs.getInstance().putInt("last_firebase_version_code", versionCode);
                dismiss();
                break;
            case R.id.btn_update:
                NavigationHelper.openMarket(context, packageName);
                dismiss();
                break;
        }
    }
}
