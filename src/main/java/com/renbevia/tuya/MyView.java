/*
 * A SurfaceView drawing board. Touches build pen, eraser or stamp strokes, and each stroke draws
 * itself into an off-screen stroke layer. A render thread repeatedly composites the background, an
 * optional overlay and the stroke layer onto the surface. Finished strokes are kept in order so
 * that undo and redo can rebuild the stroke layer by replaying them. The UI thread writes
 * strokeLayer, background and overlay while the render thread reads them with no shared lock. The
 * two-argument constructor sets up the holder callback, the stroke lists and the buffers that
 * touch handling and drawing use.
 */
package com.renbevia.tuya;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.PelbeVan.print.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class MyView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    /**
     * Draws into strokeLayer; undo and redo retarget it to each new layer bitmap.
     */
    Canvas canvas;
    /**
     * A transparent, display-sized ARGB layer holding all stroke pixels. Eraser strokes clear only
     * this layer, so the background shows through.
     */
    Bitmap strokeLayer;
    Paint strokePaint;
    RenderThread renderThread;
    Bitmap pendingStamp;
    Bitmap stampBitmap;
    Matrix stampMatrix;
    int highlightColor = Color.parseColor("#C9DDFE");
    private BrushStroke currentStroke = null;
    /**
     * Committed strokes in drawing order; undo and redo replay this list.
     */
    List<BrushStroke> strokes;
    /**
     * Strokes taken off by undo, with the most recent last; each new touch-down replaces it with
     * an empty list.
     */
    List<BrushStroke> undoneStrokes;
    Matrix overlayMatrix;
    /**
     * Starts at -1 and goes up by one for each stroke committed on finger lift; nothing here
     * lowers it.
     */
    int strokeCount = -1;
    /**
     * The value chooses the stroke type in startStroke: 0 is pen, 1 eraser, 2 image stamp, 3 stamp
     * trail.
     */
    private int mode = 0;
    private int strokeColor = Color.BLACK;
    private int strokeWidth = 5;
    Bitmap background = null;
    boolean running = false;
    /**
     * While true, the render thread sleeps 50 ms after each frame instead of looping at full
     * speed.
     */
    boolean paused = false;
    Bitmap overlay = null;
    float lastTouchX;
    float lastTouchY;
    int viewWidth;
    int viewHeight;
    public static String TAG = "info";

    public void setSize(int size) {
        this.strokeWidth = size;
    }

    public void setColor(int color) {
        this.strokeColor = color;
    }

    /**
     * Creates the thread lazily. surfaceDestroyed clears the field, so a later surface gets a new
     * thread, because a Java thread can be started only once.
     */
    private RenderThread getThread() {
        if (renderThread == null) {
            renderThread = new RenderThread();
        }
        return renderThread;
    }

    void initBuffers() {
        // Needs viewWidth and viewHeight set first. The paper resource is placed unscaled at the
        // top-left of a white, display-sized background.
        Bitmap bg=BitmapFactory.decodeResource(this.getResources(), R.drawable.smallpaper00);
        background = MyView.fitBitmapOnWhite(bg,viewWidth, viewHeight);
        strokeLayer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(strokeLayer);
        // Clears no flags and adds anti-aliasing and bitmap filtering to every paint drawn through
        // this canvas.
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            startStroke(x, y);
            // A new stroke discards the redo history, so strokes undone earlier can no longer be
            // redone.
            undoneStrokes = new ArrayList<BrushStroke>();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The stroke redraws itself into the stroke layer on each move, and the render thread
            // shows it on its next frame.
            if (currentStroke != null)
                currentStroke.onMove(x, y, canvas);
        }
        if (action == MotionEvent.ACTION_UP) {
            if (currentStroke != null) {
                strokes.add(currentStroke);
                strokeCount++;
                currentStroke = null;
            }
        }
        // Returning true claims the gesture, so the later move and up events reach this view.
        return true;
    }

    public void setStampResource(int drawable, int tintColor) {
        pendingStamp = BitmapUtils.tintResource(getContext(), drawable, tintColor);
        // Stamp-trail mode stays on until setPenMode or setEraserMode is called.
        mode = 3;
    }

    private void startStroke(float x, float y) {
        switch (mode) {
            case 0:
                // A fresh Paint per stroke keeps each committed stroke's colour and width fixed
                // when undo or redo replay it.
                strokePaint = new Paint();
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(strokeWidth);
                currentStroke = new PenStroke(x, y, strokePaint);
                break;
            case 1:
                strokePaint = new Paint();
                // No colour is set here; the eraser sets its own.
                strokePaint.setStrokeWidth(strokeWidth);
                currentStroke = new EraserStroke(x, y, strokePaint);
                break;
            case 2:
                currentStroke = new ImageStamp(stampMatrix, stampBitmap);
                // The stamp is drawn once, at touch-down; ImageStamp has no move handling, so
                // later moves leave it unchanged.
                currentStroke.draw(canvas);
                break;
            case 3:
                // With no tinted stamp, currentStroke keeps its value, which is null after any
                // finished touch, so the gesture draws nothing.
                if (pendingStamp != null)
                    currentStroke = new StampTrail(pendingStamp, x, y, canvas);
                break;
        }
    }

    /**
     * Draws the bitmap through the matrix at once and commits it as a stroke, so undo can remove
     * it. Afterwards the mode is pen whatever it was before, and strokeCount is left unchanged.
     */
    public void addStamp(Matrix matrix, Bitmap stamp) {
        if (stamp != null) {
            stampBitmap = stamp;
            stampMatrix = matrix;
            mode = 2;
            startStroke(0, 0);
            strokes.add(currentStroke);
            currentStroke = null;
            try {
                getThread();
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mode = 0;
        }
    }

    /**
     * The source is drawn unscaled at the top-left over white, so any part wider or taller than
     * the target is cut off.
     */
    public static Bitmap fitBitmapOnWhite(Bitmap source, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0XFFFFFFFF);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmp;
    }

    /**
     * The first decode reads only the bounds. The second decodes with an integer sample size, and
     * the result is centred on white. For example, a 4320x2160 file with width 1080 gives sw 4 and
     * sh 2, so sampleSize is 4 and the decode is 1080x540. A file that is no image gives null.
     */
    public static Bitmap decodeScaledFile(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int bw = options.outWidth;
        int bh = options.outHeight;
        int sw = bw / width;
        int sh = bh / width;
        int sampleSize = 1;
        if (sw >= 1 & sh > sw)
            sampleSize = sh;
        else if (sw > sh & sh >= 1)
            sampleSize = sw;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(filePath, options);
        if (source == null) return null;
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawColor(0XFFFFFFFF);
        // Centres the decoded image. For example, the 1080x540 decode on a 1080x1920 target lands
        // at (0, 690). A decode larger than the target gets negative offsets and is cropped evenly
        // on each side.
        canvas.drawBitmap(source, (target.getWidth() - source.getWidth()) / 2, (target.getHeight() - source.getHeight()) / 2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return target;
    }

    public void setBgBitmap(Bitmap bitmap) {
        // A null bitmap keeps the current background.
        if (bitmap != null)
            background = fitBitmapOnWhite(bitmap, viewWidth, viewHeight);
    }

    public void setBgBitmap(String filePath) {
        File file = new File(filePath);
        // A missing file, or one that is no image, keeps the current background.
        if (file.exists()) {
            Bitmap decoded = decodeScaledFile(filePath, viewWidth, viewHeight);
            if (decoded != null) background = decoded;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // running must be true before start, or the render loop would exit at once.
        running = true;
        getThread().start();
        Log.e(TAG, "surfaceCreated...");
    }

    /**
     * Only logs; the buffers keep the display size chosen in the constructor.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged...");
    }

    class RenderThread extends Thread {
        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                try {
                    try {
                        // If lockCanvas returns null, drawFrame throws, the exception is printed
                        // and the loop tries again.
                        canvas = holder.lockCanvas();
                        synchronized (holder) {
                            drawFrame(canvas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Only a canvas that was actually locked is posted back.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                    if (paused) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            paused = true;
            Log.e("info","noWindowFocus..");
        }else{
            Log.e("info","hasWindowFocus");
            paused = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        // The join is retried until it completes, so the thread has stopped drawing before the
        // surface goes away.
        boolean retry = true;
        while (retry) {
            try {
                getThread().join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        renderThread = null;
        Log.e(TAG, "surfaceDestroyed...");
    }

    public void drawFrame(Canvas canvas) {
        // Layer order is background, then the centred overlay, then strokes on top.
        canvas.drawBitmap(background, 0, 0, null);
        if (overlay != null) {
            canvas.drawBitmap(overlay, overlayMatrix, null);
        }
        canvas.drawBitmap(strokeLayer, 0, 0, null);
    }

    public void undo() {
        // The layer is rebuilt from scratch. On an empty list it is simply cleared, which clear()
        // relies on.
        strokeLayer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(strokeLayer);
        // For example, strokes [A,B,C] become [A,B] with C pushed onto undoneStrokes, and only A
        // and B are redrawn, in order.
        if (strokes != null && strokes.size() > 0) {
            BrushStroke lastStroke;
            lastStroke = strokes.get(strokes.size() - 1);
            undoneStrokes.add(lastStroke);
            strokes.remove(lastStroke);
            for (BrushStroke stroke : strokes) {
                if (stroke instanceof PenStroke) {
                    PenStroke s = (PenStroke) stroke;
                    canvas.drawPath(s.path, s.paint);
                }
                if (stroke instanceof EraserStroke) {
                    EraserStroke s = (EraserStroke) stroke;
                    canvas.drawPath(s.path, s.paint);
                }
                if (stroke instanceof ImageStamp) {
                    ImageStamp s = (ImageStamp) stroke;
                    canvas.drawBitmap(s.bitmap, s.matrix, null);
                }
                // A stamp trail is replayed by drawing its bitmap at each recorded point.
                if (stroke instanceof StampTrail) {
                    StampTrail stampTrail = (StampTrail) stroke;
                    for (TrailPoint point : stampTrail.points) {
                        canvas.drawBitmap(stampTrail.bitmap, point.x, point.y, null);
                    }
                }
            }
        }
    }

    /**
     * Moves the most recently undone stroke back to the end of strokes and replays the whole list,
     * as undo does. For example, after undoing C, redo restores [A,B,C].
     */
    public void redo() {
        if (undoneStrokes.size() < 1)
            return;
        strokeLayer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(strokeLayer);
        if (undoneStrokes != null && undoneStrokes.size() > 0) {
            BrushStroke lastStroke;
            lastStroke = undoneStrokes.get(undoneStrokes.size() - 1);
            strokes.add(lastStroke);
            undoneStrokes.remove(lastStroke);
            for (BrushStroke stroke : strokes) {
                if (stroke instanceof PenStroke) {
                    PenStroke s = (PenStroke) stroke;
                    canvas.drawPath(s.path, s.paint);
                }
                if (stroke instanceof EraserStroke) {
                    EraserStroke s = (EraserStroke) stroke;
                    canvas.drawPath(s.path, s.paint);
                }
                if (stroke instanceof ImageStamp) {
                    ImageStamp s = (ImageStamp) stroke;
                    canvas.drawBitmap(s.bitmap, s.matrix, null);
                }
                if (stroke instanceof StampTrail) {
                    StampTrail stampTrail = (StampTrail) stroke;
                    for (TrailPoint point : stampTrail.points) {
                        canvas.drawBitmap(stampTrail.bitmap, point.x, point.y, null);
                    }
                }
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        overlayMatrix = new Matrix();
        // A narrower bitmap is centred horizontally; a wider one starts at x 0. Height is always
        // centred, so a 540x960 bitmap on a 1080x1920 view is placed at (270, 480).
        int dx = 0;
        if (bitmap.getWidth() < viewWidth)
            dx = viewWidth / 2 - bitmap.getWidth() / 2;
        overlayMatrix.postTranslate(dx, viewHeight / 2 - bitmap.getHeight() / 2);
        // The overlay is not a stroke, so undo and redo leave it in place; clear() removes it.
        overlay = bitmap;
    }

    public void clear() {
        if (strokes != null) {
            strokes.clear();
        }
        if (undoneStrokes != null) {
            undoneStrokes.clear();
        }
        // With both lists empty, undo just produces a blank stroke layer.
        undo();
        overlay = null;
    }

    /**
     * Exports the background plus strokes at view size; the overlay is not included.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(strokeLayer, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    public void setEraserMode() {
        mode = 1;
    }

    public void setPenMode() {
        mode = 0;
    }

    /**
     * This constructor leaves the holder callback unregistered and the stroke lists and buffers
     * null.
     */
    public MyView(Context context) {
        super(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Buffers use the full display size, not the view's laid-out size.
        viewWidth=wm.getDefaultDisplay().getWidth();
        viewHeight=wm.getDefaultDisplay().getHeight();
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        // The lists must exist before any touch arrives, and initBuffers needs the sizes read
        // above.
        strokes = new ArrayList<BrushStroke>();
        undoneStrokes = new ArrayList<BrushStroke>();
        initBuffers();
    }
}
