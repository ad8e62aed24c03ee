/*
 * Holds three values beside the image the view shows: a bitmap, a tint colour and an opacity, each
 * with a plain getter and setter. Setting them only stores the value; nothing here redraws the
 * view, tints the bitmap or applies the opacity.
 */
package com.lornenex.oldage.faceswap.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image sticker. It keeps its untinted bitmap, the last tint colour and its opacity (0-255).
 */
public class ImageEntityView extends AppCompatImageView {
    private Bitmap layerBitmap;
    /**
     * Starting tint, which getLayerColor reports until setLayerColor runs.
     */
    private int layerColor = 0x80FFA86F;
    private int layerAlpha = 255;

    public ImageEntityView(Context context) {
        super(context);
    }

    public Bitmap getLayerBitmap() {
        return layerBitmap;
    }

    public void setLayerBitmap(Bitmap layerBitmap) {
        this.layerBitmap = layerBitmap;
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }
}
