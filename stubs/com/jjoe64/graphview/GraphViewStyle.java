/*
 * Stand-in for GraphView 3.x's GraphViewStyle: the label and grid colours.
 */
package com.jjoe64.graphview;

public class GraphViewStyle {

    final int verticalLabelsColor;
    final int horizontalLabelsColor;
    final int gridColor;

    public GraphViewStyle(int verticalLabelsColor, int horizontalLabelsColor, int gridColor) {
        this.verticalLabelsColor = verticalLabelsColor;
        this.horizontalLabelsColor = horizontalLabelsColor;
        this.gridColor = gridColor;
    }
}
