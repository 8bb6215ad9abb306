// Stand-in for gesture-imageview's com.polites.android.GestureImageView: an ImageView that shows its image fitted to
// the view and lets the user zoom it with two fingers and move it with one.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its drawable scaled to fit the view and centred, with zoom reset to 1 whenever the
 * drawable or the view size changes. A two-finger pinch scales the matrix about the focus point,
 * clamped so the total zoom stays between 1 and 5. A one-finger drag moves the image, and
 * lastX/lastY switch to the finger that stays down so the image does not jump. Every touch is
 * consumed.
 */
public class GestureImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f, lastX, lastY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float f = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, d.getScaleFactor()));
                zoom *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the image to fit the view and centres it. */
    private void fit() {
        Drawable d = getDrawable();
        if (matrix == null || d == null) return;
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight(), vw = getWidth(), vh = getHeight();
        matrix.reset();
        zoom = 1f;
        if (dw > 0 && dh > 0 && vw > 0 && vh > 0) {
            float s = Math.min((float) vw / dw, (float) vh / dh);
            matrix.postScale(s, s);
            matrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
            break;
        default:
            break;
        }
        return true;
    }
}
