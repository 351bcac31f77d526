/*
 * Pairs one map cache with one class-code table; building it queries CLASS_INFO at once, and each
 * new instance starts with an empty cache.
 */
package com.galnovan.service.core;

import com.galnovan.model.ClassInfoSet;
import com.galnovan.model.GeoMapFinder;

public class GeoModelService {
    private GeoMapFinder geoMapFinder = new GeoMapFinder();
    private ClassInfoSet classInfoSet = new ClassInfoSet();

    public GeoMapFinder getGeoMapFinder() {
        return geoMapFinder;
    }

    public ClassInfoSet getClassInfoSet() {
        return classInfoSet;
    }
}
