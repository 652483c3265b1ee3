/*
 * Offers the tutorial video with Watch and Later; either tap records that the offer was shown,
 * closes the dialog, and Watch also opens the video.
 */
package com.cyvarix.clean.dialog;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvarix.clean.R;
import com.cyvarix.clean.main.MainActivity;
import com.cyvarix.clean.utils.NavigationHelper;
import com.cyvarix.core.prefs.SettingsPrefs;

/**
 * Recommends the tutorial video once: either answer sets have_showed_recommend_video.
 */
public class RecommendVideoDialog extends BaseDialog implements View.OnClickListener {

    private MainActivity activity;

    public RecommendVideoDialog(MainActivity activity) {
        super(activity);
        // Assigned only after super(), so createView, which runs inside it, must use context
        // instead.
        this.activity = activity;
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_video, null);
        contentView.findViewById(R.id.btn_watch).setOnClickListener(this);
        contentView.findViewById(R.id.tv_later).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Set before anything else so the offer counts as shown for both answers.
        SettingsPrefs.getInstance().putBoolean("have_showed_recommend_video", true);
        dismiss();
        if (v.getId() == R.id.btn_watch) {
            // Only Watch opens the video, tagged with the "recommendDialog" source.
            NavigationHelper.openTutorialVideo(activity, "recommendDialog");
        }
    }
}
