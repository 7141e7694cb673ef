/*
 * Measures elapsed wall-clock milliseconds from construction to each call of stop.
 */
package com.solsadex.basic.misc;

public class BasicChronometer {
    private long startTime;

    public BasicChronometer() {
        startTime = System.currentTimeMillis();
    }

    public long stop() {
        return System.currentTimeMillis() - startTime;
    }
}
