/*
 * Lists category names as tappable text rows inside an activity. setCategories replaces the rows.
 * Binding tags each name view with its DirectoryCategoryData, renders the name as HTML and applies
 * the app typeface obtained through the activity. Taps are forwarded with the position and view to
 * an OnCategoryClickListener when one is set.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppUtils;

import java.util.ArrayList;

public class DirectoryCategoryAdapter extends RecyclerView.Adapter {
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    private OnCategoryClickListener listener;
    /**
     * Used only to obtain the typeface during each bind.
     */
    private Activity activity;

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index and moves with it.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CategoryViewHolder) holder, position);
    }

    public DirectoryCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public CategoryViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory_category, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void clearCategories() {
        this.categories.clear();
        this.notifyDataSetChanged();
    }

    public void setCategories(ArrayList<DirectoryCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    public void bindItemViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        try {
            // The tag holds the whole data object, so a click receiver can take it from the tapped
            // view.
            holder.nameView.setTag(this.categories.get(position));
            // From API 24 the two-argument fromHtml with legacy mode is used, and older releases
            // only have the single-argument form. Markup in a name, such as <b>New</b>, shows as
            // bold text rather than as literal tags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.nameView.setText(Html.fromHtml(this.categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.nameView.setText(Html.fromHtml(this.categories.get(position).category_name));
            }

            // The typeface is fetched again for every bound row. Any failure here or above is
            // printed and leaves the row partly bound.
            holder.nameView.setTypeface(AppUtils.getTypeface(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onItemClick(int position, View view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(position, view);
                }

            }
        };

        private CategoryViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.text_directory_category);
            // The name text view is the only tap target in a category row.
            this.nameView.setOnClickListener(clickListener);
        }
    }
}
