/*
 * A plain holder for one stamped x, y position.
 */
package com.renbevia.tuya;

public class TrailPoint {
    float x, y;

    public TrailPoint() {

    }

    public TrailPoint(float xx, float yy) {
        x = xx;
        y = yy;
    }
}
