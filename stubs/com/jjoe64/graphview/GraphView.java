/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview; only 4.x, another API, is served): the members
 * that the app calls. It keeps its series and draws them inside the manual Y bounds and the
 * viewport, with X and Y labels from formatLabel and an optional legend.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub extends View, whereas GraphView 3.x extends LinearLayout and draws through child
 * views.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        final double valueX;
        final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public enum LegendAlign { TOP, MIDDLE, BOTTOM }

    private static final float LABEL_SPACE = 60;
    private static final float LINE_HEIGHT = 24;

    final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean manualYAxis;
    double manualMaxY, manualMinY;
    GraphViewStyle style = new GraphViewStyle(0xff000000, 0xff000000, 0xff888888);
    boolean showLegend;
    LegendAlign legendAlign = LegendAlign.MIDDLE;
    float legendWidth = 120;
    double viewportStart, viewportSize;
    boolean scrollable;
    private float lastTouchX;

    /**
     * The title argument is ignored here and never drawn, while GraphView 3.x draws the title
     * above the graph.
     */
    public GraphView(Context context, String title) {
        super(context);
        paint.setTextSize(LINE_HEIGHT * 0.6f);
    }

    public void addSeries(GraphViewSeries newSeries) {
        series.add(newSeries);
        invalidate();
    }

    public void setManualYAxis(boolean manualYAxis) {
        this.manualYAxis = manualYAxis;
    }

    /**
     * Here the bounds take effect only after a separate setManualYAxis(true); GraphView 3.x's
     * setManualYAxisBounds switches manual Y on itself.
     */
    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
    }

    public void setGraphViewStyle(GraphViewStyle style) {
        this.style = style;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setLegendAlign(LegendAlign legendAlign) {
        this.legendAlign = legendAlign;
    }

    public void setLegendWidth(float legendWidth) {
        this.legendWidth = legendWidth;
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    protected String formatLabel(double value, boolean isValueX) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    /** Draws one series, its points already in pixels; bottom is the lowest pixel row of the graph. */
    protected abstract void drawSeries(Canvas canvas, float[] xs, float[] ys, float bottom, Paint paint);

    /** The data's {min X, max X, min Y, max Y} over every series. */
    private double[] dataBounds() {
        double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                b[0] = Math.min(b[0], d.valueX);
                b[1] = Math.max(b[1], d.valueX);
                b[2] = Math.min(b[2], d.valueY);
                b[3] = Math.max(b[3], d.valueY);
            }
        }
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (series.isEmpty()) {
            return;
        }
        double[] data = dataBounds();
        double[] x = (viewportSize > 0) ? new double[] {viewportStart, viewportStart + viewportSize} : new double[] {data[0], data[1]};
        double[] y = (manualYAxis) ? new double[] {manualMinY, manualMaxY} : new double[] {data[2], data[3]};
        double spanX = (x[1] > x[0]) ? x[1] - x[0] : 1;
        double spanY = (y[1] > y[0]) ? y[1] - y[0] : 1;
        float legendHeight = (showLegend) ? series.size() * LINE_HEIGHT : 0;
        float left = LABEL_SPACE, right = getWidth() - 10;
        float top = 10 + ((showLegend && legendAlign == LegendAlign.TOP) ? legendHeight : 0);
        float bottom = getHeight() - LINE_HEIGHT - ((showLegend && legendAlign == LegendAlign.BOTTOM) ? legendHeight : 0);

        paint.setStrokeWidth(1);
        for (int i = 0; i <= 4; i++) {
            float py = bottom - i * (bottom - top) / 4;
            paint.setColor(style.gridColor);
            canvas.drawLine(left, py, right, py, paint);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(formatLabel(y[0] + i * spanY / 4, false), 2, py, paint);
            paint.setColor(style.horizontalLabelsColor);
            canvas.drawText(formatLabel(x[0] + i * spanX / 4, true), left + i * (right - left) / 4 - LABEL_SPACE / 2, bottom + LINE_HEIGHT - 4, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            float[] xs = new float[s.values.length];
            float[] ys = new float[s.values.length];
            for (int i = 0; i < s.values.length; i++) {
                xs[i] = (float) (left + (s.values[i].valueX - x[0]) / spanX * (right - left));
                ys[i] = (float) (bottom - (s.values[i].valueY - y[0]) / spanY * (bottom - top));
            }
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            drawSeries(canvas, xs, ys, bottom, paint);
        }
        canvas.restore();

        if (showLegend) {
            float legendTop = (legendAlign == LegendAlign.TOP) ? 0 : (legendAlign == LegendAlign.BOTTOM) ? bottom + LINE_HEIGHT : top;
            for (int i = 0; i < series.size(); i++) {
                float py = legendTop + i * LINE_HEIGHT;
                paint.setColor(series.get(i).style.color);
                canvas.drawRect(right - legendWidth, py + 4, right - legendWidth + LINE_HEIGHT - 8, py + LINE_HEIGHT - 4, paint);
                paint.setColor(style.verticalLabelsColor);
                canvas.drawText(series.get(i).description, right - legendWidth + LINE_HEIGHT, py + LINE_HEIGHT - 6, paint);
            }
        }
    }

    /** A horizontal drag moves the viewport when the graph is scrollable. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable || viewportSize <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            viewportStart -= (event.getX() - lastTouchX) / (getWidth() - LABEL_SPACE) * viewportSize;
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }
}
