/*
 * Drives MapEditServiceMBean end to end against an in-memory H2 store loaded from the jgis.sql
 * resource, then checks the results in the model and, for saves, in the database. Tests read back
 * either through ServiceRegistry's shared cache (map and layer) or through a new GeoModelService,
 * whose empty cache forces a reload from the store. The cell helper repeats the builder's formula,
 * row times rowColNum plus column, to find the cell a coordinate falls in.
 */
package mapedit;

import com.galnovan.JGISException;
import com.galnovan.model.GeoFeature;
import com.galnovan.model.GeoLayer;
import com.galnovan.model.GeoMap;
import com.galnovan.model.GeoPoint;
import com.galnovan.model.GeoSpatialIndex;
import com.galnovan.server.jmx.MapEditServiceMBean;
import com.galnovan.service.core.GeoModelService;
import com.galnovan.service.core.ServiceRegistry;
import com.galnovan.service.core.model.loader.impl.GeoLayerLoader;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;

import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// each test runs on its own copy of the demo map
public class MapEditServiceTest {
    private static int maps = 0;
    /**
     * JUnit 4 builds a new instance for each test, so each test takes the next name (test1, test2
     * and so on) and never meets another test's map in the process-wide cache.
     */
    private String mapName = "test" + (++maps);
    private MapEditServiceMBean service = new MapEditServiceMBean();

