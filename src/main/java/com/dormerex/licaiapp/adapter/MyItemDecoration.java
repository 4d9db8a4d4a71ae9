/*
 * getItemOffsets reserves size pixels after each child, and onDraw paints that gap with the colour
 * resource set through setColor.
 */
package com.dormerex.licaiapp.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider line between the rows of a RecyclerView: below each row for a vertical list, to the
 * right of it for a horizontal one. The colour is a resource id, resolved when drawing.
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    /**
     * A colour resource id. setColor must be called before the first draw, since onDraw resolves
     * it with ContextCompat.getColor on every pass.
     */
    private int colorRes;
    /**
     * Thickness in pixels, 1 by default. The offset and the painted strip use the same value, so
     * they line up.
     */
    private int size = 1;
    private Paint paint = new Paint();

    public MyItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), colorRes));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // For example, with size 2, a child whose bottom is at y 100 gets a strip from 100
                // to 102 across its full width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
