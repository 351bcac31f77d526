/*
 * The five positions a MarkAttrib can hold.
 */
package com.galnovan.vo;

public enum MarkPos {
    CENTER, TOP, BOTTOM, LEFT, RIGHT
}
