/*
 * Decodes and encodes a layer's GD_DATA blob with DataInputStream and DataOutputStream, so numbers
 * are big-endian and names are modified UTF-8 with a two-byte length prefix. buildGeoLayer fills
 * the feature array, the id map and the grid cells in one pass. unBuildGeoLayer writes the same
 * fields back in the same order from the feature array alone, so the id map and the cells are
 * rebuilt on the next read, and LayerInfo and the property map are not part of the blob. The two
 * methods must stay field-for-field symmetric, and read failures surface as an unchecked
 * RuntimeException.
 */
package com.galnovan.service.core.model.builder.impl;

import com.galnovan.JGISException;
import com.galnovan.model.GeoFeature;
import com.galnovan.model.GeoLayer;
import com.galnovan.model.GeoPoint;
import com.galnovan.model.GeoSpatialIndex;
import com.galnovan.service.core.model.builder.IGeoLayerBuilder;
import com.galnovan.vo.Coord;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

/** GD_DATA: layer id, the index's box, grid and rowColNum, then each point with all its values. */
public class GeoLayerBuilder implements IGeoLayerBuilder {

    public GeoLayer buildGeoLayer(byte[] gdData) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(gdData));
        try {
            GeoLayer layer = new GeoLayer();
            layer.setLayerId(in.readShort());
            GeoSpatialIndex index = new GeoSpatialIndex();
            // Rectangle2D.Double takes x, y, width and height, and Java evaluates the four reads
            // left to right, so the blob holds the minimum corner and then the size, as
            // unBuildGeoLayer writes them.
            index.setBox(new Rectangle2D.Double(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble()));
            index.setGridWidth(in.readDouble());
            index.setGridHeight(in.readDouble());
            int rowColNum = in.readInt();
            index.setRowColNum(rowColNum);
            // This makes rowColNum squared cells, each left null until a point lands in it. A
            // rowColNum of 46341 or more overflows the int product.
            GeoFeature[][] cells = new GeoFeature[rowColNum * rowColNum][];
            index.setGeoFeatureIndex(cells);
            GeoFeature[] features = new GeoFeature[in.readInt()];
            HashMap id2GeoFeature = new HashMap();
            for (int i = 0; i < features.length; i++) {
                // The arguments are read left to right in the per-point order: name, kind, id,
                // class id, symbol id, x, y. Every feature decoded here is a GeoPoint.
                GeoPoint point = new GeoPoint(in.readUTF(), in.readByte(), in.readLong(), in.readInt(), in.readInt(),
                        new Coord(in.readDouble(), in.readDouble()));
                features[i] = point;
                // A repeated id replaces the earlier point in the map, but both points stay in the
                // array.
                id2GeoFeature.put(point.getId(), point);
                try {
                    // With rowColNum 10, a point in row 2 and column 7 goes to cell 2 * 10 + 7 =
                    // 27.
                    int gridIndex = GeoSpatialIndex.getRowIndex(index, point.getCoord().getY()) * rowColNum
                            + GeoSpatialIndex.getColIndex(index, point.getCoord().getX());
                    GeoFeature[] cell = cells[gridIndex] == null ? new GeoFeature[0] : cells[gridIndex];
                    // Each point copies its cell one element larger, so points keep their blob
                    // order within a cell at a cost quadratic in the cell's size.
                    cells[gridIndex] = Arrays.copyOf(cell, cell.length + 1);
                    cells[gridIndex][cell.length] = point;
                } catch (JGISException e) {
                    // a point outside the box stays in the layer, out of the cells
                }
            }
            layer.setGeoFeatures(features);
            layer.setGeoFeatureMap(id2GeoFeature);
            layer.setSpatialIndex(index);
            return layer;
        } catch (IOException e) {
            // A blob that ends early raises EOFException, an IOException, which is rethrown here
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public ByteBuffer unBuildGeoLayer(GeoLayer layer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(layer.getLayerId());
            GeoSpatialIndex index = layer.getSpatialIndex();
            Rectangle2D box = index.getBox();
            // For a non-negative width and height, getX and getY are the minimum corner, which is
            // what the constructor on the read side expects.
            out.writeDouble(box.getX());
            out.writeDouble(box.getY());
            out.writeDouble(box.getWidth());
            out.writeDouble(box.getHeight());
            out.writeDouble(index.getGridWidth());
            out.writeDouble(index.getGridHeight());
            out.writeInt(index.getRowColNum());
            GeoFeature[] features = layer.getGeoFeatures();
            out.writeInt(features.length);
            for (int i = 0; i < features.length; i++) {
                // Any feature that is not a GeoPoint fails this cast with ClassCastException; the
                // format carries no type tag.
                GeoPoint point = (GeoPoint) features[i];
                // A null name throws NullPointerException, and a name over 65535 encoded bytes
                // throws UTFDataFormatException, which is rethrown unchecked.
                out.writeUTF(point.getName());
                out.writeByte(point.getKind());
                out.writeLong(point.getId());
                out.writeInt(point.getClassId());
                out.writeInt(point.getSymbolId());
                out.writeDouble(point.getCoord().getX());
                out.writeDouble(point.getCoord().getY());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The wrapped buffer starts at position 0 with its limit at the blob's length.
        return ByteBuffer.wrap(bytes.toByteArray());
    }
}
