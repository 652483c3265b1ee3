/*
 * Shows the details of one media item: a type label and icon chosen by its media type, then its
 * name, formatted size, modified time and path, with buttons to open the file or close. The
 * constructor fills the views straight after super(context), so createView must already have
 * inflated contentView by then. When the item is null, the layout stays as inflated and neither
 * button gets a listener.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvarix.clean.R;
import com.cyvarix.core.media.MediaHelper;
import com.cyvarix.core.media.MediaItem;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.core.prefs.TimeFormat;

public class FileInfoDialog extends BaseDialog {

    private MediaItem item;
    private View contentView;

    public FileInfoDialog(Context context, MediaItem mediaItem) {
        super(context);
        item = mediaItem;
        updateContent();
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_info, null);
        return contentView;
    }

    public void updateContent() {
        ImageView icon = contentView.findViewById(R.id.iv_icon);
        TextView title = contentView.findViewById(R.id.tv_title);
        TextView size = contentView.findViewById(R.id.tv_size);
        TextView modifyDate = contentView.findViewById(R.id.tv_modify_date);
        TextView path = contentView.findViewById(R.id.tv_path);
        TextView type = contentView.findViewById(R.id.tv_type);

        if (item != null) {

            // Type 2 is labelled Music and takes its icon from album art looked up by albumId; if
            // Glide fails to load that, the music_default drawable is shown instead.
            if (item.mediaType == 2) {
                type.setText("Music");
                Glide.with(context)
                        .load(MediaHelper.getInstance().getAlbumArt(context, item.albumId))
                        .error(Glide.with(context).load(R.drawable.music_default))
                        .into(icon);
            } else if (item.mediaType == 4) {
                type.setText("Apk");
                // An Apk item with no icon drawable of its own falls back to apk_default.
                if (item.icon == null) {
                    icon.setImageResource(R.drawable.apk_default);
                } else {
                    icon.setImageDrawable(item.icon);
                }
            } else if (item.mediaType == 3) {
                type.setText("Video");
                Glide.with(context).load(item.path).into(icon);
            } else {
                type.setText("Image");
                Glide.with(context).load(item.path).into(icon);
            }

            title.setText(item.displayName);
            size.setText(SizeFormat.formatSize(item.size));
            modifyDate.setText(TimeFormat.formatDateTime(item.dateModified));
            path.setText(item.path);

            // Opening hands the path to BigFileManager and then closes the dialog.
            contentView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigFileManager.getInstance().openFile(context, item.path);
                    dismiss();
                }
            });

            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
