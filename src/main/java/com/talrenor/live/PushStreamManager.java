/*
 * Runs one video and one audio stream task on a two-thread pool, and both tasks share one
 * AtomicBoolean quit flag. Callers set parameters through the two initial methods, then call
 * startPush, feed frames with addVideoFrame while enabled, and end with stopPush. stopPush raises
 * the quit flag, cancels both futures with interruption, shuts the pool down with a bounded wait,
 * and then releases both tasks.
 */
package com.talrenor.live;

import android.os.Handler;

import com.talrenor.customgl.H264Object;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 推流管理类，负责音视频码流线程的启动与停止
 */
public class PushStreamManager {
    /**
     * Only VideoStream gets the Handler; it shares the same mQuit instance as audioRunnable, so
     * one set() reaches both tasks.
     */
    public PushStreamManager(Handler callbackHandler) {
        videoRunnable = new VideoStream(mQuit,callbackHandler);
    }

    private boolean isEnable = false;
    public boolean isEnable(){return isEnable;}

    public void initialVideoStream(String uri,
            int width, int height,
            byte[] sps, byte[] pps,
            int fps, int bitrate,
            int interval,
            int rotation) {
        videoRunnable.initVideoStreamParam(uri,width,height,sps,pps,fps,bitrate,interval,rotation);
    }

    public void initialAudioStream(int sampleRate, int bitrate){
        audioRunnable.initialAudio(sampleRate, bitrate);
    }

    public void addVideoFrame(H264Object h264Object) {
        if (isEnable){
            // After each startPush, frames are dropped until the first key frame arrives, so the
            // queue in videoRunnable always starts on a key frame.
            if (isFirstFrame) {
                if (h264Object.isKeyFrame) {
                    isFirstFrame = false;
                } else {
                    return;
                }
            }
            videoRunnable.addh264Object(h264Object);
        }
    }
    //启动直播
    public void startPush() {
        // Cleared before the tasks are submitted, because stopPush leaves it true and the reused
        // tasks would otherwise see it set.
        mQuit.set(false);
        // A new pool is made on each start because stopPush shuts the previous one down, and a
        // shut-down ExecutorService rejects new tasks.
        executor = Executors.newFixedThreadPool(2);
        // The null result means these Futures are kept only for isDone and cancel, not for a
        // value.
        videoFuture = executor.submit(videoRunnable,null);
        audioFuture = executor.submit(audioRunnable,null);
        // Set again on each start so addVideoFrame waits for a new key frame.
        isFirstFrame = true;
        isEnable = true;
    }
    //结束直播推流
    public void stopPush() {
        mQuit.set(true);
        isEnable = false;
        if(videoFuture != null && !videoFuture.isDone()){
            videoFuture.cancel(true);
        }
        if(audioFuture != null && !audioFuture.isDone()){
            audioFuture.cancel(true);
        }
        if(executor != null) {
            // shutdownNow interrupts workers; if they are not done within 500 ms it is called once
            // more, and the method then goes on without waiting further.
            executor.shutdownNow();
            try {
                if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException ie) {
                executor.shutdownNow();
                // Restores the interrupt status that awaitTermination cleared when it threw.
                Thread.currentThread().interrupt();
            }
        }
        audioRunnable.release();
        videoRunnable.release();
    }

    private VideoStream videoRunnable;
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * Field initializers run in text order, so mQuit above is already non-null when it is passed
     * here.
     */
    private AudioOperation audioRunnable = new AudioOperation(mQuit);
    private boolean isFirstFrame;
    //视频码流
    private Future videoFuture;
    //音频码流
    private Future audioFuture;
    //码流生成线程池
    private ExecutorService executor;
}
