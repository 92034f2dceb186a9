package com.belnetix.model;

/**
 * Plain holder of five public ints; the constructor stores its arguments unchanged.
 */
public class StatBlock {
    public int start;
    public int width;
    public int height;
    public int offset;
    public int count;

    public StatBlock(int start, int width, int height, int offset, int count) {
        this.start = start;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.count = count;
    }
}
