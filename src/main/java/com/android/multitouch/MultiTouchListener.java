/*
 * Moves, scales and rotates a view from its touch events. onTouch hands each event first to a
 * MultiTouchDetector, whose GestureListener turns focus movement, span-vector angle and scale
 * factor into a TransformInfo that applyTransform writes into the view's pivot, translation, scale
 * and rotation. Outside a detector gesture, onTouch drags the view itself by following one tracked
 * pointer. The optional TouchCallback gets each event only while translation is enabled.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * This class has MultiTouch listener for multiple pointers touch event.
 */
public class MultiTouchListener implements View.OnTouchListener {

	private int invalidPointerId = -1;
	private boolean rotationEnabled = true;
	private boolean translationEnabled = true;
	private boolean scaleEnabled = true;
	private float minimumScale = 0.5f;
	private float maximumScale = 10.0f;
	/**
	 * Relies on declaration order: invalidPointerId is initialized first, so this starts at -1;
	 * declared above it, it would read 0.
	 */
	private int activePointerId = invalidPointerId;
	/**
	 * Not updated on ACTION_MOVE: getX/getY are relative to the view, so once the view moves by
	 * the delta the pointer sits near this point again.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private MultiTouchDetector detector;
	private TouchCallback listener;


	public MultiTouchListener(TouchCallback listener) {
		detector = new MultiTouchDetector(new GestureListener());
		this.listener = listener;
	}

	private void applyTransform(View view, TransformInfo info) {
		adjustPivot(view, info.pivotX, info.pivotY);
		translateView(view, info.deltaX, info.deltaY);
		float newScale = view.getScaleX() * info.deltaScale;
		// Clamped to [minScale, maxScale]; e.g. scale 8 times factor 1.5 gives 12, stored as 10.
		newScale = Math.max(info.minScale, Math.min(info.maxScale, newScale));
		view.setScaleX(newScale);
		view.setScaleY(newScale);
		// Rotation wraps once, e.g. 170 plus 20 gives 190, stored as -170.
		view.setRotation(normalizeAngle(view.getRotation() + info.deltaAngle));
	}

	/** Translate the view taking the current rotation into account */
	private void translateView(View view, float deltaX, float deltaY) {
		float values[] = {deltaX, deltaY};
		// mapVectors ignores translation, so a view-local delta is rotated and scaled into parent
		// space; with the view rotated 90 degrees, (10, 0) becomes (0, 10).
		view.getMatrix().mapVectors(values);
		view.setTranslationX(view.getTranslationX() + values[0]);
		view.setTranslationY(view.getTranslationY() + values[1]);
	}

	/** Adjust the pivot to give the illusion that it stayed in place. **/
	private void adjustPivot(View view, float pivotX, float pivotY) {
		// The local origin's parent position is measured before and after the pivot change, and
		// translation cancels the shift; with scale 2, moving pivotX from 0 to 100 shifts the
		// origin by -100, so translationX gains 100.
		if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
			float[] point = { 0, 0 };
			view.getMatrix().mapPoints(point);
			view.setPivotX(pivotX);
			view.setPivotY(pivotY);
			float[] newPoint = { 0, 0 };
			view.getMatrix().mapPoints(newPoint);
			float dX = newPoint[0] - point[0];
			float dY = newPoint[1] - point[1];
			view.setTranslationX(view.getTranslationX() - dX);
			view.setTranslationY(view.getTranslationY() - dY);
		}
	}

	/**
	 * Previous focus and span vector are set only in onGestureBegin, and each change is measured
	 * against them.
	 */
	private class GestureListener extends MultiTouchDetector.GestureCallback {
		private Vector2D previousSpanVector = new Vector2D();
		private float previousFocusX;
		private float previousFocusY;

		@Override
		public boolean onGestureBegin(View view, MultiTouchDetector detector) {
			previousFocusX = detector.getFocusX();
			previousFocusY = detector.getFocusY();
			previousSpanVector.set(detector.getCurrentSpanVector());
			return true;
		}

		@Override
		public boolean onGestureChange(View view, MultiTouchDetector detector) {
			TransformInfo info = new TransformInfo();
			info.deltaScale = scaleEnabled ? detector.getScaleFactor() : 1.0f;
			info.deltaAngle = rotationEnabled ? Vector2D.getAngle(previousSpanVector,
					detector.getCurrentSpanVector()) : 0.0f;
			info.deltaX = translationEnabled ? detector.getFocusX() - previousFocusX
					: 0.0f;
			info.deltaY = translationEnabled ? detector.getFocusY() - previousFocusY
					: 0.0f;
			// The pivot is the focus where the gesture began, so scaling and rotation turn around
			// that point.
			info.pivotX = previousFocusX;
			info.pivotY = previousFocusY;
			info.minScale = minimumScale;
			info.maxScale = maximumScale;
			applyTransform(view, info);
			return false;
		}
	}

	/**
	 * Built fresh for each gesture change and read only by applyTransform; the scale bounds are
	 * copied in from the listener's fields.
	 */
	private class TransformInfo {
		private float deltaX;
		private float deltaY;
		private float deltaScale;
		private float deltaAngle;
		private float pivotX;
		private float pivotY;
		private float minScale;
		private float maxScale;
	}

	/** Normalize the angle to be in [-180, 180] */
	private float normalizeAngle(float angle) {
		// Only one 360 wrap is applied, so inputs must lie within [-540, 540]; 180 and -180 are
		// kept as they are.
		if (angle > 180.0f) {
			angle -= 360.0f;
		} else if (angle < -180) {
			angle += 360.0f;
		}
		return angle;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		detector.onTouchEvent(view, motionEvent);

		if (!translationEnabled) {
			return true;
		}
        if (listener != null) {
            listener.onTouch(view, motionEvent);
        }

		final int action = motionEvent.getAction();
		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = motionEvent.getX();
			lastTouchY = motionEvent.getY();
			activePointerId = motionEvent.getPointerId(0);
			break;

		case MotionEvent.ACTION_MOVE:{
			final int pointerIndex = motionEvent
					.findPointerIndex(activePointerId);
			if (pointerIndex != -1) {
				float x = motionEvent.getX(pointerIndex);
				float y = motionEvent.getY(pointerIndex);

				// Only move if the gesture detector isn't processing a gesture.
				if (!detector.isInProgress()) {
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;
					translateView(view, dx, dy);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			activePointerId = invalidPointerId;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Index of the lifted pointer, taken from the pointer bits of the raw action.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = motionEvent.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// Tracking moves to another pointer: lifting index 0 hands off to index 1, any
				// other to index 0; lastTouch resets so the next move does not jump.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = motionEvent.getX(newPointerIndex);
				lastTouchY = motionEvent.getY(newPointerIndex);
				activePointerId = motionEvent.getPointerId(newPointerIndex);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			activePointerId = invalidPointerId;
			break;
		}

		// Always consumes the event, so the view keeps receiving the rest of the touch stream.
		return true;
	}
}
