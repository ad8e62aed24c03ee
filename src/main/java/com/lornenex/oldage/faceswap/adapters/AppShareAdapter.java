/*
 * Lists share-target apps, each row showing the name and icon from an AppDetails, and hands the
 * tapped row's AppDetails to an OnAppClickListener. setApps replaces the contents wholesale and
 * refreshes every row, and clicks resolve the row through getAdapterPosition at tap time.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.AppDetails;
import com.lornenex.oldage.faceswap.R;

import java.util.ArrayList;
import java.util.List;

public class AppShareAdapter extends RecyclerView.Adapter {
    private ArrayList<AppDetails> apps = new ArrayList<>();
    private OnAppClickListener listener;

    public interface OnAppClickListener {

        void onItemClick(AppDetails appDetails);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return AppShareAdapter.this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppShareAdapter.this.bindItemViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    public AppViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_share_apps, parent, false);
        return new AppViewHolder(itemView);
    }

    public void clearApps() {
        this.apps.clear();
        this.notifyDataSetChanged();
    }

    public void setApps(List<AppDetails> apps) {
        // The adapter keeps its own list and copies entries into it, so its rows change only
        // through setApps or clearApps.
        this.apps.clear();
        this.apps.addAll(apps);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    public void bindItemViewHolder(@NonNull AppViewHolder holder, int position) {
        // An exception while binding, such as one from a null entry, is printed. A recycled row
        // then keeps whatever it showed before.
        try {
            holder.nameView.setText(apps.get(position).app_name);
            holder.iconView.setImageDrawable(apps.get(position).drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private LinearLayout itemLayout;

        AppViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.app_icon);
            this.nameView = itemView.findViewById(R.id.app_name);
            this.itemLayout = itemView.findViewById(R.id.app_item);
            // The whole row layout is the tap target. A listener must be set through
            // setOnItemClickListener before rows can be tapped, since onClick calls it directly.
            this.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = AppViewHolder.this.getAdapterPosition();
                    // A tap after the list changed and before the next layout pass has no row.
                    if (position == RecyclerView.NO_POSITION) return;
                    // The entry is looked up in apps at tap time, so the receiver gets the current
                    // item at that position rather than the one bound earlier.
                    AppShareAdapter.this.listener.onItemClick(AppShareAdapter.this.apps.get(position));
                }
            });
        }
    }
}
