/*
 * Reads and writes a map's layers in the store, keyed by map name and layer id. The insert and
 * update methods store values the caller has already put on the GeoLayer.
 */
package com.galnovan.service.core.model.loader;

import com.galnovan.model.GeoLayer;
import com.galnovan.model.GeoMap;

import java.util.List;

public interface IGeoLayerLoader {
    /** GD_DATA (byte[]) of each of the map's layers */
    List loadGeoMapBinData(String mapName);

    byte[] loadGeoLayerBinData(GeoMap map, GeoLayer layer);

    void insertGeoLayerBinData(GeoMap map, GeoLayer layer);

    void updateGeoLayerBinData(GeoMap map, GeoLayer layer);

    void updateGeoLayerClassInfo(GeoMap map, GeoLayer layer);
}
