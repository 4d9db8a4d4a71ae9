/*
 * Shape contract: two end points, a colour and a numeric kind id.
 */
package me.zenrinor.drawkline.type;

import android.graphics.PointF;

public interface BaseDraw {
    public PointF getStartPoint();
    public PointF getStopPoint();

    public int getColor();

    public int getId();
}
