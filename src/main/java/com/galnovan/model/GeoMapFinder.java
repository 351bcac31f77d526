/*
 * Caches maps by name: the first request for a name reads every GD_DATA blob stored for it,
 * decodes each one with a fresh builder and keeps the resulting GeoMap. Later requests return that
 * same object without touching the store, and a name with no rows yields, and caches, an empty
 * map.
 */
package com.galnovan.model;

import com.galnovan.service.core.model.builder.GeoLayerBuilderFactory;
import com.galnovan.service.core.model.builder.IGeoLayerBuilder;
import com.galnovan.service.core.model.loader.GeoLayerLoaderFactory;

import java.util.HashMap;
import java.util.Iterator;

public class GeoMapFinder {
    private HashMap maps = new HashMap();

    public GeoMap findGeoMap(String mapName) {
        GeoMap map = (GeoMap) maps.get(mapName);
        if (map == null) {
            map = new GeoMap(mapName);
            IGeoLayerBuilder builder = GeoLayerBuilderFactory.getInstance().createBuilder();
            Iterator gdData = GeoLayerLoaderFactory.getInstance().createLoader().loadGeoMapBinData(mapName).iterator();
            while (gdData.hasNext()) {
                // Layers are added in the loader's LAYER_ID order.
                map.getGeoLayers().add(builder.buildGeoLayer((byte[]) gdData.next()));
            }
            maps.put(mapName, map);
        }
        return map;
    }
}
