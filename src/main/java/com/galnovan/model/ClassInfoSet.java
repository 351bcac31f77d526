/*
 * Loads the whole CLASS_INFO table once, when constructed, into a map from class code to layer id.
 * Each lookup is answered from that map without going back to the store, and a code with no row is
 * refused with JGISException rather than given a default.
 */
package com.galnovan.model;

import com.galnovan.JGISException;
import com.galnovan.service.core.model.loader.impl.GeoLayerLoader;

import java.util.HashMap;
import java.util.Iterator;

public class ClassInfoSet {
    private HashMap layerIds = new HashMap();

    public ClassInfoSet() {
        Iterator rows = GeoLayerLoader.query("SELECT SMALL_CODE, LAYER_ID FROM CLASS_INFO").iterator();
        while (rows.hasNext()) {
            Object[] row = (Object[]) rows.next();
            // Keys are stored as Integer and values as Short because the lookup boxes its int
            // argument to Integer; a repeated code keeps the last row read.
            layerIds.put(((Number) row[0]).intValue(), ((Number) row[1]).shortValue());
        }
    }

    public short getLayerIdBySmallCode(int smallCode) throws JGISException {
        Short layerId = (Short) layerIds.get(smallCode);
        if (layerId == null) {
            throw new JGISException("no layer for class code " + smallCode);
        }
        return layerId.shortValue();
    }
}
