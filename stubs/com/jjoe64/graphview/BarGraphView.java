/*
 * Stand-in for GraphView 3.x's BarGraphView: each point of a series as a bar.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGraphView extends GraphView {

    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] xs, float[] ys, float bottom, Paint paint) {
        float half = (xs.length > 1) ? Math.abs(xs[1] - xs[0]) / 3 : 10;
        for (int i = 0; i < xs.length; i++) {
            canvas.drawRect(xs[i] - half, ys[i], xs[i] + half, bottom, paint);
        }
    }
}
