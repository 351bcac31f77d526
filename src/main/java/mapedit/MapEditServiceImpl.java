/*
 * Edits point features of an in-memory map held by the shared model service, keeping three
 * structures per layer in step: the feature array, an id-to-feature map, and a square spatial grid
 * index. Edits only flag layers with "isNew" or "modified"; saveMap later writes the flagged
 * layers back through the layer loader and builder, then clears the flags. A grid cell is
 * addressed as row * rowColNum + column, and each add or remove replaces a feature array with a
 * new copy rather than changing it in place.
 */
package mapedit;

import com.galnovan.JGISException;
import com.galnovan.model.ClassInfoSet;
import com.galnovan.model.GeoFeature;
import com.galnovan.model.GeoLayer;
import com.galnovan.model.GeoMap;
import com.galnovan.model.GeoMapFinder;
import com.galnovan.model.GeoPoint;
import com.galnovan.model.GeoSpatialIndex;
import com.galnovan.service.MapEditService;
import com.galnovan.service.core.GeoModelService;
import com.galnovan.service.core.ServiceRegistry;
import com.galnovan.service.core.model.builder.IGeoLayerBuilder;
import com.galnovan.service.core.model.builder.GeoLayerBuilderFactory;
import com.galnovan.service.core.model.builder.impl.LayerSettingsRegistry;
import com.galnovan.service.core.model.builder.impl.LayerSettings;
import com.galnovan.service.core.model.loader.IGeoLayerLoader;
import com.galnovan.service.core.model.loader.GeoLayerLoaderFactory;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.LayerInfo;
import com.galnovan.vo.LayerType;
import com.galnovan.vo.MarkAttrib;
import com.galnovan.vo.MarkPos;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jboss.logging.Logger;

public class MapEditServiceImpl implements MapEditService {

    private static Logger logger = Logger.getLogger(MapEditServiceImpl.class);

    /**
     * These are resolved once, when the object is built, so the registry must already hold a model
     * service at that point.
     */
    private ServiceRegistry serviceRegistry = ServiceRegistry.getInstance();
    private GeoModelService modelService = serviceRegistry.getModelService();
    private GeoMapFinder mapFinder = modelService.getGeoMapFinder();
    private ClassInfoSet classInfoSet = modelService.getClassInfoSet();

