/*
 * Fills a list with font names, each drawn in the font it names. getView reuses rows through a
 * holder kept in the row's tag and asks FontManager for each name's typeface on every bind.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornenex.oldage.faceswap.al.FontManager;

import java.util.List;

public class FontListAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final FontManager fontLoader;

    public FontListAdapter(Context context, List<String> fonts, FontManager fontLoader) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, fonts);
        this.inflater = LayoutInflater.from(context);
        this.fontLoader = fontLoader;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        FontListAdapter.FontViewHolder holder;
        if (convertView == null) {
            // The platform's one-line list item, whose text view has the id text1.
            convertView = this.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new FontListAdapter.FontViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FontListAdapter.FontViewHolder) convertView.getTag();
        }

        String font = this.getItem(position);
        // The typeface is set on every bind, since a reused row still carries the previous name's
        // font.
        holder.nameView.setTypeface(this.fontLoader.loadTypeface(font));
        holder.nameView.setText(font);
        return convertView;
    }

    private static class FontViewHolder {
        TextView nameView;

        FontViewHolder(View view) {
            this.nameView = view.findViewById(android.R.id.text1);
        }
    }
}
