package com.belnetix.model;

/**
 * GameScreen uses label and hint as font file stems and detail as the dictionary file stem.
 */
public class TextEntry {
    public String label;
    public String hint;
    public String detail;
}
