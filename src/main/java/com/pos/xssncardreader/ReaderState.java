/*
 * The two states sent through onStateChange: idle or processing.
 */
package com.pos.xssncardreader;

public enum ReaderState {
	STATE_IDLE,
	STATE_PROCESSING
}
