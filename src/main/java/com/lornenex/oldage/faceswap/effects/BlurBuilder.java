/*
 * Blurs a bitmap by copying its pixels into an int array, running a separable box blur over them
 * and writing the result into a new ARGB_8888 bitmap. blur alternates horizontal and vertical
 * boxBlur passes between the pixel array and one buffer. boxBlur keeps running sums for each
 * channel, so every output pixel costs the same whatever the radius.
 */
package com.lornenex.oldage.faceswap.effects;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture in Java: three box-blur passes each way, which come close to a Gaussian blur.
 */
public class BlurBuilder {
    private static final int PASSES = 3;

    /** A new blurred copy of source; source is left as it is. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The horizontal pass (rows as lines, neighbours 1 apart) writes into buffer; the vertical
        // pass (columns as lines, neighbours width apart) writes back into pixels, so after each
        // round pixels holds the latest result.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with radius neighbours on either side along one direction (edges repeat).
     * step is the distance between neighbours, lineStep between the starts of lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // Example: radius 1 gives a window of 3; radius 0 gives a window of 1, which copies the
        // line unchanged.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Indexes before the start clamp to 0, so at radius 1 the first sum is twice p0 plus
            // p1, and the first output is that sum divided by 3.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive; shifting and masking with 0xFF pick out
                // the other channels.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window one step: the pixel at i - radius leaves and the pixel at i +
                // radius + 1 enters, both clamped to the line.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
