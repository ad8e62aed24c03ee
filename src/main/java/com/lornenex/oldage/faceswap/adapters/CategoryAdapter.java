/*
 * Keeps its own copy of the category list, inflates one cell per entry and shows each name parsed
 * as HTML in the app font. Each bind stores the entry as the name view's tag. The click listener,
 * set once per holder, reads that tag, so a recycled cell reports the entry it shows now. The
 * listener is read at click time, so it can be set or replaced at any point.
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

import com.android.objects.ShayariCategoryData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.al.AppUtils;

import java.util.ArrayList;

/**
 * Grid cells of shayari category names. A tap reports the tapped category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private OnCategoryClickListener listener;
    private Activity activity;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the grid until it is
     * set again. A null list throws.
     */
    public void setCategories(ArrayList<ShayariCategoryData> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void release() {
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
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_shayari_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        ShayariCategoryData data = categories.get(position);
        // The flags form of fromHtml exists from API 24. Older devices use the one-argument form,
        // so encoded names render the same everywhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.nameView.setText(Html.fromHtml(data.name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.nameView.setText(Html.fromHtml(data.name));
        }
        // FontManager caches loaded fonts, so setting the font on every bind reads the asset only
        // the first time.
        holder.nameView.setTypeface(AppUtils.getTypeface(activity));
        holder.nameView.setTag(data);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(ShayariCategoryData category);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_category_name);
            nameView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCategoryClick((ShayariCategoryData) view.getTag());
                }
            });
        }
    }
}
