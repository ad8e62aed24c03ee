// Stand-in for SimpleCropView's CropImageView: a working crop view (free or square frame, 90° turns, the cropped bitmap).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (the members the app uses, under the library's
 * names): shows one bitmap fitted to the view with a crop frame on top that is moved by dragging
 * inside it and resized by dragging a corner, free or square; turns the picture in 90° steps;
 * getCroppedBitmap returns the pixels under the frame. The frame is kept in the turned picture's
 * pixels, so the crop is at the loaded bitmap's resolution.
 */
public class CropImageView extends ImageView {

    /**
     * Only FREE and SQUARE here; the library's CropMode also has fixed ratios such as RATIO_4_3
     * and RATIO_16_9, along with FIT_IMAGE, CUSTOM and circle modes.
     */
    public enum CropMode {FREE, SQUARE}

    /**
     * The library's ShowMode also has NOT_SHOW, which hides guides or handles entirely; here they
     * are drawn either always or only while touching.
     */
    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH}

    public enum RotateDegrees {
        /**
         * Only quarter turns either way here; the library also offers 180 and 270 degree turns in
         * both directions.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int MAX_LOAD_SIZE = 2048;
    private static final float TOUCH_DP = 24f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Bitmap source;
    private volatile int degrees;
    private volatile RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private float scale = 1f;
    private float left;
    private float top;
    private int touchCorner = -1;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        degrees = 0;
        resetFrame();
    }

    /**
     * The turn here is instant, with no animation, whereas the library can animate it.
     */
    public void rotateImage(RotateDegrees rotateDegrees) {
        degrees = (degrees + rotateDegrees.getValue() + 360) % 360;
        resetFrame();
    }

    /**
     * Decodes the picture off the UI thread, scaled down to at most 2048 px a side and turned as
     * its EXIF says, then shows it with a fresh frame and calls back on the UI thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread(() -> {
            try {
                Bitmap bitmap = decode(uri);
                mainHandler.post(() -> {
                    setImageBitmap(bitmap);
                    callback.onSuccess();
                });
            } catch (Throwable e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    /** The pixels under the frame, turned as shown; null while no picture is loaded. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = source;
        int turn = degrees;
        RectF crop = new RectF(frame);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(turn);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        int w = Math.max(1, Math.min(turned.getWidth() - x, Math.round(crop.width())));
        int h = Math.max(1, Math.min(turned.getHeight() - y, Math.round(crop.height())));
        return Bitmap.createBitmap(turned, x, y, w, h);
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a picture: " + uri);
        }
        int orientation;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int turn = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (turn == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(turn);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private float imageWidth() {
        return degrees % 180 == 0 ? source.getWidth() : source.getHeight();
    }

    private float imageHeight() {
        return degrees % 180 == 0 ? source.getHeight() : source.getWidth();
    }

    /** FREE: the whole picture; SQUARE: the largest centred square. */
    private void resetFrame() {
        if (source != null) {
            float w = imageWidth();
            float h = imageHeight();
            if (cropMode == CropMode.SQUARE) {
                float side = Math.min(w, h);
                frame = new RectF((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
            } else {
                frame = new RectF(0, 0, w, h);
            }
        }
        invalidate();
    }

    private void fit() {
        float w = imageWidth();
        float h = imageHeight();
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = viewW > 0 && viewH > 0 ? Math.min(viewW / w, viewH / h) : 1f;
        left = getPaddingLeft() + (viewW - w * scale) / 2f;
        top = getPaddingTop() + (viewH - h * scale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) {
            return;
        }
        fit();
        float w = imageWidth();
        float h = imageHeight();
        RectF crop = frame;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.save();
        canvas.translate(w / 2f, h / 2f);
        canvas.rotate(degrees);
        canvas.drawBitmap(source, -source.getWidth() / 2f, -source.getHeight() / 2f, bitmapPaint);
        canvas.restore();
        canvas.drawRect(0, 0, w, crop.top, overlayPaint);
        canvas.drawRect(0, crop.bottom, w, h, overlayPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, overlayPaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, overlayPaint);
        float px = 1f / scale;
        framePaint.setStrokeWidth(2 * px);
        canvas.drawRect(crop, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            framePaint.setStrokeWidth(px);
            for (int i = 1; i < 3; i++) {
                float gx = crop.left + crop.width() * i / 3f;
                float gy = crop.top + crop.height() * i / 3f;
                canvas.drawLine(gx, crop.top, gx, crop.bottom, framePaint);
                canvas.drawLine(crop.left, gy, crop.right, gy, framePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            framePaint.setStyle(Paint.Style.FILL);
            float r = 6 * px * getResources().getDisplayMetrics().density;
            canvas.drawCircle(crop.left, crop.top, r, framePaint);
            canvas.drawCircle(crop.right, crop.top, r, framePaint);
            canvas.drawCircle(crop.left, crop.bottom, r, framePaint);
            canvas.drawCircle(crop.right, crop.bottom, r, framePaint);
            framePaint.setStyle(Paint.Style.STROKE);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        fit();
        float x = (event.getX() - left) / scale;
        float y = (event.getY() - top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCorner = cornerAt(x, y);
                touching = touchCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return touching;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (touchCorner >= 0) {
                        resize(x, y);
                    } else {
                        move(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            default:
                touching = false;
                touchCorner = -1;
                invalidate();
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1. */
    private int cornerAt(float x, float y) {
        float reach = TOUCH_DP * getResources().getDisplayMetrics().density / scale;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        RectF moved = new RectF(frame);
        dx = Math.max(-moved.left, Math.min(imageWidth() - moved.right, dx));
        dy = Math.max(-moved.top, Math.min(imageHeight() - moved.bottom, dy));
        moved.offset(dx, dy);
        frame = moved;
    }

    /** Drags the touched corner; the opposite corner stays, and SQUARE keeps the sides equal. */
    private void resize(float x, float y) {
        float min = TOUCH_DP * 2 * getResources().getDisplayMetrics().density / scale;
        boolean leftSide = touchCorner == 0 || touchCorner == 2;
        boolean topSide = touchCorner == 0 || touchCorner == 1;
        float fixedX = leftSide ? frame.right : frame.left;
        float fixedY = topSide ? frame.bottom : frame.top;
        float maxW = leftSide ? fixedX : imageWidth() - fixedX;
        float maxH = topSide ? fixedY : imageHeight() - fixedY;
        float w = Math.max(Math.min(min, maxW), Math.min(maxW, Math.abs(fixedX - x)));
        float h = Math.max(Math.min(min, maxH), Math.min(maxH, Math.abs(fixedY - y)));
        if (cropMode == CropMode.SQUARE) {
            w = h = Math.min(w, h);
        }
        frame = new RectF(leftSide ? fixedX - w : fixedX, topSide ? fixedY - h : fixedY,
                leftSide ? fixedX : fixedX + w, topSide ? fixedY : fixedY + h);
    }
}
