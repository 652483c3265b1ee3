/*
 * Drives a RecyclerView of junk categories in two modes. Until setItems is called, it shows five
 * header rows, one per category, each with a spinning icon and a size text read from the
 * JunkCleaner singleton. The views bound there are kept in sizeLabels and spinners, so
 * updateSizeLabels and resetSpinners can refresh them in place during a scan. After setItems, rows
 * come from the CleanItem list (category headers and their children) plus one footer row. Checkbox
 * and header clicks change the shared items list through CleanUtils, post a CleanChangedEvent on
 * the default EventBus and redraw the whole list.
 */
package com.cyvarix.clean.function.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.cyvarix.clean.function.clean.model.CleanItem;
import com.cyvarix.clean.function.clean.event.CleanChangedEvent;
import com.cyvarix.clean.function.clean.util.CleanUtils;
import com.cyvarix.core.clean.JunkCleaner;
import com.cyvarix.core.clean.util.AppInfoUtil;

/**
 * 扫描列表的Adapter
 */
public class CleanAdapter extends RecyclerView.Adapter {

	// 各个分类的 check 图标
	private static final int[] checkIcons = { R.drawable.ic_checkbox_on, R.drawable.ic_checkbox_partial,
			R.drawable.ic_checkbox_off };
	// 各个分类的 图标
	private static final int[] itemIcons = { R.drawable.clean_header_cache, R.drawable.clean_header_apk,
			R.drawable.clean_header_residual, R.drawable.clean_header_ad, R.drawable.clean_header_memory };
	// 各个分类的 标题
	private static final int[] itemTitles = { R.string.junk_cache, R.string.junk_apk,
			R.string.junk_residual, R.string.junk_ad, R.string.junk_memory };

	private boolean[] defaults = new boolean[] { true, true, true, true, true };
	// 各个分类 是否展开
	private boolean[] expanded = new boolean[] { true, true, true, true, false };
	/**
	 * Set once any header is bound in the initial mode; until then updateSizeLabels and
	 * resetSpinners do nothing.
	 */
	private boolean viewsBound;
	/**
	 * Selects the mode: false shows the five initial headers, true shows the items plus a footer.
	 * Only setItems sets it.
	 */
	private boolean hasItems;

	/**
	 * In the initial mode, true shows the checked icon with no animation instead of the spinner.
	 */
	private boolean dataLoaded;

	/**
	 * Size views of the initial headers, indexed by category; a slot stays null until that row has
	 * been bound.
	 */
	private TextView[] sizeLabels = new TextView[5];

	/**
	 * Check icon views of the initial headers, indexed by category, used to stop the spinner
	 * later.
	 */
	private ImageView[] spinners = new ImageView[5];

	private Context context;
	private JunkCleaner cleaner;
	private List<CleanItem> items; // 所有数据
	private RotateAnimation spinAnimation;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            {@link android.content.Context}
	 */
	public CleanAdapter(Context context) {
		this.context = context;
		// 创建动画，用于加载中时显示
		spinAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// One full turn about the view's centre every 800 ms at constant speed, repeated until
		// clearAnimation is called.
		spinAnimation.setDuration(800);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setFillAfter(true);
		spinAnimation.setRepeatMode(Animation.RESTART);
		cleaner = JunkCleaner.getInstance();
		items = new ArrayList<CleanItem>();
	}

	/**
	 * 更新所有分类(HeaderHolder)的文件(所有分类总和)size显示
	 */
	public void updateSizeLabels() {
		// Nothing can be updated before the initial headers exist; labels still null because their
		// rows are not bound are skipped.
		if (viewsBound) { // View是否已绑定
			for (int i = 0; i < sizeLabels.length; i++) {
				if (sizeLabels[i] != null) {
					sizeLabels[i].setText(cleaner.getSizeText(i));
				}
			}
		}
	}

