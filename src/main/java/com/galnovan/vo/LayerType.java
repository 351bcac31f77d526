/*
 * Layer geometry kinds; points are the only one defined.
 */
package com.galnovan.vo;

public enum LayerType {
    POINTTYPE
}
