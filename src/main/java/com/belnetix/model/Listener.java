/*
 * Single-method callback whose onDone takes no arguments and returns nothing.
 */
package com.belnetix.model;

public interface Listener {
    void onDone();
}
