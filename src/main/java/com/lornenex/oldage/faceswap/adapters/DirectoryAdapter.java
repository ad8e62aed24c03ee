/*
 * Shows image thumbnails given as URI strings, where the scaling of each cell depends on a
 * category string fixed at construction. setDirectories replaces the backing list and refreshes
 * every row. Binding tags the row layout with its URI, blanks the recycled image and loads the new
 * one through the shared ImageLoader, hiding a progress bar once loading ends. Taps on a row
 * layout are reported to the OnDirectoryClickListener with the row position and the tapped view,
 * which carries the URI as its tag.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lornenex.oldage.faceswap.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenex.oldage.faceswap.al.Logger;

import java.util.ArrayList;

public class DirectoryAdapter extends RecyclerView.Adapter {
    private ArrayList<String> directories = new ArrayList<>();
    private OnDirectoryClickListener listener;
    /**
     * Read by every holder constructor to pick the image scale type. It must not be null, because
     * equalsIgnoreCase is called on it.
     */
    private String category;
    private ImageLoader imageLoader;

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row index, so it changes when earlier rows are inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((DirectoryViewHolder) holder, position);
    }

    public DirectoryAdapter(ImageLoader imageLoader, String category) {
        this.imageLoader = imageLoader;
        this.category = category;
    }

    @NonNull
    public DirectoryViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(itemView);
    }

    public void clearDirectories() {
        this.directories.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Here notifyDataSetChanged runs after the try. If addAll throws on a null list, the rows
     * still refresh and show an empty list.
     */
    public void setDirectories(ArrayList<String> directories) {
        try {
            this.directories.clear();
            this.directories.addAll(directories);
        } catch (Exception e) {
            Logger.logException(e);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.directories.size();
    }

    public void bindItemViewHolder(@NonNull final DirectoryViewHolder holder, int position) {
        try {
            // The tag goes on the layout because that is the view the click listener is attached
            // to, and the listener receives it as the clicked view.
            holder.layoutView.setTag(this.directories.get(position));
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Entries go to the loader unchanged, so each must already be a URI the loader
            // accepts. The progress bar stays visible until loading completes, fails or is
            // cancelled.
            this.imageLoader.displayImage(this.directories.get(position), holder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void setOnItemClickListener(OnDirectoryClickListener listener) {
        this.listener = listener;
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutView;
        private ImageView imageView;
        private ProgressBar progressBar;
        /**
         * Reports the position read at tap time. setOnItemClickListener must be called before the
         * first tap, because the listener is invoked directly.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                DirectoryAdapter.this.listener.onItemClick(position, view);
            }
        };

        private DirectoryViewHolder(View itemView) {
            super(itemView);
            this.layoutView = itemView.findViewById(R.id.lay_directory);
            this.layoutView.setOnClickListener(clickListener);
            this.imageView = itemView.findViewById(R.id.img_directory);
            // Graphic asset categories are shown whole instead of cropped
            if (category.equalsIgnoreCase("stickers_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (category.equalsIgnoreCase("tattoos_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (category.equalsIgnoreCase("background_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (category.equalsIgnoreCase("border_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (category.equalsIgnoreCase("texture_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (category.equalsIgnoreCase("shayari_gallery_category")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            // The progress bar takes no click listener, so only the row layout reacts to taps.
            this.progressBar = itemView.findViewById(R.id.pg_bar_directory);
        }
    }

    public interface OnDirectoryClickListener {
        void onItemClick(int position, View view);
    }
}
