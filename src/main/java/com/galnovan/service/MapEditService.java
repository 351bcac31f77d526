/*
 * Edit operations a client calls on a map by name; every one but saveMap can refuse its input with
 * JGISException.
 */
package com.galnovan.service;

import com.galnovan.JGISException;
import com.galnovan.vo.Feature;

public interface MapEditService {
    Feature addFeature(String mapName, Feature feature) throws JGISException;

    void updateFeature(String mapName, Feature feature) throws JGISException;

    void deleteFeature(String mapName, Feature feature) throws JGISException;

    void saveMap(String mapName);
}
