/*
 * Captures mono 16-bit microphone PCM and encodes it to AAC on whatever thread calls run, queuing
 * each encoded chunk as an AudioFrame for consumers to poll. initialAudio must be called first, to
 * set the rate and bitrate and build the recorder. run then starts the encoder and loops reading
 * and encoding until the shared quit flag is set. It releases the recorder and encoder however it
 * ends. The frame queue is guarded by this object's lock, which addAudioFrame, getAudioFrame and
 * the final clear all take.
 */
package com.talrenor.live;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.talrenor.util.Tools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioOperation implements Runnable {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * Each constructor call sets this, so getInstance returns the most recently built instance, or
     * null before any exists.
     */
    private static AudioOperation mInstance;
    private static final String TAG = "AudioOperation";
    protected int iMediaTrackIndex = -1;

    private AudioRecord audioRecord;
    private LinkedList<AudioFrame> audioFrames;
    protected MediaCodec mEncoder;
    protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private byte[] audioData;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int bufferSizeInBytes = 0;
    /**
     * Bytes per read; at 16-bit mono that is 1024 samples.
     */
    private static int FRAME_SIZE = 2048;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int iAudioSamplerate;
    private int iAudioBitrate;
    /**
     * Owned by the caller; setting it true ends the recording loop after the current pass.
     */
    protected AtomicBoolean mQuit;

    public AudioOperation(AtomicBoolean mQuit) {
        this.mQuit = mQuit;
        this.audioFrames = new LinkedList<>();
        mInstance = this;
    }

    public static AudioOperation getInstance() {
        return mInstance;
    }

    public void initialAudio(int iAudioSamplerate, int iAudioBitrate) {
        this.iAudioSamplerate = iAudioSamplerate;
        this.iAudioBitrate = iAudioBitrate;
        // The recorder's buffer is five times the platform minimum, so a minimum of 3584 bytes
        // would give 17920.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(iAudioSamplerate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource,
                iAudioSamplerate,
                channelConfig,
                audioFormat,
                bufferSizeInBytes * 5);
        audioData = new byte[FRAME_SIZE];
    }

    public void run() {
        try {
            startEncoder();
            recordAudio();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.LogE("gkm", e.getMessage());
        } finally {
            release();
        }
    }

    protected void startEncoder() throws IOException {
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // One channel matches the mono recorder, and the 102400-byte input cap is far above the
        // 2048-byte reads.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, iAudioSamplerate, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, iAudioBitrate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
        Tools.LogD(TAG, "created audio format: " + format);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        Tools.LogE(TAG, "Audio startEncoder");
    }

    private void recordAudio() {
        try {
            // If recording cannot start, the recorder is released and nulled here, so the release
            // in run's finally block skips it and only stops the encoder.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            audioRecord = null;
            return;
        }

        ByteBuffer[] inputBuffers, outputBuffers;
        while (!mQuit.get()) {
            // Recreates the encoder if it has been nulled; a failed creation is only logged, and
            // the encoder calls below then throw into the catch that wraps them.
            if (mEncoder == null) {
                try {
                    startEncoder();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            int dataSize = audioRecord.read(audioData, 0, FRAME_SIZE);
            Tools.LogE(TAG, "Audio Read dataSize = " + dataSize);
            // An error code or an empty read skips the pass without touching the encoder.
            if (dataSize <= 0) continue;
            try {
                inputBuffers = mEncoder.getInputBuffers();
                // Waits at most 100 microseconds for an input slot; if none is free, this read's
                // data is not queued. Presentation time is passed as 0.
                int inputBufferIndex = mEncoder.dequeueInputBuffer(100);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(audioData, 0, dataSize);
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, dataSize, 0, 0);
                }

                // Only one output buffer is drained per read, again with a wait of 100
                // microseconds.
                int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 100);
                Tools.LogE(TAG, "Audio Encoder dequeueOutputBuffer  = " + outputBufferIndex);
                // Other negative codes match no branch, so the loop simply reads again.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    continue;
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                } else if (outputBufferIndex >= 0) {
                    outputBuffers = mEncoder.getOutputBuffers();
                    ByteBuffer outputData = outputBuffers[outputBufferIndex];
                    // The config chunk is queued with the config flag, and size is then zeroed so
                    // the block below does not queue it a second time.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        byte[] outData = new byte[mBufferInfo.size];
                        outputData.get(outData);
                        AudioFrame audioFrame = new AudioFrame();
                        audioFrame.data = outData;
                        // Timestamps come from the wall clock at dequeue time, not from the
                        // codec's buffer info.
                        audioFrame.pts = System.currentTimeMillis();
                        audioFrame.isConfig = true;
                        addAudioFrame(audioFrame);
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0 && outputData != null) {
                        byte[] outData = new byte[mBufferInfo.size];
                        outputData.get(outData);
                        AudioFrame audioFrame = new AudioFrame();
                        audioFrame.data = outData;
                        audioFrame.pts = System.currentTimeMillis();
                        audioFrame.isConfig = false;
                        addAudioFrame(audioFrame);
                    }
                    // Each dequeued buffer goes back to the codec, whether or not its data was
                    // queued.
                    mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Frames not yet taken are dropped once quit is set, under the lock the consumers poll with.
        synchronized (this) {
            audioFrames.clear();
        }
    }

    /**
     * Null frames are ignored and others go to the tail, so consumers receive frames in encode
     * order.
     */
    public synchronized void addAudioFrame(AudioFrame frame) {
        if (frame != null)
            audioFrames.addLast(frame);
    }

    /**
     * Returns the oldest frame, or null when none is waiting.
     */
    public synchronized AudioFrame getAudioFrame() {
        AudioFrame data = null;
        try {
            data = audioFrames.pollFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Each resource is stopped and released only if it still exists, then nulled, so a second call
     * does nothing.
     */
    public void release() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }
}
