/*
 * Static helpers that turn drawable resources and files into bitmaps. One cuts a resource's shape
 * out of a solid colour fill, and one renders any drawable at its intrinsic size. One shrinks a
 * bitmap to fit a box while keeping its aspect ratio, and one decodes a file, giving null when
 * that fails.
 */
package com.renbevia.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {

    public static Bitmap tintResource(Context context,int resID,int color){
        BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(resID);
        Bitmap bitmap = drawable.getBitmap();
        // A mutable ARGB copy is the drawing target, so the resource's own bitmap stays unchanged
        // and can be used as the DST_OUT source below.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawPaint(paint);
        Paint p = new Paint();
        p.setFilterBitmap(true);
        // DST_OUT keeps the colour fill only where the resource is transparent and removes it in
        // proportion to the resource's alpha.
        PorterDuffXfermode transfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        p.setXfermode(transfermode);
        canvas.drawBitmap(bitmap, 0, 0,p);
        return bmp;
    }

    public static Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth()
                , drawable.getIntrinsicHeight()
                , drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleDownToFit(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null)
            return null;
        float width = (float) source.getWidth();
        float height = (float) source.getHeight();
        float rateX = width * 1.0f / maxWidth;
        float rateY = height * 1.0f / maxHeight;
        float rate = 1.0f;
        // The larger ratio wins so both sides fit. For example, 2000x1000 into 1000x1000 gives
        // ratios 2 and 1, so the result is 1000x500. A ratio up to 1.01 returns the source itself,
        // so nothing is ever enlarged.
        if (rateX > rateY)
            rate = rateX;
        else
            rate = rateY;
        if (rate > 1.01) {
            return Bitmap.createScaledBitmap(source, (int) (width / rate),
                    (int) (height / rate), false);
        }
        return source;
    }

    public static Bitmap decodeFileSafe(String filename) {
        File file = new File(filename);
        try {
            Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file));
            if (bmp != null)
                return bmp;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
