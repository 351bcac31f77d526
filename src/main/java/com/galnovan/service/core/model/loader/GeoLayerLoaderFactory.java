/*
 * Singleton factory returning a new GeoLayerLoader, which has no fields, on every call, typed as
 * IGeoLayerLoader.
 */
package com.galnovan.service.core.model.loader;

import com.galnovan.service.core.model.loader.impl.GeoLayerLoader;

public class GeoLayerLoaderFactory {
    private static GeoLayerLoaderFactory instance = new GeoLayerLoaderFactory();

    public static GeoLayerLoaderFactory getInstance() {
        return instance;
    }

    public IGeoLayerLoader createLoader() {
        return new GeoLayerLoader();
    }
}