    public Feature addFeature(String mapName, Feature feature) throws JGISException {
        GeoMap map = mapFinder.findGeoMap(mapName);
        // Uses the absolute class id, so a feature with class -305 is filed like class 305.
        int classId = (int) (feature.getClassId() > 0 ? feature.getClassId() : -feature.getClassId());
        short layerId = classInfoSet.getLayerIdBySmallCode(classId);
        GeoLayer geoLayer = map.getGeoLayerById(layerId);
        // No layer exists yet for this class: a new one is built holding only this feature, given
        // the grid geometry of the map's first layer, and put first in the layer list. This
        // requires the map to have at least one layer.
        if (geoLayer == null) {
            geoLayer = new GeoLayer();
            geoLayer.setProp("isNew", true);
            geoLayer.setLayerId(layerId);

            // The first id in a new layer is classId * 10000 + 1, for example 3050001 for class
            // 305; the product is int arithmetic, so class ids above 214748 overflow.
            long featureId = classId * 10000 + 1;

            feature.setId(featureId);
            feature.setLayerId(layerId);

            Coord markLoc = feature.getMarkLoc();
            GeoPoint geoFeature = new GeoPoint(feature.getName(), (byte) 0, featureId, classId, classId, markLoc);
            /*设置图层要素*/
            geoLayer.setGeoFeatures(appendFeature(geoLayer.getGeoFeatures(), geoFeature));

            HashMap id2GeoFeature = new HashMap();
            id2GeoFeature.put(featureId, geoFeature);

            /*设置要素查找表*/
            geoLayer.setGeoFeatureMap(id2GeoFeature);

            List layers = map.getGeoLayers();
            GeoLayer refLayer = (GeoLayer) layers.get(0);
            GeoSpatialIndex index = refLayer.getSpatialIndex();

            LayerInfo li = new LayerInfo();

            // Numeric flags from the settings registry become booleans by testing > 0.
            LayerSettings ls = LayerSettingsRegistry.getInstance().getSettings(geoLayer.getLayerId());
            li.setId(geoLayer.getLayerId());
            li.setLayertype(LayerType.POINTTYPE);
            li.setMark(ls.mark > 0);
            li.setMarkattrib(new MarkAttrib(ls.markAttrib > 0, MarkPos.valueOf(ls.markPos)));
            li.setName(ls.name);
            li.setQuery(ls.query > 0);
            li.setScale(ls.scale);
            li.setVer("");
            li.setVision(ls.vision > 0);
            geoLayer.setLayerInfo(li);

            GeoSpatialIndex geoSpatialIndex = new GeoSpatialIndex();
            geoSpatialIndex.setBox(index.getBox());
            geoSpatialIndex.setGridHeight(index.getGridHeight());
            geoSpatialIndex.setGridWidth(index.getGridWidth());
            int rowColNum = index.getRowColNum();
            geoSpatialIndex.setRowColNum(rowColNum);

            // A fresh grid with rowColNum * rowColNum cells; with rowColNum 4 that is 16 cells,
            // and a point in row 2, column 3 lands in cell 2 * 4 + 3 = 11.
            GeoFeature[][] idx = new GeoFeature[rowColNum * rowColNum][];
            geoSpatialIndex.setGeoFeatureIndex(idx);

            int rowIndex = GeoSpatialIndex.getRowIndex(geoSpatialIndex, markLoc.getY());
            int colIndex = GeoSpatialIndex.getColIndex(geoSpatialIndex, markLoc.getX());
            int gridIndex = rowIndex * geoSpatialIndex.getRowColNum() + colIndex;

            // appendFeature accepts a null or empty cell and returns a one-element array.
            idx[gridIndex] = appendFeature(geoSpatialIndex.getGeoFeatureByGridIndex(gridIndex), geoFeature);

            geoLayer.setSpatialIndex(geoSpatialIndex);

            // Inserting at index 0 makes this layer the grid reference for the next new layer,
            // which still gets the same geometry because it was copied here.
            layers.add(0, geoLayer);
        } else {
            int featureCount = geoLayer.getGeoFeatures().length;
            int idStep = 1;
            long featureId;

            // 寻找未被占用的要素ID
            do {
                // Tries featureCount plus 5, 10, 15 and so on above classId * 10000 until no
                // feature has that id; with 3 features in class 305 it tries 3050008 first, then
                // 3050013.
                featureId = classId * 10000 + featureCount + idStep * 5;
                idStep++;
            } while (geoLayer.getGeoFeature(featureId) != null);

            feature.setId(featureId);
            feature.setLayerId(layerId);

            Coord markLoc = feature.getMarkLoc();
            GeoPoint geoFeature = new GeoPoint(feature.getName(), (byte) 0, featureId, classId, classId, markLoc);
            /*设置图层要素*/
            geoLayer.setGeoFeatures(appendFeature(geoLayer.getGeoFeatures(), geoFeature));
            // For an existing layer the id map is read from its "id2GeoFeature" property.
            HashMap id2GeoFeature = (HashMap) geoLayer.getProp("id2GeoFeature");
            id2GeoFeature.put(featureId, geoFeature);

            GeoSpatialIndex index = geoLayer.getSpatialIndex();

            int rowIndex = GeoSpatialIndex.getRowIndex(index, markLoc.getY());
            int colIndex = GeoSpatialIndex.getColIndex(index, markLoc.getX());
            int gridIndex = rowIndex * index.getRowColNum() + colIndex;

            GeoFeature[] gfArray = index.getGeoFeatureByGridIndex(gridIndex);
            gfArray = appendFeature(gfArray, geoFeature);
            // The new cell array is stored back into the grid array returned by
            // getGeoFeatureIndex.
            GeoFeature[][] idx = index.getGeoFeatureIndex();
            idx[gridIndex] = gfArray;
            // Flags the layer so saveMap updates it; a layer created in the branch above is
            // flagged "isNew" instead.
            geoLayer.setProp("modified", true);
        }

        return feature;
    }

