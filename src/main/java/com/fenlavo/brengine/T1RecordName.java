package com.fenlavo.brengine;

/**
 * Class for using records.
 */
public class T1RecordName {
    /**
     * Both names stay null until assigned.
     */
    public String currentName;
    public String nextName;
}
