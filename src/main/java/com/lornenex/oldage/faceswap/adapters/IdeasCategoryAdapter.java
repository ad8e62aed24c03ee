/*
 * Keeps a copy of the idea categories and shows each category_name as plain text, with no HTML
 * parsing. Each entry is stored on its name view as the tag. The click listener, attached once per
 * holder, reads that tag at click time, so recycling never reports a stale entry. A listener set
 * after binding still gets taps.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.lornenex.oldage.faceswap.R;

import java.util.ArrayList;

/**
 * Grid cells of idea category names. A tap reports the tapped category.
 */
public class IdeasCategoryAdapter extends RecyclerView.Adapter<IdeasCategoryAdapter.CategoryViewHolder> {
    private ArrayList<IdeasCategoryData> categories = new ArrayList<>();
    private OnItemClickListener listener;
    private Activity activity;

    public IdeasCategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the caller's list instead of keeping it; clearCategories empties only this copy.
     */
    public void setCategories(ArrayList<IdeasCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clearCategories() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_ideas_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        IdeasCategoryData data = categories.get(position);
        holder.nameView.setText(data.category_name);
        // Set on every bind, because a holder is reused for other positions.
        holder.nameView.setTag(data);
    }

    public interface OnItemClickListener {
        void onItemClick(IdeasCategoryData category);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_ideas_category_name);
            nameView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick((IdeasCategoryData) view.getTag());
                }
            });
        }
    }
}
