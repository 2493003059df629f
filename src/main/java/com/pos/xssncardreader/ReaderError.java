package com.pos.xssncardreader;

/**
 * Errors the reader hardware reports, posted as what=2. ReaderHandler maps them to errno 0 to 3.
 */
public enum ReaderError {
    TOO_SLOW,
    TOO_FAST,
    UNRESOLVED,
    NOKSN
}
