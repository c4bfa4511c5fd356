/*
 * Test helper placed in GraphView's package, where it reads the graph's fields directly. It finds
 * the GraphView among a layout's children and exposes its series, colours, values, bounds,
 * viewport, legend and labels for assertions.
 */
package com.jjoe64.graphview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Reads what a GraphView was given to draw.
 */
public class GraphReader {

    public final GraphView graph;

    public GraphReader(ViewGroup layout) {
        // Only direct children are checked. With several GraphViews the last one wins; with none,
        // graph is null and every other method fails.
        GraphView found = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof GraphView) {
                found = (GraphView) child;
            }
        }
        graph = found;
    }

    public int count() {
        return graph.series.size();
    }

    public String description(int series) {
        return graph.series.get(series).description;
    }

    public int color(int series) {
        return graph.series.get(series).style.color;
    }

    public double y(int series, int point) {
        // series and point are indices, e.g. y(0, 2) is the Y value of the third point of the
        // first series.
        return graph.series.get(series).values[point].valueY;
    }

    public int size(int series) {
        return graph.series.get(series).values.length;
    }

    public double[] yBounds() {
        // Returns {min, max} of the manual Y range.
        return new double[] {graph.manualMinY, graph.manualMaxY};
    }

    public double[] viewport() {
        // Returns {start, size} of the viewport along X.
        return new double[] {graph.viewportStart, graph.viewportSize};
    }

    public boolean legend() {
        return graph.showLegend;
    }

    public String xLabel(double x) {
        // Formats x the way the graph labels its X axis.
        return graph.formatLabel(x, true);
    }
}
