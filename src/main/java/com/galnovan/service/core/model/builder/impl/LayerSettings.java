/*
 * Plain holder for one LAYER_SETTINGS row, filled field by field by LayerSettingsRegistry.
 */
package com.galnovan.service.core.model.builder.impl;

public class LayerSettings {
    public String name;
    public int mark;
    public int markAttrib;
    public String markPos;
    public int query;
    public int scale;
    public int vision;
}
