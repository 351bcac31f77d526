/*
 * An x/y pair with no setters, so moving a point means giving it a new Coord.
 */
package com.galnovan.vo;

import java.io.Serializable;

public class Coord implements Serializable {
    private double x;
    private double y;

    public Coord(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
