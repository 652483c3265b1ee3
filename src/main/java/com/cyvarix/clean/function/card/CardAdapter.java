package com.cyvarix.clean.function.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.core.bigfile.BigFileManager;
import com.cyvarix.core.media.MediaHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every card uses the same layout, and item.type picks its icon, texts and colours.
 */
public class CardAdapter extends RecyclerView.Adapter {

    private ArrayList<CardItem> items;
    private LayoutInflater inflater;
    private Context context;

    public CardAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current cards stay. Otherwise the entries are copied in, so
     * later changes to the caller's list do not reach the adapter.
     */
    public void setItems(List<CardItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CardItem item = items.get(position);
        // A null entry binds nothing, so a recycled holder keeps what an earlier bind left in it.
        if(item!=null){
            CardViewHolder cardViewHolder = (CardViewHolder) holder;

            // A tap anywhere on the card opens its feature. source is passed on as the label for
            // event logging.
            cardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardManager.getInstance().openCard(context, item.type, item.source);
                }
            });

            // Holders are recycled, and not every case sets every view. Only case 7 changes the
            // visibility of actionButton and extraIcon, and cases 8 to 11 set no button text. Any
            // view a case does not set keeps the value from an earlier bind.
            switch (item.type) {
                case 0: // 垃圾清理
                    cardViewHolder.icon.setImageResource(2131165769);
                    cardViewHolder.title.setText(context.getString(2131624239));
                    cardViewHolder.subtitle.setText(context.getString(2131624052));
                    cardViewHolder.actionButton.setText(context.getString(2131623973));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165759));
                    cardViewHolder.badge.setImageResource(2131165758);
                    break;

                case 1: // 手机省电
                    cardViewHolder.icon.setImageResource(2131165757);
                    cardViewHolder.title.setText(context.getString(2131624018));
                    cardViewHolder.subtitle.setText(context.getString(2131624013));
                    cardViewHolder.actionButton.setText(context.getString(2131623972));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165762));
                    cardViewHolder.badge.setImageResource(2131165765);
                    break;

                case 2: // 隐私清理
                    cardViewHolder.icon.setImageResource(2131165772);
                    cardViewHolder.title.setText(context.getString(2131624358));
                    cardViewHolder.subtitle.setText(context.getString(2131624359));
                    cardViewHolder.actionButton.setText(context.getString(2131623973));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165760));
                    cardViewHolder.badge.setImageResource(2131165763);
                    break;

                case 3: // CPU降温
                    cardViewHolder.icon.setImageResource(2131165768);
                    cardViewHolder.title.setText(context.getString(2131624090));
                    cardViewHolder.subtitle.setText(context.getString(2131624089));
                    cardViewHolder.actionButton.setText(context.getString(2131623976));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165761));
                    cardViewHolder.badge.setImageResource(2131165764);
                    break;

                case 4: // 手机加速
                    cardViewHolder.icon.setImageResource(2131165767);
                    cardViewHolder.title.setText(context.getString(2131624348));
                    cardViewHolder.subtitle.setText(context.getString(2131624350));
                    cardViewHolder.actionButton.setText(context.getString(2131623970));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165760));
                    cardViewHolder.badge.setImageResource(2131165763);
                    break;

                case 5: // 应用管理
                    cardViewHolder.icon.setImageResource(2131165755);
                    cardViewHolder.title.setText(context.getString(2131623987));
                    cardViewHolder.subtitle.setText(context.getString(2131623986));
                    cardViewHolder.actionButton.setText(context.getString(2131623972));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165759));
                    cardViewHolder.badge.setImageResource(2131165758);
                    break;

                case 6: // 存储空间
                    cardViewHolder.icon.setImageResource(2131165775);
                    cardViewHolder.title.setText(context.getString(2131624463));
                    // Storage figures are read again on every bind, so the subtitle shows the
                    // latest available space and used percent.
                    MediaHelper.StorageInfo info = MediaHelper.getInstance().getStorageInfo();
                    String subtitle = String.format(context.getString(2131624467),
                            info.availableSpace, info.usedPercent);
                    cardViewHolder.subtitle.setText(subtitle);
                    cardViewHolder.actionButton.setText(context.getString(2131623972));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165760));
                    cardViewHolder.badge.setImageResource(2131165763);
                    break;

                case 7:
                    cardViewHolder.icon.setImageResource(2131165776);
                    cardViewHolder.title.setText(context.getString(2131624473));
                    cardViewHolder.subtitle.setText(context.getString(2131624474));
                    cardViewHolder.actionButton.setVisibility(View.INVISIBLE);
                    cardViewHolder.extraIcon.setVisibility(View.VISIBLE);
                    cardViewHolder.badge.setImageResource(2131165764);
                    break;

                case 8: // 照片清理
                    cardViewHolder.icon.setImageResource(2131165771);
                    cardViewHolder.title.setText(context.getString(2131624155));
                    cardViewHolder.subtitle.setText(context.getString(2131624156));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165762));
                    cardViewHolder.badge.setImageResource(2131165765);
                    break;

                case 9: // 大文件
                    cardViewHolder.icon.setImageResource(2131165766);
                    cardViewHolder.title.setText(context.getString(2131624019));


                    // The big file count is read on every bind, not stored with the item.
                    int fileCount = BigFileManager.getInstance().getBigFileCount(context);
                    String subtitle_file = String.format(context.getString(2131624020), fileCount);

                    cardViewHolder.subtitle.setText(subtitle_file);
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165759));
                    cardViewHolder.badge.setImageResource(2131165758);
                    break;

                case 10: // 应用重置
                    cardViewHolder.icon.setImageResource(2131165774);
                    cardViewHolder.title.setText(context.getString(2131623997));
                    cardViewHolder.subtitle.setText(context.getString(2131624389));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165761));
                    cardViewHolder.badge.setImageResource(2131165764);
                    break;

                case 11: // 过滤通知栏
                    cardViewHolder.icon.setImageResource(2131165770);
                    cardViewHolder.title.setText(context.getString(2131624307));
                    cardViewHolder.subtitle.setText(context.getString(2131624491));
                    cardViewHolder.actionButton.setBackground(context.getResources().getDrawable(2131165762));
                    cardViewHolder.badge.setImageResource(2131165765);
                    break;

                // An unknown type leaves the views as inflated or as last bound.
                default:
                    break;
            }

            if (item.type == 6) {
                MediaHelper.StorageInfo info = MediaHelper.getInstance().getStorageInfo();
                String subtitle = String.format(context.getString(2131624467),
                        info.availableSpace, info.usedPercent);
                cardViewHolder.subtitle.setText(subtitle);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the RecyclerView's layout params without
        // attaching it; RecyclerView attaches it itself.
        View view = inflater.inflate(2131361957, parent, false);
        return new CardViewHolder(view);
    }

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
            container = (ViewGroup) itemView.findViewById(2131231428);
            title = (TextView) itemView.findViewById(2131231825);
            subtitle = (TextView) itemView.findViewById(2131231684);
            actionButton = (TextView) itemView.findViewById(2131231662);
            icon = (ImageView) itemView.findViewById(2131231106);
            badge = (ImageView) itemView.findViewById(2131231062);
            extraIcon = (ImageView) itemView.findViewById(2131231193);
        }
    }
}
