/*
 * Builds the same smoothed path as the pen, but draws it with DST_OUT, so it clears pixels of the
 * stroke layer instead of painting them.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

class EraserStroke extends BrushStroke {
	public Paint paint;
	public Path path = new Path();
	float lastX, lastY;
	EraserStroke(float startX,float startY,Paint strokePaint){
		paint = strokePaint;
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		// Under DST_OUT only the paint's alpha counts, so the red hue never shows; it just makes
		// the eraser fully opaque.
		paint.setColor(Color.RED);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		this.path.moveTo(startX, startY);
		lastX = startX;
		lastY = startY;
	}
	@Override
	public void onMove(float x, float y, Canvas canvas) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(lastY - y);
		// As in the pen, a move under 4 px in both axes only redraws the path.
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (x + lastX) / 2f,
					(y + lastY) / 2f);
			lastX = x;
			lastY = y;
		}
		canvas.drawPath(path, paint);
	}
}
