/*
 * Pairs a mark's visibility with its position, both fixed at construction and without getters.
 */
package com.galnovan.vo;

public class MarkAttrib {
    private boolean visible;
    private MarkPos markPos;

    public MarkAttrib(boolean visible, MarkPos markPos) {
        this.visible = visible;
        this.markPos = markPos;
    }
}
