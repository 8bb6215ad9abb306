/*
 * A custom View draws a rounded rectangle holding c line segments, and it can show a line of text.
 * Each segment's color is picked from a gradient array using a rotating offset l. The constructor
 * and the private a(...) method build all paints and geometry once. After that, a(int) only stores
 * a new offset and posts a message. The handler then invalidates the view through a weak
 * reference, and onDraw repaints with the colors moved along by that offset.
 */
package com.umeng.socialize.view.a.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

public final class b extends View {


    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so invalidate
     * runs there even when a(int) is called from another thread.
     */
    private Handler k = new a_2(this);
    private int p;

    // redraws the view without keeping it alive
    private static class a_2 extends Handler {
        WeakReference<b> a;

        public a_2(b view) {
            this.a = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            b view = a.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    private Paint f;
    private Paint g;
    private Paint h;
    private RectF e;
    private List<com.umeng.socialize.view.a.a.b> i;

    private int c;
    private float d;

    private int[] j;
    private int l;

    private int a;

    private int b;

    private String m;

    private int n;

    private int o;

    private boolean q;

    public b(Context context, int size, int color, float colorAlpha, float dotRadius, int strokeWidth, int count,
                       float lineAlpha, float startOffset, float gap, int startColor, int endColor, String text, float textSize, int textColor, float textAlpha, int padding, boolean hasText) {
        super(context);
        // Set before a(...) runs, because a(...) zeroes the padding when there is no text.
        this.p = padding;

        a(size, color, colorAlpha, dotRadius, strokeWidth, count, lineAlpha, startOffset, gap, startColor, endColor, text, textSize, textColor, textAlpha,hasText);
    }

    private void a(int size, int color, float colorAlpha, float dotRadius, int strokeWidth, int count, float lineAlpha, float startOffset, float gap, int startColor, int endColor, String text, float textSize, int textColor, float textAlpha,boolean hasText) {
        // Text is laid out only when it is non-empty and hasText is true; text with hasText false
        // still gets a paint and a measured height.
        this.q = (text != null) && !text.isEmpty() && hasText;

        this.a = size;
        this.c = count;
        this.d = dotRadius;


        f = new Paint();
        f.setAntiAlias(true);
        f.setColor(color);
        // Alpha is given as a fraction; for example, 0.5 × 255 gives 127 after the int cast.
        f.setAlpha((int) (colorAlpha * 255));

        g = new Paint();
        g.setAntiAlias(true);
        g.setStrokeWidth(strokeWidth);
        g.setStrokeCap(Paint.Cap.ROUND);

        if (text != null && !text.isEmpty()) {
            this.m = text;
            h = new Paint();
            h.setAntiAlias(true);
            h.setColor(textColor);
            h.setAlpha((int) (textAlpha * 255));
            h.setTextSize(textSize);
            Rect rect = new Rect();
            h.getTextBounds(text, 0, text.length(), rect);
            // n is the text height and o its width, taken from the glyph bounds; both stay 0 when
            // there is no text.
            n = rect.bottom - rect.top;
            o = rect.right - rect.left;
        } else {
            p = 0;
        }
        // with text the view is square and the text goes below the spinner
        if (this.q) {
            // For example, size 100, text height 20 and padding 10 give a 130×130 square, and b =
            // 130.
            e = new RectF(0, 0, this.a + n + p, this.a + n + p);
            b = this.a + n + p;
        } else {
            e = new RectF(0, 0, this.a, this.a + n + p);
            // Without the text layout, the width stays at size and only the height grows by n + p.
            b = this.a;
        }

        com.umeng.socialize.view.a.a.a_2 segmentFactory = new com.umeng.socialize.view.a.a.a_2(count);
        // Offset and gap are fractions of the size; for example, size 100 with startOffset 0.5
        // gives 50. b is passed along as the layout width.
        i = segmentFactory.a(this.a, (int) (this.a * startOffset), (int) (this.a * gap), count,b);
        j = segmentFactory.a(startColor, endColor, count, (int) (lineAlpha * 255));
    }

    public void a(int position){
        this.l = position;
        // Calls from any thread only queue a redraw; the new offset is read in onDraw.
        k.sendEmptyMessage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (q) {
            // The measured size must match the rectangle e built in a(...), or the background
            // would be clipped or leave gaps.
            setMeasuredDimension(a + n + p, a + n + p);
        } else {
            setMeasuredDimension(a, a + n + p);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(e, d, d, f);
        for (int index = 0; index < c; index++) {
            com.umeng.socialize.view.a.a.b segment = i.get(index);
            // For c=3 and l=1, segments 0, 1 and 2 take colors j[1], j[2] and j[0]; a negative
            // position would give a negative index.
            int colorIndex = (l+index)%c;
            g.setColor(j[colorIndex]);
            canvas.drawLine(segment.a(), segment.b(), segment.c(), segment.d(), g);
        }
        if (m != null) {
            // Integer halves center the text width o inside b, and the baseline sits at y = a, the
            // spinner's edge.
            canvas.drawText(m, b/2 - o/2, a, h);
        }
    }


}
