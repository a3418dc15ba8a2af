package com.fenlavo.brengine;

/**
 * Class to use at recording file property retriever.
 */
public class T1RecFileProperty {
    /**
     * Fields keep Java defaults, 0 and false, until assigned.
     */
    public long duration;
    public long dataSize;
    public boolean isAudioOnly;
    public int programNumber;
    public int standard;
}
