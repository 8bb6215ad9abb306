/*
 * Base stroke whose touch and draw hooks are empty; subclasses override only the hooks they need.
 */
package com.renbevia.tuya;

import android.graphics.Canvas;

public class BrushStroke {
    public void onDown(float x, float y) {

    }

    public void onReset(float x, float y) {

    }

    public void onMove(float x, float y, Canvas canvas) {

    }

    public void draw(Canvas canvas) {

    }
}
