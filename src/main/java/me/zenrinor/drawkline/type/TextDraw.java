/*
 * Holds a text item's string, its start and stop points and its colour; getId returns 4, the mode
 * the text button passes to setNowType. Only this kind carries text, which is read through
 * getText.
 */
package me.zenrinor.drawkline.type;

import android.graphics.PointF;

public class TextDraw implements BaseDraw {
    private PointF startPoint;
    private PointF stopPoint;
    private String text;
    private int color;

    public TextDraw (String text, PointF startPoint, PointF stopPoint, int color) {
        this.text = text;
        this.startPoint = startPoint;
        this.stopPoint = stopPoint;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getId() {
        return 4;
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
