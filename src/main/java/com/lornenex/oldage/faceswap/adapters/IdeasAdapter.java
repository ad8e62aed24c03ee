/*
 * Shows remote idea images as cards with share, set-as and download-or-delete actions. setImages
 * replaces the list, and replaceImage swaps one entry and redraws only that row. Binding tags
 * every action view with the row's ImageData and picks the download or delete icon from whether
 * the image is already saved. It then loads a resized copy, whose URL ApiRequests builds from a
 * size worked out once when the adapter is created. All six clickable views share one listener
 * that passes the row position and tapped view to OnIdeasItemClickListener.
 */
package com.lornenex.oldage.faceswap.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.objects.ImageData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;

import java.util.ArrayList;

public class IdeasAdapter extends RecyclerView.Adapter {
    private ArrayList<ImageData> images = new ArrayList<>();
    private OnIdeasItemClickListener listener;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * Target image size from AppShareHelper. It is computed once in the constructor and reused for
     * every row's image URL.
     */
    private int imageSize;

    @NonNull
    @Override
    public IdeasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return IdeasAdapter.this.createItemViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it follows the position rather than the image.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IdeasAdapter.this.bindItemViewHolder((IdeasViewHolder) holder, position);
    }

    public IdeasAdapter(Activity activity, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.activity = activity;
        imageSize = AppShareHelper.getImageSize(activity);
    }

    @NonNull
    public IdeasViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ideas, parent, false);
        return new IdeasViewHolder(itemView);
    }

    public void clearImages() {
        this.images.clear();
        this.notifyDataSetChanged();
    }

    public void setImages(ArrayList<ImageData> images) {
        this.images.clear();
        this.images.addAll(images);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces one entry and rebinds only that row. An index outside 0 to size minus one makes set
     * throw IndexOutOfBoundsException, which is printed, and nothing is redrawn.
     */
    public void replaceImage(int index, ImageData image) {
        try {
            images.set(index, image);
            notifyItemChanged(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public void bindItemViewHolder(@NonNull final IdeasViewHolder holder, int position) {
        try {
            // Each action view carries the row's ImageData, so the receiver can act on the tapped
            // view's tag without indexing the list.
            holder.ideasImage.setTag(this.images.get(position));
            holder.setAsButton.setTag(this.images.get(position));
            holder.downloadButton.setTag(this.images.get(position));
            holder.shareButton.setTag(this.images.get(position));
            holder.shareWhatsAppButton.setTag(this.images.get(position));
            holder.shareInstagramButton.setTag(this.images.get(position));
            // Already saved images offer delete instead of download
            if (AppUtils.isImageDownloaded(activity, images.get(position))) {
                holder.downloadButton.setImageResource(R.drawable.image_ideas_delete_image_selector);
            } else {
                holder.downloadButton.setImageResource(R.drawable.image_ideas_download_selector);
            }
            // Blanks a recycled card so it does not show the previous row's picture while the new
            // one loads.
            holder.ideasImage.setImageResource(0);
            holder.ideasImage.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The URL requests the image at imageSize rather than full size. The progress bar
            // stays up until the loader reports completion, failure or cancellation.
            imageLoader.displayImage(ApiRequests.getResizedImageUrl(images.get(position), imageSize), holder.ideasImage,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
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

    public void setOnIdeasItemClickListener(OnIdeasItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnIdeasItemClickListener {
        void onIdeasAdapterItemClick(int position, View view);
    }

    class IdeasViewHolder extends RecyclerView.ViewHolder {
        private ImageView ideasImage;
        private ProgressBar progressBar;
        private ImageView shareWhatsAppButton;
        private ImageView shareInstagramButton;
        private ImageView shareButton;
        private ImageView downloadButton;
        private ImageView setAsButton;
        /**
         * Shared by the image and all five buttons. It reads the position at tap time and skips
         * the call when no listener is set.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (listener != null) {
                    listener.onIdeasAdapterItemClick(position, view);
                }

            }
        };

        /**
         * Apart from the progress bar, every view found here gets the shared click listener. Each
         * id must exist in item_ideas, because the listener is attached right away.
         */
        private IdeasViewHolder(View itemView) {
            super(itemView);
            this.ideasImage = itemView.findViewById(R.id.img_ideas);
            this.ideasImage.setOnClickListener(clickListener);
            this.progressBar = itemView.findViewById(R.id.pg_bar_ideas);
            this.shareWhatsAppButton = itemView.findViewById(R.id.img_share_what_app);
            this.shareWhatsAppButton.setOnClickListener(clickListener);
            this.shareInstagramButton = itemView.findViewById(R.id.img_share_instagram);
            this.shareInstagramButton.setOnClickListener(clickListener);
            this.shareButton = itemView.findViewById(R.id.img_share);
            this.shareButton.setOnClickListener(clickListener);
            this.downloadButton = itemView.findViewById(R.id.img_download);
            this.downloadButton.setOnClickListener(clickListener);
            this.setAsButton = itemView.findViewById(R.id.img_set_image_as);
            this.setAsButton.setOnClickListener(clickListener);
        }
    }
}
