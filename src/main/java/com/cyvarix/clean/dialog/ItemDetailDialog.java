/*
 * Fills the item-detail layout from one AppInfo in the constructor and closes on OK; callers only
 * need to show it.
 */
package com.cyvarix.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.core.app2.AppInfo;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.prefs.SizeFormat;

/**
 * Details of an installed app. AppInfo as the app manager fills it: sourceDir holds the package
 * name, packageName the version name, dataSize the install time and cacheSize the update time.
 */
public class ItemDetailDialog extends BaseDialog {

    /**
     * Set in createView during the base constructor and used by bindInfo right after it; it must
     * keep no initializer.
     */
    private View contentView;

    public ItemDetailDialog(Context context, AppInfo info) {
        super(context);
        // Safe to bind here because super() has already run createView.
        bindInfo(info);
    }

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_item_detail, null);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    /**
     * Each text row fills a format string with one AppInfo field; size goes through
     * SizeFormat.formatSize and both times through AppUtils.formatDate.
     */
    private void bindInfo(AppInfo info) {
        ((ImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(info.icon);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(info.label);
        ((TextView) contentView.findViewById(R.id.tv_version)).setText(context.getString(R.string.dialog_detail_version, info.packageName));
        ((TextView) contentView.findViewById(R.id.tv_package)).setText(context.getString(R.string.dialog_detail_package, info.sourceDir));
        ((TextView) contentView.findViewById(R.id.tv_size)).setText(context.getString(R.string.dialog_detail_size, SizeFormat.formatSize(info.size)));
        ((TextView) contentView.findViewById(R.id.tv_install_date)).setText(context.getString(R.string.dialog_detail_install_date, AppUtils.formatDate(info.dataSize)));
        ((TextView) contentView.findViewById(R.id.tv_update_date)).setText(context.getString(R.string.dialog_detail_update_date, AppUtils.formatDate(info.cacheSize)));
    }
}
