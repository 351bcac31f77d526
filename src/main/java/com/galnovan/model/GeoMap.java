/*
 * A named map whose layers sit in one list in the order they were added. getGeoLayers hands out
 * that live list, which GeoMapFinder appends to directly, and getGeoLayerById scans it and returns
 * the first layer with the id, or null.
 */
package com.galnovan.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoMap {
    private String name;
    private List geoLayers = new ArrayList();

    public GeoMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List getGeoLayers() {
        return geoLayers;
    }

    public GeoLayer getGeoLayerById(short layerId) {
        for (Iterator iterator = geoLayers.iterator(); iterator.hasNext();) {
            GeoLayer layer = (GeoLayer) iterator.next();
            if (layer.getLayerId() == layerId) {
                return layer;
            }
        }
        return null;
    }
}