    /**
     * Removes the feature from the layer array, the id map and the grid cell found from the
     * caller's mark location. That location must equal the stored one; otherwise another cell is
     * searched, removeFeature returns it unchanged, and the index keeps the feature.
     */
    public void deleteFeature(String mapName, Feature feature) throws JGISException {
        GeoMap map = mapFinder.findGeoMap(mapName);
        GeoLayer geoLayer = map.getGeoLayerById(feature.getLayerId());

        Coord markLoc = feature.getMarkLoc();
        GeoFeature geoFeature = geoLayer.getGeoFeature(feature.getId());
        GeoFeature[] gfArray = geoLayer.getGeoFeatures();
        gfArray = removeFeature(gfArray, geoFeature);
        geoLayer.setGeoFeatures(gfArray);
        HashMap id2GeoFeature = (HashMap) geoLayer.getProp("id2GeoFeature");
        id2GeoFeature.remove(feature.getId());
        GeoSpatialIndex index = geoLayer.getSpatialIndex();

        int rowIndex = GeoSpatialIndex.getRowIndex(index, markLoc.getY());
        int colIndex = GeoSpatialIndex.getColIndex(index, markLoc.getX());
        int gridIndex = rowIndex * index.getRowColNum() + colIndex;

        GeoFeature[] gridFeatures = index.getGeoFeatureByGridIndex(gridIndex);
        gridFeatures = removeFeature(gridFeatures, geoFeature);
        GeoFeature[][] idx = index.getGeoFeatureIndex();
        idx[gridIndex] = gridFeatures;
        geoLayer.setProp("modified", true);
    }

    /**
     * Builds a comma-separated list of the distinct class ids in the layer, e.g. classes 305, 305,
     * 306 give "305,306" in HashSet order. It stores the list as "clsStr" and then passes the
     * layer to the loader.
     */
    private void updateLayerClassInfo(GeoMap map, GeoLayer layer, IGeoLayerLoader layerLoader) {
        GeoFeature[] gfArray = layer.getGeoFeatures();
        HashSet distinctClassId = new HashSet();
        for (int i = 0; i < gfArray.length; i++) {
            GeoFeature gf = gfArray[i];
            distinctClassId.add(gf.getClassId());
        }
        String clsStr = "";
        for (Iterator iterator = distinctClassId.iterator(); iterator.hasNext();) {
            int id = ((Integer) iterator.next()).intValue();
            clsStr += id + ",";
        }
        // Drops the trailing comma; a layer with no features keeps the empty string.
        if (clsStr.length() > 0)
            clsStr = clsStr.substring(0, clsStr.length() - 1);
        layer.setProp("clsStr", clsStr);

        layerLoader.updateGeoLayerClassInfo(map, layer);
    }

    /**
     * Writes back each flagged layer: new layers are inserted and modified ones updated, both
     * encoded with unBuildGeoLayer and followed by a class-info refresh, then the flag is cleared.
     * A second call with no edits in between writes nothing.
     */
    public void saveMap(String mapName) {
        GeoMap map = mapFinder.findGeoMap(mapName);
        List layers = map.getGeoLayers();
        Iterator iterator = layers.iterator();

        IGeoLayerLoader layerLoader = GeoLayerLoaderFactory.getInstance().createLoader();
        IGeoLayerBuilder layerBuilder = GeoLayerBuilderFactory.getInstance().createBuilder();
        while (iterator.hasNext()) {
            GeoLayer layer = (GeoLayer) iterator.next();

            Boolean isNew = (Boolean)layer.getProp("isNew");
            if (isNew != null && isNew.booleanValue()) {
                layer.setGdData(layerBuilder.unBuildGeoLayer(layer).array());
                layerLoader.insertGeoLayerBinData(map, layer);
                updateLayerClassInfo(map, layer, layerLoader);
                layer.setProp("isNew", false);
                // Skips the modified test, so a new layer that also carries "modified" is inserted
                // now and updated on the next save.
                continue;
            }

            Boolean needSave = (Boolean)layer.getProp("modified");
            if(needSave != null && needSave.booleanValue()){
                // The stored binary data is loaded into the "gdData" property before
                // unBuildGeoLayer runs.
                layer.setProp("gdData", layerLoader.loadGeoLayerBinData(map, layer));
                
                layer.setGdData(layerBuilder.unBuildGeoLayer(layer).array());
                layerLoader.updateGeoLayerBinData(map, layer);
                updateLayerClassInfo(map, layer, layerLoader);
                layer.setProp("modified", false);
            }
        }
    }

