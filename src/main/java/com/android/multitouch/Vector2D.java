/*
 * A PointF that also serves as a 2-D vector, with the signed angle between two such vectors.
 */
package com.android.multitouch;

import android.graphics.PointF;

public class Vector2D extends PointF {

	/** The signed angle in degrees that turns the direction of from into that of to. */
	public static float getAngle(Vector2D from, Vector2D to) {
		// Not wrapped: the difference of two atan2 values lies between -360 and 360 degrees. From
		// (1,0) to (0,1) gives 90.
		double radians = Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x);
		return (float) Math.toDegrees(radians);
	}
}
