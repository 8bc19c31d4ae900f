/*
 * One encoded audio chunk with its millisecond timestamp and config flag.
 */
package com.talrenor.live;

public class AudioFrame {
    public long pts;
    public boolean isConfig;
    public byte[] data;
}
