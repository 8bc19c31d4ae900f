/*
 * Wraps one panoramic-camera video playback for a session, with rendering switched off so decoded
 * frames are pulled by the caller instead. Control calls (play, pause, resume, stop, seek, length)
 * go to the playback object, while frame reads and format queries go to the stream provider it
 * handed back. Every public method catches any exception, logs it and returns a fallback value:
 * false, 0 or null. Callers therefore see failure only through that value, never through a thrown
 * exception.
 */
package com.lannotix.wifi;

import com.icatchtek.pancam.customer.ICatchIPancamVideoPlayback;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.stream.ICatchIStreamProvider;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchPermissionDeniedException;
import com.icatchtek.reliant.customer.type.ICatchAudioFormat;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.talrenor.util.Tools;

public class VideoPlayback {

    private ICatchIPancamVideoPlayback videoPlayback;
    private ICatchIStreamProvider mStreamProvider;

    /**
     * Unlike the other methods, failures here propagate to the caller. The stream provider is
     * obtained once, from disableRender, and every frame and format method reuses it.
     */
    public VideoPlayback(ICatchPancamSession session) throws IchInvalidSessionException, IchPermissionDeniedException {
        this.videoPlayback = session.getVideoPlayback();
        this.mStreamProvider = this.videoPlayback.disableRender();
    }

    public boolean stopVideoPlay(){
        boolean result = false;
        try{
            result = this.videoPlayback.stop();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "stopVideoPlay failed " + e.getLocalizedMessage());
        }
        return result;
    }

    public boolean startVideoPlay(ICatchFile file) {
        boolean result = false;
        try{
            // The two boolean flags are fixed for every file. The result is the library's own
            // boolean, or false when the call throws.
            result = this.videoPlayback.play(file, false, true);
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "startVideoPlay failed " + e.getLocalizedMessage());
        }
        return result;
    }

    public boolean pauseVideoPlay(){
        boolean result = false;
        try{
            result = this.videoPlayback.pause();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "pauseVideoPlay failed " + e.getLocalizedMessage());
        }
        return result;
    }

    public boolean resumeVideoPlay(){
        boolean result = false;
        try{
            result = this.videoPlayback.resume();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "resumeVideoPlay failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Scales the playback length by 1000 and truncates it toward zero: a length of 12.3456 becomes
     * 12345. If getLength throws, length stays 0, so the result is 0.
     */
    public int getVideoDuration() {
        double length = 0;
        try{
            length = this.videoPlayback.getLength();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "getVideoDuration failed " + e.getLocalizedMessage());
        }
        return (int) (1000 * length);
    }

    /**
     * startTime is passed through unchanged; it is not divided by the 1000 that getVideoDuration
     * multiplies in.
     */
    public boolean videoSeek(double startTime){
        boolean result = false;
        try{
            result = this.videoPlayback.seek(startTime);
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "videoSeek failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * The provider writes the frame into the caller's buffer. On an exception the error is logged
     * without a stack trace and false is returned.
     */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer){
        boolean result = false;
        try{
            result = mStreamProvider.getNextVideoFrame(buffer);
        }catch (Exception e){
            Tools.LogE(this.getClass().getName(), "getNextVideoFrame failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Same contract as getNextVideoFrame, but reading the audio stream into the caller's buffer.
     */
    public boolean getNextAudioFrame(ICatchFrameBuffer buffer){
        boolean result = false;
        try{
            result = mStreamProvider.getNextAudioFrame(buffer);
        }catch (Exception e){
            Tools.LogE(this.getClass().getName(), "getNextAudioFrame failed " + e.getLocalizedMessage());
        }
        return result;
    }

    public boolean containsAudioStream(){
        boolean result = false;
        try{
            result = mStreamProvider.containsAudioStream();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "containsAudioStream failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * The format is fetched fresh on each call. A null format or a failing call is caught by the
     * broad catch, so the result is 0.
     */
    public int getVideoWidth(){
        int result = 0;
        try{
            result = mStreamProvider.getVideoFormat().getVideoW();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "getVideoWidth failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns 0 on failure, like getVideoWidth, but only prints the stack trace.
     */
    public int getVideoHeight(){
        int result = 0;
        try{
            result = mStreamProvider.getVideoFormat().getVideoH();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the provider call throws, so callers must check for null before using the
     * format.
     */
    public ICatchVideoFormat getVideoFormat(){
        ICatchVideoFormat result = null;
        try{
            result = mStreamProvider.getVideoFormat();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "getVideoFormat failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Returns null on failure, so callers must check for null.
     */
    public ICatchAudioFormat getAudioFormat(){
        ICatchAudioFormat result = null;
        try{
            result = mStreamProvider.getAudioFormat();
        }catch (Exception e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "getVideoFormat failed " + e.getLocalizedMessage());
        }
        return result;
    }

}
