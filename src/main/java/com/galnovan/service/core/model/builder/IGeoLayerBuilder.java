/*
 * Converts between a layer's GD_DATA bytes and a GeoLayer, in both directions.
 */
package com.galnovan.service.core.model.builder;

import com.galnovan.model.GeoLayer;

import java.nio.ByteBuffer;

public interface IGeoLayerBuilder {
    GeoLayer buildGeoLayer(byte[] gdData);

    ByteBuffer unBuildGeoLayer(GeoLayer layer);
}
