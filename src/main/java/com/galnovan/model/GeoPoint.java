/*
 * A feature at one coordinate; setCoord only swaps the value and does not move the point between
 * its layer's grid cells.
 */
package com.galnovan.model;

import com.galnovan.vo.Coord;

public class GeoPoint extends GeoFeature {
    private Coord coord;

    public GeoPoint(String name, byte kind, long id, int classId, int symbolId, Coord coord) {
        super(name, kind, id, classId, symbolId);
        this.coord = coord;
    }

    public Coord getCoord() {
        return coord;
    }

    public void setCoord(Coord coord) {
        this.coord = coord;
    }
}
