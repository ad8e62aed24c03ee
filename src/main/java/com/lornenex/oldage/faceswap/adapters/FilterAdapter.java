/*
 * Shows filter previews, each with a thumbnail and a name, and marks one as selected by its text
 * color. A tap hands that row's Filter to the OnFilterSelectedListener, moves the selection to
 * that row and rebinds every row so the old and new selections change color. selectedPosition is
 * the state shared between binding and the click handler. setSelectedPosition changes it without a
 * refresh.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.FilterEffectItem;
import com.lornenex.oldage.faceswap.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenex.oldage.faceswap.al.Logger;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {
    /**
     * Tag for debug logging, taken from the runtime simple class name.
     */
    private String logTag = this.getClass().getSimpleName();
    private ArrayList<FilterEffectItem> filters = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    private OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first filter shows as selected before any tap. setFilters does not
     * change it.
     */
    private int selectedPosition = 0;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FilterViewHolder) holder, position);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FilterAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @NonNull
    public FilterViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false);
        return new FilterViewHolder(itemView);
    }

    public void clearFilters() {
        this.filters.clear();
        this.notifyDataSetChanged();
    }

    public void setFilters(ArrayList<FilterEffectItem> filters) {
        try {
            this.filters.clear();
            this.filters.addAll(filters);
        } catch (Exception e) {
            Logger.logException(e);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.filters.size();
    }

    public void bindItemViewHolder(@NonNull FilterViewHolder holder, final int position) {
        try {
            holder.nameView.setText(this.filters.get(position).filterName);
            // Only the row whose index equals selectedPosition gets the selected color. Every
            // other row is explicitly reset to the normal color, because holders are recycled and
            // may still carry the selected color.
            if (this.selectedPosition == position) {
                holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_label_selected));
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.filter_label_normal));
            }

            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setImageBitmap(null);
            Logger.logDebug(this.logTag, "filters_path:" + this.filters.get(position));
            // Thumbnails load without a listener or progress indicator. The clearing above keeps a
            // recycled cell from showing another filter's image in the meantime.
            this.imageLoader.displayImage(this.filters.get(position).image, holder.thumbnail);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Does not notify, so the caller must refresh the adapter for the new highlight to appear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private ImageView thumbnail;
        private TextView nameView;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // A second tap before the layout pass that follows notifyDataSetChanged finds no
                // position, and is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // For example, with row 0 selected, tapping row 3 sends filters[3].filter to the
                // listener, sets selectedPosition to 3 and rebinds all rows. Row 0 then turns to
                // the normal color and row 3 to the selected one.
                if (listener != null) {
                    listener.onFilterSelected(filters.get(position).filter);
                }

                selectedPosition = position;
                FilterAdapter.this.notifyDataSetChanged();
            }
        };

        FilterViewHolder(View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.lay_filters);
            this.thumbnail = itemView.findViewById(R.id.img_filters);
            this.nameView = itemView.findViewById(R.id.txt_filter_name);
            // The whole cell layout is the tap target for selecting a filter.
            this.layout.setOnClickListener(this.clickListener);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }
}
