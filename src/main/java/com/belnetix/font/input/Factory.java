package com.belnetix.font.input;

/**
 * <p>Creates instances of an object using a custom function.
 */
public interface Factory<T> {
    /**
     * Create a new instance of an object of a specified type.
     * @return          a new instance of the object
     */
    T create();
}
