/*
 * Plain transfer object passed to and returned by the edit service, holding an id, a layer id, a
 * class id, a name and a mark location, all settable. A feature built for addFeature leaves id and
 * layer id at their zero defaults, as the tests do. Its class id is a long, where GeoFeature and
 * ClassInfoSet use int.
 */
package com.galnovan.vo;

import java.io.Serializable;

public class Feature implements Serializable {
    private long id;
    private short layerId;
    private long classId;
    private String name;
    private Coord markLoc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getLayerId() {
        return layerId;
    }

    public void setLayerId(short layerId) {
        this.layerId = layerId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Coord getMarkLoc() {
        return markLoc;
    }

    public void setMarkLoc(Coord markLoc) {
        this.markLoc = markLoc;
    }
}
