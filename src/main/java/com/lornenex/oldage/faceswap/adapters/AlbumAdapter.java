/*
 * Shows saved images, given as path strings, in a RecyclerView with one row per path. setAlbums
 * replaces the backing list and refreshes every row. Binding stores the row's path as the tag of
 * the image and of its five action buttons, then starts an asynchronous load through the shared
 * ImageLoader while a progress bar shows. Taps on any of those six views go through one click
 * listener in the holder to the OnAlbumItemClickListener, with the row position and the tapped
 * view. The receiver tells actions apart by the view and can read the path from its tag.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lornenex.oldage.faceswap.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenex.oldage.faceswap.al.Logger;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * Backing list of image paths owned by the adapter. setAlbums copies entries into it, so later
     * changes to the caller's list do not show up here.
     */
    private ArrayList<String> albums = new ArrayList<>();
    private OnAlbumItemClickListener itemClickListener;
    private ImageLoader imageLoader;

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so an item's id shifts when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((AlbumViewHolder) holder, position);
    }

    public AlbumAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.albums.clear();
    }

    @NonNull
    public AlbumViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void clearAlbums() {
        this.albums.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Clears first, then copies. A null argument makes addAll throw, which is logged. That leaves
     * the list empty and sends no change notification, because notifyDataSetChanged sits inside
     * the try.
     */
    public void setAlbums(ArrayList<String> albums) {
        try {
            this.albums.clear();
            this.albums.addAll(albums);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    public void bindItemViewHolder(@NonNull final AlbumViewHolder holder, int position) {
        try {
            // Every clickable view carries the same path as its tag, so the click receiver can
            // recover the file from whichever view was tapped without looking up the position.
            holder.albumImage.setTag(albums.get(position));
            holder.setAsButton.setTag(albums.get(position));
            holder.deleteButton.setTag(albums.get(position));
            holder.shareButton.setTag(albums.get(position));
            holder.shareWhatsAppButton.setTag(albums.get(position));
            holder.shareInstagramButton.setTag(albums.get(position));
            // A recycled holder still shows the previous row's picture; clearing both the resource
            // and the bitmap blanks it until the new load finishes.
            holder.albumImage.setImageResource(0);
            holder.albumImage.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            this.imageLoader.displayImage("file:///" + albums.get(position),
                    holder.albumImage, new ImageLoadingListener() {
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

    public void setOnItemClickListener(OnAlbumItemClickListener listener) {
        this.itemClickListener = listener;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImage;
        private ProgressBar progressBar;
        private ImageView shareWhatsAppButton;
        private ImageView shareInstagramButton;
        private ImageView shareButton;
        private ImageView deleteButton;
        private ImageView setAsButton;
        /**
         * One listener is shared by all six clickable views. It reads getAdapterPosition at tap
         * time, so the position reflects rows that moved since binding, and it does nothing when
         * no outer listener is set.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, view);
                }

            }
        };

        /**
         * Each id looked up here must exist in item_album, because setOnClickListener is called on
         * the result right away. The progress bar is the only view found here that gets no click
         * listener.
         */
        private AlbumViewHolder(View itemView) {
            super(itemView);
            this.albumImage = itemView.findViewById(R.id.img_album);
            this.albumImage.setOnClickListener(this.clickListener);
            this.progressBar = itemView.findViewById(R.id.pg_bar_album);
            this.shareWhatsAppButton = itemView.findViewById(R.id.img_share_what_app);
            this.shareWhatsAppButton.setOnClickListener(this.clickListener);
            this.shareInstagramButton = itemView.findViewById(R.id.img_share_instagram);
            this.shareInstagramButton.setOnClickListener(this.clickListener);
            this.shareButton = itemView.findViewById(R.id.img_share);
            this.shareButton.setOnClickListener(this.clickListener);
            this.deleteButton = itemView.findViewById(R.id.img_download);
            this.deleteButton.setOnClickListener(this.clickListener);
            this.setAsButton = itemView.findViewById(R.id.img_set_image_as);
            this.setAsButton.setOnClickListener(this.clickListener);
        }
    }

    public interface OnAlbumItemClickListener {
        void onItemClick(int position, View view);
    }
}
