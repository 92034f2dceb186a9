package com.belnetix.font.input;

/**
 * <p>Factory method for creating new instances of the TrailPoint object.
 * Required for populating the pool.
 */
class PointFactory implements Factory {
    /**
     * Create a new instance of the PointFactory
     * @param trail     owning touch trail
     */
    PointFactory(TouchTrail trail) {
        this.trail = trail;
    }

    /**
     * Implements the raw Factory type, so create returns Object; createPoint gives the same new
     * instance typed as TrailPoint.
     */
    @Override
    public Object create() {
        return createPoint();
    }

    public TrailPoint createPoint() {
        return new TrailPoint();
    }

    final TouchTrail trail;
}
