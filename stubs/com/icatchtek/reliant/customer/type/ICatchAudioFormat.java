// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** An audio stream's PCM format. */
public class ICatchAudioFormat {
    private final int frequency;
    private final int channels;
    private final int sampleBits;

    public ICatchAudioFormat(int frequency, int channels, int sampleBits) {
        this.frequency = frequency;
        this.channels = channels;
        this.sampleBits = sampleBits;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getNChannels() {
        return channels;
    }

    public int getSampleBits() {
        return sampleBits;
    }
}
