/*
 * Groups a layer's features by coordinate. GeoLayerBuilder fills it through the setters, and the
 * static helpers turn an x or y into a column or row counted in whole cells from the box's minimum
 * corner, refusing anything outside the grid.
 */
package com.galnovan.model;

import com.galnovan.JGISException;

import java.awt.geom.Rectangle2D;

/** A grid of rowColNum x rowColNum cells over the box; cell = row * rowColNum + column. */
public class GeoSpatialIndex {
    private Rectangle2D box;
    /**
     * Read from the blob, not derived from the box; the grid spans rowColNum * gridWidth from
     * minX.
     */
    private double gridWidth;
    private double gridHeight;
    private int rowColNum;
    private GeoFeature[][] geoFeatureIndex;

    public Rectangle2D getBox() {
        return box;
    }

    public void setBox(Rectangle2D box) {
        this.box = box;
    }

    public double getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(double gridWidth) {
        this.gridWidth = gridWidth;
    }

    public double getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(double gridHeight) {
        this.gridHeight = gridHeight;
    }

    public int getRowColNum() {
        return rowColNum;
    }

    public void setRowColNum(int rowColNum) {
        this.rowColNum = rowColNum;
    }

    public GeoFeature[][] getGeoFeatureIndex() {
        return geoFeatureIndex;
    }

    public void setGeoFeatureIndex(GeoFeature[][] geoFeatureIndex) {
        this.geoFeatureIndex = geoFeatureIndex;
    }

    public GeoFeature[] getGeoFeatureByGridIndex(int gridIndex) {
        // A cell no feature was ever placed in holds null, since the builder only allocates the
        // outer array.
        return geoFeatureIndex[gridIndex];
    }

    public static int getRowIndex(GeoSpatialIndex index, double y) throws JGISException {
        return getGridNum(index, y, index.getBox().getMinY(), index.getGridHeight());
    }

    public static int getColIndex(GeoSpatialIndex index, double x) throws JGISException {
        return getGridNum(index, x, index.getBox().getMinX(), index.getGridWidth());
    }

    private static int getGridNum(GeoSpatialIndex index, double value, double min, double gridSize) throws JGISException {
        // Floor rather than a plain cast matters below the minimum. With minX 0 and gridWidth 10,
        // x 35 gives floor(3.5) = 3, while x -5 gives floor(-0.5) = -1 and is refused, where (int)
        // -0.5 would give 0. The upper bound is rowColNum itself, so with 10 cells x 100 gives 10
        // and is refused as well.
        int num = (int) Math.floor((value - min) / gridSize);
        if (num < 0 || num >= index.getRowColNum()) {
            throw new JGISException("coordinate " + value + " outside the map " + index.getBox());
        }
        return num;
    }
}
