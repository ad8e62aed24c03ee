/*
 * Draws a 270-degree arc whose start angle moves on each frame. start queues run through the
 * drawable's callback. run adds 8 degrees, asks for a redraw and queues itself again 16 ms later
 * while running is set. stop clears the flag and removes any queued run. At 8 degrees a frame, a
 * full turn takes 45 frames, about 720 ms.
 */
package com.lornenex.oldage.faceswap.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The loading dialogs' spinner: an indeterminate drawable, an arc that turns while it runs.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float angle;
    private boolean running;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF3F51B5);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side and never less than 2 px: 100x80 bounds give
        // 8, and 15x15 bounds give 2.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        paint.setStrokeWidth(stroke);
        arc.set(bounds);
        // Insetting by the full stroke keeps the round caps inside the bounds.
        arc.inset(stroke, stroke);
        canvas.drawArc(arc, angle, 270f, false, paint);
    }

    @Override
    public void run() {
        angle = (angle + 8f) % 360f;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void start() {
        // The guard stops a second start from queueing a second run, which would turn the arc
        // twice as fast.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
