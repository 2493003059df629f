package com.pos.xssncardreader;

/**
 * Reader status changes, posted as what=1. ReaderHandler maps PREPARED and UNPREPARED to
 * onPrepared/onUnprepared, STARTED and STOPPED to onStateChange.
 */
public enum ReaderStatus {
    PREPARED,
    UNPREPARED,
    STARTED,
    STOPPED
}
