/*
 * Declares the operations a video player offers and the callbacks it reports through, so playback
 * code can work against this type rather than a concrete player. Every callback hands back the
 * IMediaPlayer itself.
 */
package com.talrenor.playback;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    void setDataSource(final String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Preparation completes later and is reported through OnPreparedListener, so that listener
     * should be set before this call and start should wait for it.
     */
    void prepareAsync() throws IllegalStateException;
    void start() throws IllegalStateException;
    void stop() throws IllegalStateException;
    void pause() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);
    int getVideoWidth();
    int getVideoHeight();

    boolean isPlaying();
    /**
     * Positions are in milliseconds as long; SystemMediaPlayer narrows them to int.
     */
    void seekTo(long msec) throws IllegalStateException;
    long getCurrentPosition();
    long getDuration();

    void release();
    void reset();

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void setAudioStreamType(int streamtype);
    void setSurface(Surface surface);
    void setSurfaceTexture(SurfaceTexture surfaceTexture);
    void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * Callbacks receive the IMediaPlayer, so handlers never need the underlying player.
     */
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den);
    }
    interface OnErrorListener {
        /**
         * What the boolean means is left to each implementation; SystemMediaPlayer ignores it.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
