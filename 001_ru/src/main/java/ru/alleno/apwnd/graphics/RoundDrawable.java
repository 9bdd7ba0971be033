/*
 * Draws a wrapped drawable clipped to a rounded rectangle that fills its bounds, with both corner
 * radii equal to round.
 */
package ru.alleno.apwnd.graphics;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class RoundDrawable extends InsetDrawable {

	  Path mPath=new Path();
	  int round=0;

	public RoundDrawable(Drawable drawable, int round) {
		super(drawable, 0);
		this.round = round;
	}

	@Override
	public void draw(Canvas canvas) {
		// The path is reused across draws and reset first, so the clip always follows the current
		// bounds.
		mPath.reset();
		mPath.addRoundRect(new RectF(getBounds()), round, round, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.draw(canvas);
	}
	

}
