package com.belnetix.model;

/**
 * MatchScreen uses scriptFont and latinFont as font file stems and dictionaryName as the
 * dictionary file stem.
 */
public class DictionaryInfo {
    public String scriptFont;
    public String latinFont;
    public String dictionaryName;
}