    /**
     * Renames and moves a point in place; the stored feature is cast to GeoPoint, so any other
     * feature type throws a ClassCastException.
     */
    public void updateFeature(String mapName, Feature feature) throws JGISException {
        GeoMap map = mapFinder.findGeoMap(mapName);
        GeoLayer geoLayer = map.getGeoLayerById(feature.getLayerId());

        Coord markLoc = feature.getMarkLoc();
        GeoFeature geoFeature = geoLayer.getGeoFeature(feature.getId());
        GeoPoint gp = (GeoPoint) geoFeature;
        // The old location must be read before setCoord so that the old grid cell can still be
        // found.
        Coord originalMarkLoc = gp.getCoord();
        gp.setName(feature.getName());
        gp.setCoord(markLoc);

        GeoSpatialIndex index = geoLayer.getSpatialIndex();

        int rowIndex = GeoSpatialIndex.getRowIndex(index, originalMarkLoc.getY());
        int colIndex = GeoSpatialIndex.getColIndex(index, originalMarkLoc.getX());
        int originalGridIndex = rowIndex * index.getRowColNum() + colIndex;

        rowIndex = GeoSpatialIndex.getRowIndex(index, markLoc.getY());
        colIndex = GeoSpatialIndex.getColIndex(index, markLoc.getX());
        int gridIndex = rowIndex * index.getRowColNum() + colIndex;

        if (originalGridIndex == gridIndex) { // 没有移动, 不需调整空间索引
            geoLayer.setProp("modified", true);
            return;
        }

        // The feature moved to another cell: it is taken out of the old cell, then appended to the
        // new one.
        GeoFeature[] gridFeatures = index.getGeoFeatureByGridIndex(originalGridIndex);
        gridFeatures = removeFeature(gridFeatures, geoFeature);
        GeoFeature[][] geoFeatureIndex = index.getGeoFeatureIndex();
        geoFeatureIndex[originalGridIndex] = gridFeatures;

        gridFeatures = index.getGeoFeatureByGridIndex(gridIndex);
        gridFeatures = appendFeature(gridFeatures, geoFeature);
        geoFeatureIndex = index.getGeoFeatureIndex();
        geoFeatureIndex[gridIndex] = gridFeatures;
        geoLayer.setProp("modified", true);
    }

    /**
     * Returns a new array one element longer with the feature last, leaving the input unchanged;
     * null or empty input gives a one-element array.
     */
    private GeoFeature[] appendFeature(GeoFeature[] gfArray, GeoFeature geoFeature) {
        if (gfArray == null || gfArray.length == 0) {
            return new GeoFeature[] { geoFeature };
        }
        GeoFeature[] newGFArray = new GeoFeature[gfArray.length + 1];
        System.arraycopy(gfArray, 0, newGFArray, 0, gfArray.length);
        newGFArray[gfArray.length] = geoFeature;
        return newGFArray;
    }

    /**
     * Finds the first element identical (==, not equals) to the feature and returns a copy without
     * it; removing index 1 of [a, b, c] copies a, then c, to give [a, c]. If the feature is
     * absent, the same array is returned, and a null array throws.
     */
    private GeoFeature[] removeFeature(GeoFeature[] gridFeatures, GeoFeature geoFeature) {
        int i = 0;
        for(; i < gridFeatures.length;i++)
            if (gridFeatures[i] == geoFeature)
                break;

        if (i == gridFeatures.length) return gridFeatures;

        GeoFeature[] newGridFeatures = new GeoFeature[gridFeatures.length - 1];
        System.arraycopy(gridFeatures, 0, newGridFeatures, 0, i);
        System.arraycopy(gridFeatures, i + 1, newGridFeatures, i, gridFeatures.length - i - 1);
        return newGridFeatures;
    }
}
