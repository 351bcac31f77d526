/*
 * Singleton factory handing out a new GeoLayerBuilder on every call, typed only as
 * IGeoLayerBuilder.
 */
package com.galnovan.service.core.model.builder;

import com.galnovan.service.core.model.builder.impl.GeoLayerBuilder;

public class GeoLayerBuilderFactory {
    private static GeoLayerBuilderFactory instance = new GeoLayerBuilderFactory();

    public static GeoLayerBuilderFactory getInstance() {
        return instance;
    }

    public IGeoLayerBuilder createBuilder() {
        return new GeoLayerBuilder();
    }
}
