/*
 * Handles clicks on the six rows of the list screen owned by FbCleanListActivity. The constructor
 * only stores the activity. bindViews then looks up each row's layout, title and subtitle by id
 * and registers this object as the click listener on rows 1 to 5. Clicks arrive in onClick, which
 * dispatches on the clicked view's id, and only the row4 layout opens another screen,
 * FbGalleryActivity.
 */
package com.cyvarix.clean.function.fbclean;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;

class FbCleanListClickListener implements View.OnClickListener {
    private TextView row0Title;
    private TextView row0Subtitle;
    private RelativeLayout row0Layout;
    private TextView row1Title;
    private TextView row1Subtitle;
    private RelativeLayout row1Layout;


    private TextView row2Title;
    private TextView row2Subtitle;
    private RelativeLayout row2Layout;

    private TextView row3Title;
    private TextView row3Subtitle;
    private RelativeLayout row3Layout;

    private TextView row4Title;
    private TextView row4Subtitle;
    private RelativeLayout row4Layout;

    private TextView row5Title;
    private TextView row5Subtitle;
    private RelativeLayout row5Layout;

    /**
     * Source of every view lookup and the context used to start FbGalleryActivity.
     */
    private FbCleanListActivity activity;

    FbCleanListClickListener(FbCleanListActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run after the activity's layout is inflated; otherwise findViewById returns null and
     * the setOnClickListener calls below throw NullPointerException.
     */
    void bindViews() {
        row0Layout = activity.findViewById(R.id.fb_clean_row0);
        row0Title = activity.findViewById(R.id.fb_clean_messenger_title);
        row0Subtitle = activity.findViewById(R.id.fb_clean_messenger_subtitle);

        row1Layout = activity.findViewById(R.id.fb_clean_row1);
        row1Title = activity.findViewById(R.id.fb_clean_like_title);
        row1Subtitle = activity.findViewById(R.id.fb_clean_like_subtitle);

        row2Layout = activity.findViewById(R.id.fb_clean_row2);
        row2Title = activity.findViewById(R.id.fb_clean_friend_title);
        row2Subtitle = activity.findViewById(R.id.fb_clean_friend_subtitle);

        row3Layout = activity.findViewById(R.id.fb_clean_row3);
        row3Title = activity.findViewById(R.id.fb_clean_save_title);
        row3Subtitle = activity.findViewById(R.id.fb_clean_save_subtitle);

        row4Layout = activity.findViewById(R.id.fb_clean_row4);
        row4Title = activity.findViewById(R.id.fb_clean_gallery_title);
        row4Subtitle = activity.findViewById(R.id.fb_clean_gallery_subtitle);

        row5Layout = activity.findViewById(R.id.fb_clean_row5);
        row5Title = activity.findViewById(R.id.fb_clean_post_title);
        row5Subtitle = activity.findViewById(R.id.fb_clean_post_subtitle);

        // Row 0 is looked up but gets no listener here, so tapping it never reaches onClick.
        row1Layout.setOnClickListener(this);
        row2Layout.setOnClickListener(this);
        row3Layout.setOnClickListener(this);
        row4Layout.setOnClickListener(this);
        row5Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row, so the view id tells them apart; clicks on rows 1, 2, 3
        // and 5 match no case and have no effect.
        switch (v.getId()) {
            case R.id.fb_clean_row4:
                activity.startActivity(new Intent(activity, FbGalleryActivity.class));
                break;
        }
    }
}
