/*
 * Binds MoreAppData entries into rows of icon and name, and loads each icon from its URL through
 * the given ImageLoader. The adapter owns its list: setItems copies into it and release empties
 * it. A click looks up the row by its current adapter position, so the entry reported matches the
 * data at click time.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MoreAppData;
import com.lornenex.oldage.faceswap.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's strip of related apps: each one's icon and name. Tapping one passes its
 * MoreAppData to the listener.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {
    /**
     * May be null; rows then keep the launcher icon.
     */
    private final ImageLoader imageLoader;
    private final ArrayList<MoreAppData> apps = new ArrayList<>();
    private OnMoreAppClickListener listener;

    public interface OnMoreAppClickListener {

        void onItemClick(MoreAppData moreApp);
    }

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnMoreAppClickListener listener) {
        this.listener = listener;
    }

    /** Copies entries into the adapter's own list; the caller's list is not kept. */
    public void setItems(List<MoreAppData> items) {
        apps.clear();
        apps.addAll(items);
        notifyDataSetChanged();
    }

    public void release() {
        apps.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        MoreAppData app = apps.get(position);
        holder.nameView.setText(app.app_name);
        // Reset first, so a recycled row never keeps the previous app's icon while the new one
        // loads. Rows without an icon URL keep showing the launcher icon.
        holder.iconView.setImageResource(R.drawable.ic_launcher);
        if (imageLoader != null && app.app_icon_url != null) {
            imageLoader.displayImage(app.app_icon_url, holder.iconView);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_app_icon);
            nameView = itemView.findViewById(R.id.txt_app_name);
            itemView.setOnClickListener(view -> {
                // NO_POSITION is returned while a row is being removed, or after a change that has
                // not been laid out yet. Such taps are dropped.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(apps.get(position));
                }
            });
        }
    }
}
