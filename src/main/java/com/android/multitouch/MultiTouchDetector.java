/*
 * Turns touch events into one two-finger gesture. A second pointer going down starts it if
 * onGestureBegin agrees. Each move with two or more pointers re-reads the first two pointers and
 * asks onGestureChange. Any lift or a cancel ends it. The getters expose what read stored last, so
 * callbacks read them during the call.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture detector in the view's own coordinates: span vector and focus of the first two
 * pointers, and the scale from the span the gesture last accepted.
 */
public class MultiTouchDetector {

	/** Callbacks of a two-finger gesture; a change that returns true becomes the new reference. */
	public static class GestureCallback {
		public boolean onGestureBegin(View view, MultiTouchDetector detector) {
			return true;
		}

		public boolean onGestureChange(View view, MultiTouchDetector detector) {
			return false;
		}
	}

	private final GestureCallback callback;
	private final Vector2D currentSpanVector = new Vector2D();
	private boolean inProgress;
	/**
	 * The span at the start or at the last accepted change. getScaleFactor divides by it, so after
	 * refused changes the scale keeps growing from the old reference.
	 */
	private float previousSpan;
	private float currentSpan;
	private float focusX;
	private float focusY;

	public MultiTouchDetector(GestureCallback callback) {
		this.callback = callback;
	}

	public boolean onTouchEvent(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!inProgress && event.getPointerCount() >= 2) {
				read(event);
				// Starts at a scale of 1, since the reference equals the span just read.
				previousSpan = currentSpan;
				inProgress = callback.onGestureBegin(view, this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress && event.getPointerCount() >= 2) {
				read(event);
				if (callback.onGestureChange(view, this)) {
					// Example: with a reference of 100 px, a move to 120 gives a scale of 1.2.
					// Accepting it makes 120 the reference, so the next move to 132 reads as 1.1,
					// not 1.32.
					previousSpan = currentSpan;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any lift ends the gesture, even a third finger's. It starts again only on a later
			// pointer going down while two or more pointers are present.
			inProgress = false;
			break;
		}
		// Every event is reported as consumed, whatever its action.
		return true;
	}

	/**
	 * Uses pointer indices 0 and 1, so the gesture follows whichever two pointers sit first in the
	 * event.
	 */
	private void read(MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);
		currentSpanVector.set(x1 - x0, y1 - y0);
		currentSpan = currentSpanVector.length();
		focusX = (x0 + x1) / 2;
		focusY = (y0 + y1) / 2;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	public Vector2D getCurrentSpanVector() {
		return currentSpanVector;
	}

	/** The current span over the reference span; 1 while either is zero. */
	public float getScaleFactor() {
		return previousSpan > 0 && currentSpan > 0 ? currentSpan / previousSpan : 1f;
	}
}
