/*
 * Wires the category rows of WhatsAppListActivity to WhatsAppFileListActivity. bindViews looks up
 * every row plus its size and count labels, then routes all six rows' clicks to the one onClick.
 * onClick picks a "file_type" code from the clicked row's id: 1 images, 2 videos, 3 audio, 4
 * documents. WhatsAppFileTabs reads this code to choose what its tabs list. Stickers and gifs rows
 * match no case, so their intent carries no code and WhatsAppFileTabs falls back to 0.
 */
package com.cyvarix.clean.function.whatsappclean;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.clean.R;

public class WhatsAppCategoryPanel implements View.OnClickListener{
    /**
     * Supplies both the view lookups and the context for starting the file list.
     */
    private WhatsAppListActivity activity;
    private RelativeLayout imagesLayout;
    private TextView imagesSizeText;
    private TextView imagesCountText;
    private RelativeLayout audioLayout;
    private TextView audioSizeText;
    private TextView audioCountText;
    private RelativeLayout documentsLayout;
    private TextView documentsSizeText;
    private TextView documentsCountText;
    private RelativeLayout stickersLayout;
    private TextView stickersSizeText;
    private TextView stickersCountText;
    private RelativeLayout videosLayout;
    private TextView videosSizeText;
    private TextView videosCountText;
    private RelativeLayout gifsLayout;
    private TextView gifsSizeText;
    private TextView gifsCountText;
    private TextView summarySizeText;
    private TextView summaryCountText;

    public WhatsAppCategoryPanel(WhatsAppListActivity activity){
        this.activity = activity;
    }

    /**
     * Must run after the activity has set its content view. Otherwise findViewById returns null
     * and the setOnClickListener calls below throw.
     */
    public void bindViews(){
       imagesCountText = activity.findViewById(R.id.text_view_images_count);
       imagesSizeText = activity.findViewById(R.id.text_view_images_size);
       stickersLayout = activity.findViewById(R.id.layout_stickers);
       videosCountText = activity.findViewById(R.id.text_view_videos_count);
       videosSizeText = activity.findViewById(R.id.text_view_videos_size);
       imagesLayout = activity.findViewById(R.id.layout_images);
       audioCountText = activity.findViewById(R.id.text_view_audio_count);
       audioSizeText = activity.findViewById(R.id.text_view_audio_size);
       videosLayout = activity.findViewById(R.id.layout_videos);
       gifsCountText = activity.findViewById(R.id.text_view_gifs_count);
       gifsSizeText = activity.findViewById(R.id.text_view_gifs_size);
       gifsLayout = activity.findViewById(R.id.layout_gifs);
       documentsCountText = activity.findViewById(R.id.text_view_documents_count);
       documentsSizeText = activity.findViewById(R.id.text_view_documents_size);
       documentsLayout = activity.findViewById(R.id.layout_documents);
       stickersCountText = activity.findViewById(R.id.text_view_stickers_count);
       stickersSizeText = activity.findViewById(R.id.text_view_stickers_size);
       audioLayout = activity.findViewById(R.id.layout_audio);
       summaryCountText = activity.findViewById(R.id.text_view_summary_count);
       summarySizeText = activity.findViewById(R.id.text_view_summary_size);
       // All rows share this instance as listener; onClick tells them apart by view id.
       stickersLayout.setOnClickListener(this);
       imagesLayout.setOnClickListener(this);
       videosLayout.setOnClickListener(this);
       gifsLayout.setOnClickListener(this);
       documentsLayout.setOnClickListener(this);
       audioLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new intent on every click, so a code from an earlier click never carries over.
        Intent intent = new Intent(activity, WhatsAppFileListActivity.class);
        switch (v.getId()){
            case R.id.layout_images:
                intent.putExtra("file_type", 1);
                break;
            case R.id.layout_videos:
                intent.putExtra("file_type", 2);
                break;
            case R.id.layout_audio:
                intent.putExtra("file_type", 3);
                break;
            case R.id.layout_documents:
                intent.putExtra("file_type", 4);
                break;
        }
        // Starts the list screen even when no case matched, in which case it has no "file_type"
        // extra.
        activity.startActivity(intent);
    }
}
