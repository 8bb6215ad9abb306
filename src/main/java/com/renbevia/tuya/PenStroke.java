/*
 * An open, round-capped path that follows the finger. It is smoothed with quadratic curves and
 * drawn into the stroke layer on each move.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class PenStroke extends BrushStroke {
    public Paint paint;
    public Path path = new Path();
    float lastX, lastY;

    PenStroke(float startX, float startY, Paint strokePaint) {
        paint = strokePaint;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        path.moveTo(startX, startY);
        // Adds a zero-length segment, so the path holds a segment even if the finger never moves.
        path.lineTo(startX, startY);
        lastX = startX;
        lastY = startY;
    }

    @Override
    public void onMove(float x, float y, Canvas canvas) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        // A move under 4 px in both axes is skipped. For example, a move from (10,10) to (16,12)
        // adds a curve with control point (10,10) ending at (13,11).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2f,
                    (y + lastY) / 2f);
            lastX = x;
            lastY = y;
        }
        canvas.drawPath(path, paint);
    }
}
