/*
 * Holds one layer's decoded state: its id, the feature array, the grid index over those features,
 * a LayerInfo, the GD_DATA bytes and a string-keyed property map for anything else. The
 * id-to-feature map lives in that property map under "id2GeoFeature", so getGeoFeature only works
 * after setGeoFeatureMap. The array, the id map and the grid are separate containers over the same
 * features, and nothing here keeps them in step.
 */
package com.galnovan.model;

import com.galnovan.vo.LayerInfo;

import java.util.HashMap;

public class GeoLayer {
    private short layerId;
    private GeoFeature[] geoFeatures;
    private HashMap props = new HashMap();
    private GeoSpatialIndex spatialIndex;
    private LayerInfo layerInfo;
    /**
     * buildGeoLayer never fills this; GeoLayerLoader stores whatever was last set here.
     */
    private byte[] gdData;

    public short getLayerId() {
        return layerId;
    }

    public void setLayerId(short layerId) {
        this.layerId = layerId;
    }

    public GeoFeature[] getGeoFeatures() {
        return geoFeatures;
    }

    public void setGeoFeatures(GeoFeature[] geoFeatures) {
        this.geoFeatures = geoFeatures;
    }

    public Object getProp(String name) {
        return props.get(name);
    }

    public void setProp(String name, Object value) {
        props.put(name, value);
    }

    public void setGeoFeatureMap(HashMap id2GeoFeature) {
        setProp("id2GeoFeature", id2GeoFeature);
    }

    public GeoFeature getGeoFeature(long id) {
        // Without a prior setGeoFeatureMap this throws NullPointerException, and an unknown id
        // gives null; the long is boxed to Long to match the builder's keys.
        return (GeoFeature) ((HashMap) getProp("id2GeoFeature")).get(id);
    }

    public GeoSpatialIndex getSpatialIndex() {
        return spatialIndex;
    }

    public void setSpatialIndex(GeoSpatialIndex spatialIndex) {
        this.spatialIndex = spatialIndex;
    }

    public LayerInfo getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(LayerInfo layerInfo) {
        this.layerInfo = layerInfo;
    }

    public byte[] getGdData() {
        return gdData;
    }

    public void setGdData(byte[] gdData) {
        this.gdData = gdData;
    }
}
