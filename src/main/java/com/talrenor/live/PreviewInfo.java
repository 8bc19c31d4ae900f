/*
 * A plain holder for preview width, height, type, and the stream's SPS and PPS parameter-set
 * bytes.
 */
package com.talrenor.live;

public class PreviewInfo {
	public int		previewW;
	public int		previewH;
	public int		previewType;
	public byte[]	previewSPS;
	public byte[]	previewPPS;
}