    @BeforeClass
    public static void createStore() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // which matters because GeoLayerLoader opens and closes a connection per statement.
        System.setProperty("jgis.db.url", "jdbc:h2:mem:jgis;DB_CLOSE_DELAY=-1");
        // This has to run before the first query anywhere, including the CLASS_INFO load when
        // ServiceRegistry first initializes.
        RunScript.execute(DriverManager.getConnection(System.getProperty("jgis.db.url")),
                new InputStreamReader(MapEditServiceTest.class.getResourceAsStream("/jgis.sql")));
    }

    @Before
    public void start() throws Exception {
        // The INSERT lists no columns, so it relies on GEO_LAYER's columns being MAP_NAME,
        // LAYER_ID, GD_DATA and CLS_STR in that order.
        GeoLayerLoader.execute("INSERT INTO GEO_LAYER SELECT ?, LAYER_ID, GD_DATA, CLS_STR FROM GEO_LAYER"
                + " WHERE MAP_NAME = 'demo'", mapName);
        try {
            service.create();
        } catch (NullPointerException e) {
            // no licence ships: a start on which the check runs is refused, and the test does not run
            Assume.assumeFalse("loadLicense".equals(e.getStackTrace()[0].getMethodName()));
            throw e;
        }
    }

    @Test
    public void addPutsPointInItsLayer() throws Exception {
        // Class 101 is expected to land in layer 1 with id 1010008, at index 3 of the feature
        // array and alone in the cell at (60, 10).
        Feature feature = service.addFeature(mapName, feature(101, 60, 10, "Well"));
        assertEquals(1010008, feature.getId());
        assertEquals(1, feature.getLayerId());
        GeoLayer layer = layer(1);
        GeoFeature point = layer.getGeoFeature(1010008);
        assertEquals("Well", point.getName());
        assertSame(point, layer.getGeoFeatures()[3]);
        assertSame(point, cell(layer, 60, 10)[0]);
    }

    @Test
    public void addCreatesMissingLayerFirst() throws Exception {
        Feature feature = service.addFeature(mapName, feature(201, 12, 12, "Depot"));
        // The new layer 2 is expected first in the map's layer list, ahead of the demo's layer 1.
        GeoLayer layer = (GeoLayer) map().getGeoLayers().get(0);
        assertEquals(2, layer.getLayerId());
        assertEquals(2010001, feature.getId());
        assertEquals("Depots", layer.getLayerInfo().getName());
        // Comparing as lists checks that the cell holds exactly this one point.
        assertEquals(Arrays.asList(layer.getGeoFeature(2010001)), Arrays.asList(cell(layer, 12, 12)));
    }

    @Test
    public void refusesPointOutsideMapAndUnknownClass() throws Exception {
        try {
            // x 150 is expected to fall outside the demo map's grid, and class 999 to have no
            // layer.
            service.addFeature(mapName, feature(101, 150, 10, "Far"));
            // fail() runs only when no JGISException was thrown, so the empty catch is the passing
            // path.
            fail();
        } catch (JGISException e) {
        }
        try {
            service.addFeature(mapName, feature(999, 10, 10, "Nothing"));
            fail();
        } catch (JGISException e) {
        }
    }

    @Test
    public void updateRenamesAndMovesPoint() throws Exception {
        // Moving point 1010001 to (90, 60) is expected to rename it, empty the cell at (10, 10)
        // and place it in the cell at (90, 60).
        service.updateFeature(mapName, station(90, 60, "Old station"));
        GeoPoint point = (GeoPoint) layer(1).getGeoFeature(1010001);
        assertEquals("Old station", point.getName());
        // A delta of 0 demands an exact double match.
        assertEquals(90, point.getCoord().getX(), 0);
        assertEquals(0, cell(layer(1), 10, 10).length);
        assertSame(point, cell(layer(1), 90, 60)[0]);
    }

    @Test
    public void deleteRemovesPoint() throws Exception {
        // Delete is expected to drop the point from the id map, from the feature array (three
        // points down to two) and from its grid cell.
        service.deleteFeature(mapName, station(10, 10, "Station"));
        assertNull(layer(1).getGeoFeature(1010001));
        assertEquals(2, layer(1).getGeoFeatures().length);
        assertEquals(0, cell(layer(1), 10, 10).length);
    }

    @Test
    public void saveStoresNewAndModifiedLayers() throws Exception {
        Feature depot = service.addFeature(mapName, feature(201, 12, 12, "Depot"));
        service.addFeature(mapName, feature(102, 40, 40, "Garden"));
        try {
            // x -5 is expected to be refused by the grid.
            service.addFeature(mapName, feature(101, -5, 10, "Far"));
            fail();
        } catch (JGISException e) {
            // the refused point stays in layer 1 and is saved with it
        }
        service.saveMap(mapName);
        // ORDER BY 1 sorts the rows by LAYER_ID, so the two rows compare in a fixed order; the
        // expected CLS_STR values are 101,102 for layer 1 and 201 for layer 2.
        List rows = GeoLayerLoader.query("SELECT LAYER_ID, CLS_STR FROM GEO_LAYER WHERE MAP_NAME = ? ORDER BY 1", mapName);
        assertEquals("[1, 101,102][2, 201]", Arrays.toString((Object[]) rows.get(0)) + Arrays.toString((Object[]) rows.get(1)));
        // A fresh GeoModelService has an empty map cache, so this decodes the saved GD_DATA
        // instead of returning the edited objects.
        GeoMap saved = new GeoModelService().getGeoMapFinder().findGeoMap(mapName);
        // Five points are expected: the three demo points, Garden and the refused one.
        assertEquals(5, saved.getGeoLayerById((short) 1).getGeoFeatures().length);
        GeoPoint garden = (GeoPoint) saved.getGeoLayerById((short) 1).getGeoFeature(1020008);
        assertEquals("Garden", garden.getName());
        assertEquals(40, garden.getCoord().getY(), 0);
        assertEquals("Depot", saved.getGeoLayerById((short) 2).getGeoFeature(2010001).getName());
        // Deleting the depot and saving again must keep layer 2's row, now with no points, rather
        // than drop it.
        service.deleteFeature(mapName, depot);
        service.saveMap(mapName);
        saved = new GeoModelService().getGeoMapFinder().findGeoMap(mapName);
        assertEquals(0, saved.getGeoLayerById((short) 2).getGeoFeatures().length);
    }

    private GeoMap map() {
        // This reads through the shared registry, which the tests rely on to see the service's
        // edits before any save.
        return ServiceRegistry.getInstance().getModelService().getGeoMapFinder().findGeoMap(mapName);
    }

    private GeoLayer layer(int layerId) {
        return map().getGeoLayerById((short) layerId);
    }

    private static Feature feature(long classId, double x, double y, String name) {
        Feature feature = new Feature();
        feature.setClassId(classId);
        feature.setMarkLoc(new Coord(x, y));
        feature.setName(name);
        return feature;
    }

    /**
     * Update and delete need the id and layer set, so this names the demo's point 1010001 in layer
     * 1 with class 101.
     */
    private static Feature station(double x, double y, String name) {
        Feature feature = feature(101, x, y, name);
        feature.setId(1010001);
        feature.setLayerId((short) 1);
        return feature;
    }

    private static GeoFeature[] cell(GeoLayer layer, double x, double y) throws JGISException {
        GeoSpatialIndex index = layer.getSpatialIndex();
        // A coordinate outside the grid throws JGISException here, just as it does in the builder.
        return index.getGeoFeatureByGridIndex(GeoSpatialIndex.getRowIndex(index, y) * index.getRowColNum()
                + GeoSpatialIndex.getColIndex(index, x));
    }
}
