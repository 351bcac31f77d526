/*
 * Checked exception raised for an unknown class code or a coordinate outside a layer's grid.
 */
package com.galnovan;

public class JGISException extends Exception {
    public JGISException(String message) {
        super(message);
    }
}
