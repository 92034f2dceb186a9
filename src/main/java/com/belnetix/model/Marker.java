/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.belnetix.model;

public class Marker {
    public Marker() {
    }
}
