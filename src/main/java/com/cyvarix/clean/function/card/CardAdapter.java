/*
 * Renders feature cards in a RecyclerView, one row per CardItem, and routes taps to
 * CardManager.openCard. setItems copies a new list into the adapter's own list and rebinds. For
 * each card, onBindViewHolder picks the icon, title, subtitle, action button text and background,
 * and badge by type, using the same numbering 0 to 11 as CardManager's score columns and openCard.
 * Two types read live values at bind time: storage figures from MediaHelper and the big-file count
 * from BigFileManager.
 */
package com.cyvarix.clean.function.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.clean.R;
import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.media.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; setItems fills it from the caller's list, so later changes to that
     * list do not reach the screen.
     */
    private ArrayList<CardItem> items;
    private LayoutInflater inflater;
    private Context context;

    public CardAdapter(Context context) {
        // The context is kept for strings, drawables and click handling; the inflater is built
        // from it once.
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CardItem> items) {
        // A null list is ignored and the current cards stay; an empty list clears them.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Every list entry is a row, null entries included.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry leaves the holder exactly as its previous bind left it.
        final CardItem item = items.get(position);
        if(item!=null){
            CardViewHolder cardViewHolder = (CardViewHolder) holder;

            // The listener passes both the type, which chooses the screen, and the source, which
            // names the origin for analytics.
            cardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardManager.getInstance().openCard(context, item.type, item.source);
                }
            });

            // Every branch sets views on a holder that may be recycled from another type, so any
            // view a branch leaves alone keeps what the earlier card put there.
            switch (item.type) {
                case 0: // 垃圾清理
                    // Each card pairs a button background and a badge of the same letter: a for
                    // types 0, 5 and 9, b for 2, 4 and 6, c for 3 and 10, and d for 1, 8 and 11;
                    // type 7 has only the c badge.
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_junk);
                    cardViewHolder.title.setText(context.getString(R.string.feature_junk_clean));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_junk_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_clean));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_a));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_a);
                    break;

                case 1: // 手机省电
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_battery);
                    cardViewHolder.title.setText(context.getString(R.string.feature_battery_saver));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_battery_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_open));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_d));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_d);
                    break;

                case 2: // 隐私清理
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_privacy);
                    cardViewHolder.title.setText(context.getString(R.string.feature_privacy));
                    cardViewHolder.subtitle.setText(context.getString(R.string.feature_privacy_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_clean));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_b));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_b);
                    break;

                case 3: // CPU降温
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_cpu);
                    cardViewHolder.title.setText(context.getString(R.string.feature_cpu_cooler));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_cpu_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_cool));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_c));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_c);
                    break;

                case 4: // 手机加速
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_boost);
                    cardViewHolder.title.setText(context.getString(R.string.feature_phone_boost));
                    cardViewHolder.subtitle.setText(context.getString(R.string.feature_phone_boost_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_boost));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_b));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_b);
                    break;

                case 5: // 应用管理
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_app_manager);
                    cardViewHolder.title.setText(context.getString(R.string.feature_app_manager));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_app_manager_desc));
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_open));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_a));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_a);
                    break;

                case 6: // 存储空间
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_storage);
                    cardViewHolder.title.setText(context.getString(R.string.feature_storage));
                    // The storage figures are fetched at bind time; availableSpace and usedPercent
                    // fill the two placeholders of feature_storage_desc in that order.
                    MediaHelper.StorageInfo info = MediaHelper.getInstance().getStorageInfo();
                    String subtitle = String.format(context.getString(R.string.feature_storage_desc),
                            info.availableSpace, info.usedPercent);
                    cardViewHolder.subtitle.setText(subtitle);
                    cardViewHolder.actionButton.setText(context.getString(R.string.card_button_open));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_b));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_b);
                    break;

                // Type 7 is the rate-us card; openCard shows a dialog for it rather than starting
                // a screen.
                case 7:
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_rate_us);
                    cardViewHolder.title.setText(context.getString(R.string.card_rate_us_title));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_rate_us_desc));
                    // The rate card hides the action button but keeps its space and shows the
                    // extra icon instead; only this case sets either visibility.
                    cardViewHolder.actionButton.setVisibility(View.INVISIBLE);
                    cardViewHolder.extraIcon.setVisibility(View.VISIBLE);
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_c);
                    break;

                case 8: // 照片清理
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_photo);
                    cardViewHolder.title.setText(context.getString(R.string.duplicate_photos));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_photo_desc));
                    // This case and the ones after it set no button text, so the button shows
                    // whatever text the holder already had.
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_d));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_d);
                    break;

                case 9: // 大文件
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_big_file);
                    cardViewHolder.title.setText(context.getString(R.string.big_files));


                    // The count is fetched on each bind of this card and formatted into the single
                    // placeholder of card_big_files_desc.
                    int fileCount = BigFileManager.getInstance().getBigFileCount(context);
                    String subtitle_file = String.format(context.getString(R.string.card_big_files_desc), fileCount);

                    cardViewHolder.subtitle.setText(subtitle_file);
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_a));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_a);
                    break;

                case 10: // 应用重置
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_app_reset);
                    cardViewHolder.title.setText(context.getString(R.string.feature_app_reset));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_app_reset_desc));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_c));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_c);
                    break;

                // A tap on type 11 opens one of two screens depending on notification access, as
                // decided in openCard.
                case 11: // 过滤通知栏
                    cardViewHolder.icon.setImageResource(R.drawable.ic_card_notification);
                    cardViewHolder.title.setText(context.getString(R.string.feature_notification_cleaner));
                    cardViewHolder.subtitle.setText(context.getString(R.string.card_notification_desc));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.card_button_d));
                    cardViewHolder.badge.setImageResource(R.drawable.card_badge_d);
                    break;

                default:
                    // Types outside 0 to 11 set nothing and leave the recycled holder's old
                    // content.
                    break;
            }

            if (item.type == 6) {
                MediaHelper.StorageInfo info = MediaHelper.getInstance().getStorageInfo();
                String subtitle = String.format(context.getString(R.string.feature_storage_desc),
                        info.availableSpace, info.usedPercent);
                cardViewHolder.subtitle.setText(subtitle);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with the parent but not attached, so the RecyclerView's layout
        // params apply and the RecyclerView adds the view itself; there is a single view type.
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Looks up each card view once per holder so binding does not search the tree again; extraIcon
     * is the view the rate card shows in place of the button.
     */
    private class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView badge;
        TextView title;
        TextView subtitle;
        TextView actionButton;
        ImageView extraIcon;

        ViewGroup container;

        CardViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_card);
            title = itemView.findViewById(R.id.tv_card_title);
            subtitle = itemView.findViewById(R.id.tv_card_subtitle);
            actionButton = itemView.findViewById(R.id.tv_card_action);
            icon = itemView.findViewById(R.id.iv_item_icon);
            badge = itemView.findViewById(R.id.iv_card_badge);
            extraIcon = itemView.findViewById(R.id.iv_card_extra);
        }
    }
}
