// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** A video stream's format. Codec 41 is H.264 (csd_0 = SPS, csd_1 = PPS), 149 is MJPG. */
public class ICatchVideoFormat {
    private final int codec;
    private final String mimeType;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;
    private final long durationUs;
    private final byte[] csd0;
    private final byte[] csd1;
    private final int maxInputSize;

    public ICatchVideoFormat(int codec, String mimeType, int width, int height, int frameRate, int bitrate,
                             long durationUs, byte[] csd0, byte[] csd1, int maxInputSize) {
        this.codec = codec;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.csd0 = csd0;
        this.csd1 = csd1;
        this.maxInputSize = maxInputSize;
    }

    public int getCodec() {
        return codec;
    }

    public String getMineType() {
        return mimeType;
    }

    public int getVideoW() {
        return width;
    }

    public int getVideoH() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public byte[] getCsd_0() {
        return csd0;
    }

    public int getCsd_0_size() {
        return csd0.length;
    }

    public byte[] getCsd_1() {
        return csd1;
    }

    public int getCsd_1_size() {
        return csd1.length;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }
}
