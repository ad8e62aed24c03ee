/*
 * Holds a copy of the shayari list and binds each title, parsed as HTML, into a row with five
 * action buttons. One click listener per holder serves the text and every button. It passes the
 * row's adapter position and the tapped view, so the caller tells the action apart by the view's
 * id and reads the data from its tag.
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

import com.android.objects.ShayariData;
import com.lornenex.oldage.faceswap.R;

import java.util.ArrayList;

/**
 * Shayari rows: the text and its copy and share buttons. Each clickable view carries the row's
 * ShayariData as its tag; a tap reports the position and the tapped view.
 */
public class ShayariAdapter extends RecyclerView.Adapter<ShayariAdapter.ShayariViewHolder> {
    /**
     * Used by both the holder and onBindViewHolder. Every id must exist in item_shayari, because
     * the result of findViewById is used without a check.
     */
    private static final int[] BUTTON_IDS = {R.id.img_copy_to_clipboard, R.id.img_share,
            R.id.img_share_what_app, R.id.img_share_facebook, R.id.img_share_instagram};
    private ArrayList<ShayariData> items = new ArrayList<>();
    private OnItemClickListener listener;
    private Activity activity;

    public ShayariAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<ShayariData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ShayariViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShayariViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_shayari, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShayariViewHolder holder, int position) {
        ShayariData data = items.get(position);
        // fromHtml with flags needs API 24; the one-argument form covers older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textView.setText(Html.fromHtml(data.title, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.textView.setText(Html.fromHtml(data.title));
        }
        // The tags are reset on every bind, because the holder may have shown another row before.
        holder.textView.setTag(data);
        for (int id : BUTTON_IDS) {
            holder.itemView.findViewById(id).setTag(data);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    class ShayariViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        /**
         * Reads the position at click time instead of keeping the one from bind, so moves in the
         * list don't skew it.
         */
        private View.OnClickListener clickListener = view -> {
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), view);
            }
        };

        ShayariViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txt_my_shayari);
            textView.setOnClickListener(clickListener);
            for (int id : BUTTON_IDS) {
                itemView.findViewById(id).setOnClickListener(clickListener);
            }
        }
    }
}
