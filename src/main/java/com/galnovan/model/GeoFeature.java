/*
 * Holds what every feature on a layer has in common: a name, a kind byte, an id, a class id and a
 * symbol id. Only the name can change after construction, and subclasses such as GeoPoint add the
 * geometry.
 */
package com.galnovan.model;

public abstract class GeoFeature {
    private String name;
    private byte kind;
    private long id;
    private int classId;
    private int symbolId;

    protected GeoFeature(String name, byte kind, long id, int classId, int symbolId) {
        this.name = name;
        this.kind = kind;
        this.id = id;
        this.classId = classId;
        this.symbolId = symbolId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getKind() {
        return kind;
    }

    public long getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public int getSymbolId() {
        return symbolId;
    }
}
