/*
 * Holds one circle's start and stop points and its colour; getId returns 3, matching circle mode 3
 * in setNowShapeMode. The PointF arguments are stored by reference, not copied.
 */
package me.zenrinor.drawkline.type;

import android.graphics.PointF;

public class CircleDraw implements BaseDraw {
    private PointF startPoint;
    private PointF stopPoint;
    private int color;

    public CircleDraw (PointF startPoint, PointF stopPoint, int color) {
        this.startPoint = startPoint;
        this.stopPoint = stopPoint;
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public PointF getStartPoint() {
        return startPoint;
    }

    @Override
    public PointF getStopPoint() {
        return stopPoint;
    }
}
