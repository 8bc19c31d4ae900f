/*
 * Plays a video file through IMediaPlayer into the renderer's surface texture, and exposes it as a
 * MediaController.MediaPlayerControl. initialPlayer releases any previous player and creates a new
 * one; the listener setters, setPlayerSurface and openVideo must come after it, since each uses
 * mMediaPlayer directly. openVideo takes audio focus and starts asynchronous preparation, and
 * release or stopPlayback give that focus back.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.MediaController;

import com.talrenor.playback.IMediaPlayer;
import com.talrenor.playback.SystemMediaPlayer;

import java.io.IOException;

public class GLVideoView extends BaseGLView implements MediaController.MediaPlayerControl{
    /**
     * Updated by initialPlayer, openVideo, start, pause and stopPlayback.
     */
    public int mCurrentState =STATE_IDLE;
    /***
     * 视频播放状态
     */
    public  static final int STATE_ERROR =-1;
    public  static final int STATE_IDLE =0;
    public  static final int STATE_PREPARING =1;
    public  static final int STATE_PREPARED =2;
    public  static final int STATE_PLAYING =3;
    public  static final int STATE_PAUSED =4;
    public  static final int STATE_PLAYBACK_COMPLETED =5;
    private String sVideoPath;
    private IMediaPlayer mMediaPlayer=null;
	private Context mContext;
    private Context mAppContext;
	public GLVideoView(Context context) {
		this(context, null);
	}
	
	public GLVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext=context;
        mAppContext=context.getApplicationContext();
		mGLRender.setEnableRenderVideo(true);
		//连续渲染
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

    public void setPlayerSurface(){
        mMediaPlayer.setSurfaceTexture(getSurfaceTexture());
    }
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l){
        mMediaPlayer.setOnPreparedListener(l);
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l){
        mMediaPlayer.setOnVideoSizeChangedListener(l);
    }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l){
        mMediaPlayer.setOnCompletionListener(l);
    }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l){
        mMediaPlayer.setOnErrorListener(l);
    }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l){
        mMediaPlayer.setOnInfoListener(l);
    }
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l){
        mMediaPlayer.setOnBufferingUpdateListener(l);
    }
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l){
        mMediaPlayer.setOnSeekCompleteListener(l);
    }
    /**
     * A null path leaves the current player and state untouched; otherwise the old player is
     * released first, giving up its audio focus.
     */
    public void initialPlayer(String videoPath,boolean useSystemPlayer,boolean isLooping){
        if (videoPath==null){
            return;
        }
        release();
        mCurrentState=STATE_IDLE;
        sVideoPath=videoPath;
        mMediaPlayer=createPlayer(useSystemPlayer);
    }
    private IMediaPlayer createPlayer(boolean useSystemPlayer){
        return new SystemMediaPlayer(mContext);
    }
    public void openVideo(){



        // Focus is requested for the music stream with a null listener; release and stopPlayback
        // abandon it with the same null.
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer.setDataSource(sVideoPath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // The end of preparation is reported only through the listener given to
            // setOnPreparedListener; only IOException and IllegalArgumentException are mapped to
            // STATE_ERROR, and any other exception propagates.
            mMediaPlayer.prepareAsync();
            mCurrentState =STATE_PREPARING;
        }  catch (IOException ex) {
            mCurrentState =STATE_ERROR;
        } catch (IllegalArgumentException ex) {
            mCurrentState =STATE_ERROR;
        }
    }
    /**
     * Resets before releasing, and abandons focus only when a player existed; mCurrentState is
     * left as is, whereas stopPlayback sets STATE_IDLE.
     */
    public void release(){
        if (mMediaPlayer!=null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }
    public void reset(){
        if (mMediaPlayer!=null) {
            mMediaPlayer.reset();
        }
    }
    public void stopPlayback(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState =STATE_IDLE;
            AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }
    @Override
    public void start() {
        if (mMediaPlayer != null){
            mMediaPlayer.start();
            mCurrentState =STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState =STATE_PAUSED;
        }
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer!=null) {
            // The player's time is narrowed to int; 0 is returned when there is no player.
            return (int) mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer!=null) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int pos) {

    if (mMediaPlayer!=null){
        mMediaPlayer.seekTo(pos);
    }
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer!=null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }
    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer!=null){
            // Position over duration times 100, truncated: 45000 of 120000 gives 37.5, returned as
            // 37.
            float percent=((float)mMediaPlayer.getCurrentPosition()/(float)mMediaPlayer.getDuration())*100;
            return (int)percent;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
