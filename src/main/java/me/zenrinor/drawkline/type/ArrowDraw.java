/*
 * Holds one arrow's start and stop points and its colour; getId returns 1, the number
 * setNowShapeMode uses for arrow mode. The PointF objects are kept by reference, so later changes
 * to them show through the getters.
 */
package me.zenrinor.drawkline.type;

import android.graphics.PointF;

public class ArrowDraw implements BaseDraw {
    private PointF startPoint;
    private PointF stopPoint;
    private int color;

    public ArrowDraw (PointF startPoint, PointF stopPoint, int color) {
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
        return 1;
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
