// Stand-in for QuadFlask colorpicker's ColorPickerView: a wheel of colour dots, density rings from white at the
// centre to full colour at the rim, hue around it; a touch selects the nearest dot's colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * Only FLOWER here; the library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 8;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Only the flower wheel exists: each ring's dots grow with their saturation. */
    public void setWheelType(WHEEL_TYPE wheelType) {
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /** Each dot as {x, y, radius, colour}. */
    private float[][] dots() {
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float step = Math.min(centreX, centreY) / density;
        int count = 1 + 3 * density * (density - 1);
        float[][] dots = new float[count][];
        int n = 0;
        for (int ring = 0; ring < density; ring++) {
            int ringDots = ring == 0 ? 1 : ring * 6;
            float saturation = ring / (float) (density - 1);
            float dotRadius = step * (0.25f + 0.25f * saturation);
            for (int i = 0; i < ringDots; i++) {
                double angle = 2 * Math.PI * i / ringDots;
                int color = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), saturation, 1f});
                dots[n++] = new float[]{centreX + (float) (Math.cos(angle) * ring * step),
                        centreY + (float) (Math.sin(angle) * ring * step), dotRadius, color};
            }
        }
        return dots;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] dot : dots()) {
            paint.setColor((int) dot[3]);
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
            if ((int) dot[3] == selectedColor) {
                ringPaint.setColor(Color.DKGRAY);
                canvas.drawCircle(dot[0], dot[1], dot[2], ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float best = Float.MAX_VALUE;
        for (float[] dot : dots()) {
            float distance = (float) Math.hypot(dot[0] - event.getX(), dot[1] - event.getY());
            if (distance < best) {
                best = distance;
                selectedColor = (int) dot[3];
            }
        }
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
