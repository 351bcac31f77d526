/*
 * Maps each IGeoLayerLoader call onto one SQL statement over GEO_LAYER and offers query and
 * execute as static helpers that ClassInfoSet and LayerSettingsRegistry use for their tables.
 * Every call opens its own connection, runs one statement and closes it, so calls share no
 * transaction and, under JDBC's default auto-commit, each statement commits on its own. query
 * copies all rows into Object arrays before its connection closes, and SQL failures surface as
 * RuntimeException.
 */
package com.galnovan.service.core.model.loader.impl;

import com.galnovan.model.GeoLayer;
import com.galnovan.model.GeoMap;
import com.galnovan.service.core.model.loader.IGeoLayerLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The store: H2 at the system property jgis.db.url; the one place that opens connections. */
public class GeoLayerLoader implements IGeoLayerLoader {

    public List loadGeoMapBinData(String mapName) {
        List gdData = new ArrayList();
        // ORDER BY LAYER_ID fixes the order in which GeoMapFinder adds layers to a map.
        Iterator rows = query("SELECT GD_DATA FROM GEO_LAYER WHERE MAP_NAME = ? ORDER BY LAYER_ID", mapName).iterator();
        while (rows.hasNext()) {
            gdData.add(((Object[]) rows.next())[0]);
        }
        return gdData;
    }

    public byte[] loadGeoLayerBinData(GeoMap map, GeoLayer layer) {
        String sql = "SELECT GD_DATA FROM GEO_LAYER WHERE MAP_NAME = ? AND LAYER_ID = ?";
        // If no row matches the pair, get(0) throws IndexOutOfBoundsException.
        return (byte[]) ((Object[]) query(sql, map.getName(), layer.getLayerId()).get(0))[0];
    }

    public void insertGeoLayerBinData(GeoMap map, GeoLayer layer) {
        // The blob written is whatever setGdData last put on the layer.
        execute("INSERT INTO GEO_LAYER (MAP_NAME, LAYER_ID, GD_DATA) VALUES (?, ?, ?)", map.getName(), layer.getLayerId(), layer.getGdData());
    }

    public void updateGeoLayerBinData(GeoMap map, GeoLayer layer) {
        execute("UPDATE GEO_LAYER SET GD_DATA = ? WHERE MAP_NAME = ? AND LAYER_ID = ?", layer.getGdData(), map.getName(), layer.getLayerId());
    }

    public void updateGeoLayerClassInfo(GeoMap map, GeoLayer layer) {
        // Whatever object the "clsStr" property holds is bound into CLS_STR.
        execute("UPDATE GEO_LAYER SET CLS_STR = ? WHERE MAP_NAME = ? AND LAYER_ID = ?", layer.getProp("clsStr"), map.getName(), layer.getLayerId());
    }

    /**
     * Parameters bind by position, with the first ? taking params[0]; a short layer id arrives
     * boxed as Short.
     */
    public static List query(String sql, Object... params) {
        try (Connection con = connect(); ResultSet rs = prepare(con, sql, params).executeQuery()) {
            List rows = new ArrayList();
            // The column count comes from the result's metadata, so one helper serves every
            // SELECT; JDBC columns are 1-based, hence i + 1.
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static void execute(String sql, Object... params) {
        try (Connection con = connect()) {
            // The affected-row count is dropped, so an UPDATE that matches no row passes without
            // error.
            prepare(con, sql, params).executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static Connection connect() throws SQLException {
        // The property is read on each connect, so it only has to be set before the first
        // statement. When it is unset, an H2 file database named jgisdb in the working directory
        // is used.
        return DriverManager.getConnection(System.getProperty("jgis.db.url", "jdbc:h2:./jgisdb"));
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
