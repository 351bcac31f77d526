/*
 * Holds a layer's display settings: its type, name, scale, a version string, whether it is marked,
 * queryable and visible, and its mark attributes. Only the name has a getter, so the other values
 * can be set but not read back through this class. Mark, query and vision are booleans here, where
 * LayerSettings holds them as ints.
 */
package com.galnovan.vo;

public class LayerInfo {
    private short id;
    private LayerType layertype;
    private boolean mark;
    private MarkAttrib markattrib;
    private String name;
    private boolean query;
    private int scale;
    private String ver;
    private boolean vision;

    public void setId(short id) {
        this.id = id;
    }

    public void setLayertype(LayerType layertype) {
        this.layertype = layertype;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public void setMarkattrib(MarkAttrib markattrib) {
        this.markattrib = markattrib;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVision(boolean vision) {
        this.vision = vision;
    }
}
