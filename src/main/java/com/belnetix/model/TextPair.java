/*
 * Mutable pair of public string fields, key and value, with no behavior.
 */
package com.belnetix.model;

public class TextPair {
    public String key;
    public String value;
}
