/*
 * Stores the text settings the editor reads back, kept apart from the TextView's own text, colour
 * and size: the setters never touch the view, so whatever draws the sticker must apply them. The
 * size can be stepped up without limit and down to a floor.
 */
package com.lornenex.oldage.faceswap.entity;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * A text sticker. It keeps what the editor set on it: the text, its colour, its size in dip, its
 * font's name and its opacity (0-255).
 */
public class TextEntityView extends AppCompatTextView {
    /** The smallest size, in dip, that shrinkFontSize goes down to. */
    private static final float MIN_FONT_SIZE = 8;

    private String fontText;
    private int fontColor;
    private float fontSize;
    private String fontTypeface;
    private int layerAlpha = 255;

    public TextEntityView(Context context) {
        super(context);
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * No upper bound: a size of 20 with step 4 becomes 24.
     */
    public void growFontSize(int step) {
        fontSize += step;
    }

    /**
     * Clamps at MIN_FONT_SIZE: 10 with step 4 gives max(8, 6) = 8. A size that was never set is 0,
     * and shrinking it also yields 8.
     */
    public void shrinkFontSize(int step) {
        fontSize = Math.max(MIN_FONT_SIZE, fontSize - step);
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }
}
