/*
 * Singleton that queries a layer's LAYER_SETTINGS row on every call, with no caching, and copies
 * the columns into a new LayerSettings.
 */
package com.galnovan.service.core.model.builder.impl;

import com.galnovan.service.core.model.loader.impl.GeoLayerLoader;

import java.util.List;

public class LayerSettingsRegistry {
    private static LayerSettingsRegistry instance = new LayerSettingsRegistry();

    public static LayerSettingsRegistry getInstance() {
        return instance;
    }

    public LayerSettings getSettings(short layerId) {
        List rows = GeoLayerLoader.query("SELECT NAME, MARK, MARK_ATTRIB, MARK_POS, QUERY, SCALE, VISION"
                + " FROM LAYER_SETTINGS WHERE LAYER_ID = ?", layerId);
        // A layer with no row throws IndexOutOfBoundsException; if there are several rows, only
        // the first is used, in no set order.
        Object[] row = (Object[]) rows.get(0);
        LayerSettings ls = new LayerSettings();
        ls.name = (String) row[0];
        // Numeric columns go through Number, so any integer SQL type works, but a NULL there
        // throws NullPointerException.
        ls.mark = ((Number) row[1]).intValue();
        ls.markAttrib = ((Number) row[2]).intValue();
        ls.markPos = (String) row[3];
        ls.query = ((Number) row[4]).intValue();
        ls.scale = ((Number) row[5]).intValue();
        ls.vision = ((Number) row[6]).intValue();
        return ls;
    }
}
