package com.belnetix.font.input;

/**
 * <p>Marker interface for sources of trail points.
 */
public interface TrailProvider {
}
