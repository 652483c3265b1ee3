/*
 * Feeds a RecyclerView with a banner row at position 0 followed by one row per app from the list
 * given to setAppList. App rows show label, install date, size and icon. A row tap goes to the
 * registered OnAppClickListener, which AppResetHelper supplies.
 */
package com.cyvarix.clean.function.clean.reset;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.R;
import com.cyvarix.core.app2.AppInfo;
import com.cyvarix.core.app2.AppUtils;
import com.cyvarix.core.prefs.SizeFormat;
import com.cyvarix.publisher.AdManager;

import java.util.ArrayList;
import java.util.List;

public class AppResetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * This is the adapter's own list: setAppList copies the elements in, so a later sort of the
	 * caller's list only shows after another setAppList call.
	 */
	private List<AppInfo> appList = new ArrayList<>();
	private Context context;
	private OnAppClickListener clickListener;

	interface OnAppClickListener {
		void onAppClick(AppInfo appInfo);
	}

	private class AppViewHolder extends RecyclerView.ViewHolder {
		TextView dateView;
		ImageView iconView;
		TextView nameView;
		TextView sizeView;

		AppViewHolder(View view) {
			super(view);
			this.nameView = view.findViewById(R.id.name_view);
			this.dateView = view.findViewById(R.id.date_view);
			this.sizeView = view.findViewById(R.id.size_view);
			this.iconView = view.findViewById(R.id.icon_view);
		}
	}

	private class BannerViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout container;

		BannerViewHolder(View view) {
			super(view);
			this.container = view.findViewById(R.id.banner_container);
		}
	}

	public AppResetAdapter(Context context) {
		this.context = context;
	}

	public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
		this.clickListener = onAppClickListener;
	}

	public void setAppList(List<AppInfo> list) {
		this.appList.clear();
		this.appList.addAll(list);
		notifyDataSetChanged();
	}

	// One extra row at the top holds the banner
	@Override
	public int getItemCount() {
		return this.appList == null ? 0 : this.appList.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the banner row and type 2 an app row; onCreateViewHolder builds a banner
		// holder for any type other than 2.
		return position == 0 ? 1 : 2;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof AppViewHolder) {
			AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
			// Shifts by one for the banner row, so position 3 reads appList index 2.
			final AppInfo appInfo = this.appList.get(position - 1);
			StringBuilder sb = new StringBuilder();
			sb.append(this.context.getString(R.string.app_installed_on));
			sb.append(" ");
			// dataSize is formatted as the date shown after the installed-on text; AppResetHelper
			// fills it from the package's first install time.
			sb.append(AppUtils.formatDate(appInfo.dataSize));
			String dateText = sb.toString();
			appViewHolder.nameView.setText(appInfo.label);
			appViewHolder.dateView.setText(dateText);
			appViewHolder.sizeView.setText(appInfo.size > 0 ? SizeFormat.formatSize(appInfo.size) : "--");
			Glide.with(this.context).load(appInfo.icon).apply(new RequestOptions().error(R.drawable.ic_placeholder).centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(appViewHolder.iconView);
			// The listener is replaced on each bind and holds that bind's appInfo, so a recycled
			// row reports the app it now shows; with no listener set, a tap does nothing.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (AppResetAdapter.this.clickListener != null) {
						AppResetAdapter.this.clickListener.onAppClick(appInfo);
					}
				}
			});
			return;
		}
		// Only the position 0 row reaches here, and the banner is requested again under the
		// banner_app_reset placement every time that row is bound.
		AdManager.getInstance().showBanner(((BannerViewHolder) viewHolder).container, "banner_app_reset");
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		if (viewType == 2) {
			return new AppViewHolder(inflater.inflate(R.layout.item_reset_app, viewGroup, false));
		}
		return new BannerViewHolder(inflater.inflate(R.layout.layout_banner_row, viewGroup, false));
	}
}