	/**
	 * 停止加载动画并显示完成图标（0 为最后一个分类，其它为前四个分类）
	 * 
	 * @param category
	 */
	public void resetSpinners(int category) {
		// Category 0 stops only the row at index 4. Any other value stops rows 0 to 3. Rows not
		// bound yet, e.g. off screen, have no spinner and are skipped.
		if (viewsBound) {
			for (int i = 0; i < sizeLabels.length; i++) {
				if (category == 0) {
					if (spinners[4] != null) {
						spinners[4].clearAnimation();
						spinners[4].setImageResource(R.drawable.clean_scan_done);
					}
				} else {
					for (int j = 0; j < 4; j++) {
						if (spinners[j] != null) {
							spinners[j].clearAnimation();
							spinners[j].setImageResource(R.drawable.clean_scan_done);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置扫描结果数据并刷新列表
	 * 
	 * @param list
	 */
	public void setItems(List<CleanItem> list) {
		// Switches to the item mode; the CleanItem objects are shared with the caller and are
		// changed in place by clicks.
		hasItems = true;
		items.clear();
		items.addAll(list);
		dataLoaded = true;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Item mode adds one footer row after the items, e.g. 12 items give 13 rows; the initial
		// mode always has five headers.
		return hasItems ? items.size() + 1 : 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header, 1 a shown child, 3 a collapsed child with an empty layout, and 4 the
		// footer at the position just past the last item.
		int viewType = 0;
		if (!hasItems) {
			viewType = 0;
		} else if (position == items.size()) {
			viewType = 4;
		} else {
			CleanItem item = items.get(position);
			if (item.isHeader) {
				viewType = 0;
			} else if (item.expandable) {
				viewType = 1;
			} else {
				viewType = 3;
			}
		}
		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// In the initial mode the position doubles as the category index 0 to 4 for the icon,
		// title and size arrays.
		if (!hasItems) {
			// 初始情况
			HeaderHolder headerHolder = (HeaderHolder) holder;
			// 设置ViewHolder的数据
			headerHolder.icon.setImageResource(itemIcons[position]);
			headerHolder.title.setText(itemTitles[position]);
			headerHolder.size.setText(cleaner.getSizeText(position));
			// 记录size显示的View
			sizeLabels[position] = headerHolder.size;
			// 加载中时显示动画图标，加载完成后显示勾选图标
			headerHolder.check
					.setImageResource(dataLoaded ? R.drawable.ic_checkbox_on
							: R.drawable.clean_scanning);
			// 记录加载动画的View
			spinners[position] = headerHolder.check;
			if (dataLoaded) {
				headerHolder.check.clearAnimation();
			} else {
				headerHolder.check.startAnimation(spinAnimation);
			}
			// view绑定
			viewsBound = true;
		} else if (holder instanceof FooterHolder) {
			// 结尾
		} else {
			// 非初始情况
			final CleanItem item = items.get(position);
			if (item.isHeader) {
				HeaderHolder headerHolder = (HeaderHolder) holder;
				headerHolder.icon.setImageDrawable(context.getResources()
						.getDrawable(item.iconRes));
				headerHolder.title.setText(item.name);
				headerHolder.container
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles whether this category's child rows are shown. expanded
								// keeps the current state per category, and the new value is
								// applied to the children before it is stored.
								dataLoaded = true;
								CleanUtils.setExpandable(items, item.category,
										!expanded[item.category]);
								expanded[item.category] = !expanded[item.category];
								notifyDataSetChanged();
							}
						});
				headerHolder.size.setText(item.label);
				// Only the category 1 header recomputes its tri-state while binding: no selected
				// children gives 2 (off), all gives 0 (on), anything else gives 1 (partial). "All"
				// compares with the JunkCleaner's item count for the category, e.g. 3 of 3
				// selected gives 0.
				if (item.category == 1) {
					if (CleanUtils.countSelected(items, item.category) == 0) {
						// 当前分类中0项目被选中
						CleanUtils.setHeaderState(items, item.category, 2);
					} else if (CleanUtils.countSelected(items, item.category) == cleaner
							.getItems(item.category).size()) {
						// 当前分类中所有项目都被选中
						CleanUtils.setHeaderState(items, item.category, 0);
					} else {
						// 当前分类中部分项目被选中
						CleanUtils.setHeaderState(items, item.category, 1);
					}
				}
				// checkState indexes checkIcons: 0 on, 1 partial, 2 off.
				headerHolder.check.setImageResource(checkIcons[item.checkState]);
				headerHolder.check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A fully checked header (state 0) clears every child of its category and
						// turns off; a partial or off header selects all children and turns on.
						CleanUtils.setSelected(items, item.category,
								item.checkState == 0 ? false : true);
						CleanUtils.setHeaderState(items, item.category,
								item.checkState == 0 ? 2 : 0);
						EventBus.getDefault().post(new CleanChangedEvent());
						notifyDataSetChanged();
					}
				});
			} else {
				// Collapsed children (view type 3) use an empty layout and get nothing bound.
				if (item.expandable) {
					ItemHolder itemHolder = (ItemHolder) holder;
					// Rows with hasIcon look up an app icon by path, falling back to the category
					// icon when none is found.
					if (item.hasIcon) {
						Drawable icon = AppInfoUtil.getAppIcon(context,
								item.path);
						if (icon != null) {
							itemHolder.icon.setImageDrawable(icon);
						} else {
							itemHolder.icon.setImageDrawable(context
									.getResources().getDrawable(item.iconRes));
						}
					} else {
						itemHolder.icon.setImageDrawable(context.getResources()
								.getDrawable(item.iconRes));
					}
					itemHolder.title.setText(item.name);
					itemHolder.subtitle.setText(item.label);
					itemHolder.check
							.setImageResource(item.selected ? R.drawable.ic_checkbox_on
									: R.drawable.ic_checkbox_off);
					itemHolder.check.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles this child, then recomputes the header's tri-state with the
							// same rule used when binding, e.g. 1 of 4 selected gives partial (1).
							item.selected = !item.selected;
							if (CleanUtils.countSelected(items, item.category) == 0) {
								CleanUtils.setHeaderState(items, item.category,
										2);
							} else if (CleanUtils.countSelected(items,
									item.category) == cleaner.getItems(
									item.category).size()) {
								CleanUtils.setHeaderState(items, item.category,
										0);
							} else {
								CleanUtils.setHeaderState(items, item.category,
										1);
							}
							EventBus.getDefault()
									.post(new CleanChangedEvent());
							notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// Maps view types to layouts: 0 header, 3 hidden, 4 footer, and any other type (1 in
		// practice) the child layout.
		return viewType == 0 ? new HeaderHolder(LayoutInflater.from(context)
				.inflate(R.layout.item_clean_header, parent, false))
				: viewType == 3 ? new ActionHolder(LayoutInflater
						.from(context)
						.inflate(R.layout.item_clean_hidden, parent, false))
						: viewType == 4 ? new FooterHolder(LayoutInflater
								.from(context).inflate(R.layout.item_clean_footer,
										parent, false)) : new ItemHolder(LayoutInflater
								.from(context).inflate(
										R.layout.item_clean_child, parent,
										false));
	}

	/**
	 * Views of a header row; size shows the category total and container takes the expand or
	 * collapse click.
	 */
	private static class HeaderHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;
		TextView size;
		ImageView check;
		RelativeLayout container;

		public HeaderHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.clean_icon);
			title = itemView.findViewById(R.id.clean_name);
			check = itemView.findViewById(R.id.clean_state);
			size = itemView.findViewById(R.id.clean_size);
			container = itemView.findViewById(R.id.container);
		}
	}

	private class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View root) {
			super(root);
		}
	}

	/**
	 * Views of a child row; subtitle is the clean_size text and shows the item's size label.
	 */
	private static class ItemHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;
		RelativeLayout container;
		TextView subtitle;
		ImageView check;

		public ItemHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.clean_icon);
			title = itemView.findViewById(R.id.clean_name);
			check = itemView.findViewById(R.id.clean_check);
			subtitle = itemView.findViewById(R.id.clean_size);
			container = itemView.findViewById(R.id.container);
		}
	}

	/**
	 * Row for a collapsed child; it binds nothing.
	 */
	private static class ActionHolder extends RecyclerView.ViewHolder {

		public ActionHolder(View rootView) {
			super(rootView);
		}
	}
}
