/*
 * Adapts Android's MediaPlayer to IMediaPlayer by passing each call straight to one wrapped
 * instance. For prepared, completion, buffering, error and info events, the setter stores the
 * caller's listener in a field and installs a MediaPlayer listener that forwards to that field,
 * passing this wrapper instead of the platform player. Call order follows MediaPlayer's state
 * rules: set a data source, prepare, then start, pause or stop; reset returns to idle and release
 * ends the player.
 */
package com.talrenor.playback;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class SystemMediaPlayer implements IMediaPlayer {
    MediaPlayer mSystemMP;

    String currentVideoPath;

    IMediaPlayer.OnPreparedListener mPreparedListener;
    IMediaPlayer.OnCompletionListener mCompletionListener;
    IMediaPlayer.OnBufferingUpdateListener mBufferingListener;
    IMediaPlayer.OnErrorListener mErrorListener;
    IMediaPlayer.OnInfoListener mInfoListener;


    /**
     * The context is not kept; each wrapper owns its own MediaPlayer, which starts in the idle
     * state.
     */
    public SystemMediaPlayer(Context context) {
        mSystemMP = new MediaPlayer();
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Uri.getPath keeps only the path part, so for a uri without one currentVideoPath can be
        // null while the player still gets the full uri.
        currentVideoPath = uri.getPath();
        mSystemMP.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        currentVideoPath = path;
        mSystemMP.setDataSource(path);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mSystemMP.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mSystemMP.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mSystemMP.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mSystemMP.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mSystemMP.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mSystemMP.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mSystemMP.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mSystemMP.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // msec is narrowed to int, so values past Integer.MAX_VALUE (about 24.8 days) wrap around.
        mSystemMP.seekTo((int)msec);
    }

    @Override
    public long getCurrentPosition() {
        return mSystemMP.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mSystemMP.getDuration();
    }

    @Override
    public void release() {
        mSystemMP.release();
    }

    @Override
    public void reset() {
        mSystemMP.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mSystemMP.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mSystemMP.getAudioSessionId();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPreparedListener = listener;
        // Each call installs a fresh adapter that reads the field when the event fires; passing
        // null clears the field, leaving an adapter that forwards nothing.
        mSystemMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(mPreparedListener != null) {
                    mPreparedListener.onPrepared(SystemMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mCompletionListener = listener;
        mSystemMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mCompletionListener != null) {
                    mCompletionListener.onCompletion(SystemMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mBufferingListener = listener;
        mSystemMP.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if(mBufferingListener != null) {
                    mBufferingListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mErrorListener = listener;
        mSystemMP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(mErrorListener != null) {
                    mErrorListener.onError(SystemMediaPlayer.this, what, extra);
                }
                // Returning true tells MediaPlayer the error is handled, so it does not go on to
                // call the completion listener; the wrapped listener's answer is not used.
                return true;
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mInfoListener = listener;
        mSystemMP.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if(mInfoListener != null) {
                    mInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
                }
                // Returns false whatever the wrapped listener answers.
                return false;
            }
        });
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mSystemMP.setAudioStreamType(streamtype);
    }

    @Override
    public void setSurface(Surface surface) {
        mSystemMP.setSurface(surface);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // With no player or a null texture the call changes nothing.
        if(mSystemMP == null || surfaceTexture == null)
            return;
        // MediaPlayer accepts only a Surface, so one is built over the texture and handed to the
        // player.
        final Surface surface = new Surface(surfaceTexture);
        mSystemMP.setSurface(surface);
        surface.release();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

    }


}
