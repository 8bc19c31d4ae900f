/*
 * Holds one encoded H.264 frame: its bytes, size, timestamp and key-frame flag.
 */
package com.talrenor.customgl;

public class H264Object {
	public boolean isKeyFrame;
	public long pts;
	public int size;
	public byte[] data;
}
