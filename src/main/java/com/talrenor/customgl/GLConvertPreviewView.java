/*
 * Shows a converted image or a video through the GL renderer, and in video mode drives an Android
 * MediaPlayer that draws into the view's surface texture. The caller creates the player with
 * initialMediaPlayer, gives it a file with setVideoPath, then uses the start, seek, pause, stop
 * and release methods. The surface and the player can appear in either order: playerOnGLCreated
 * attaches the surface at once if the player exists, and otherwise initialMediaPlayer attaches the
 * saved one. Preparation, errors, completion and a 300 ms position poll are reported through
 * OnPreviewSurfaceEvent.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;

import com.talrenor.util.Tools;

/***
 * 转换画面预览view
 */
public class GLConvertPreviewView extends BaseGLView{

    private OnPreviewSurfaceEvent mPreviewListener;//预览事件回调
    private boolean isVideoPreview;//是否预览视频
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnErrorListener mErrorListner;
    private MediaPlayer.OnCompletionListener mCompletedListener;
    private Surface mSurface;
    private MediaPlayer mVideoPlayer;
    /**
     * Set in the prepared callback and cleared on error, stop and release; start and seek calls
     * are ignored while it is false.
     */
    private boolean isVideoPlayerPrepared;//视频播放器是否准备完成
    /**
     * Position given to setVideoPath, applied by the prepared callback.
     */
    private int lastSeekPostion;
    private static final int MSG_VIDEO_PLAY_UPDATE_TIME = 101;
    private Handler mHandler;
    /**
     * Read from Tools.getVideoLength, and also sent as the final position on completion.
     */
    private int videoDuration;//视频总时长
    public GLConvertPreviewView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the video flag and continuous rendering; the other two leave both
     * as BaseGLView sets them.
     */
    public GLConvertPreviewView(Context context, boolean isVideoPreview){
        super(context);
        this.isVideoPreview=isVideoPreview;
        mGLRender.setEnableRenderVideo(isVideoPreview);
        //连续渲染
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public GLConvertPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreviewSurfaceEvent(OnPreviewSurfaceEvent listener){
        this.mPreviewListener=listener;
    }

    public void setBitmap(Bitmap bitmap){
        mGLRender.setBitmapRecycle(bitmap);
    }

    public void changeOrientationManualy() {
        mGLRender.changeScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
    }

    public void initialMediaPlayer(){
        if (mVideoPlayer == null){
            mVideoPlayer = new MediaPlayer();
        }
        // A surface saved by playerOnGLCreated before the player existed is attached here, then
        // released and cleared.
        if (mSurface != null){
            mVideoPlayer.setSurface(mSurface);
            mVideoPlayer.setScreenOnWhilePlaying(true);
            mSurface.release();
            mSurface = null;
        }
        // Each listener is built once and reused until releasePlayer clears it.
        if (mPreparedListener == null){
            mPreparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    isVideoPlayerPrepared = true;
                    mVideoPlayer.start();
                    // Seeks to lastSeekPostion, plays for one second, then pauses, so the preview
                    // stops at that position; the sleep runs off the callback thread.
                    new Thread(){public void run() {
                        try {
                            mVideoPlayer.seekTo(lastSeekPostion);
                            Thread.sleep(1000);
                            mVideoPlayer.pause();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    };}.start();
                    // mPreviewListener is used without a null check here and in the error and
                    // completion listeners, so setOnPreviewSurfaceEvent must be called before a
                    // video is set.
                    mPreviewListener.onVideoPlayerPrepared();
                }
            };
        }
        mVideoPlayer.setOnPreparedListener(this.mPreparedListener);
        if (mErrorListner ==null){
            mErrorListner = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    mVideoPlayer.reset();
                    // A reset player is idle, so play and seek calls are ignored until it is
                    // prepared again.
                    isVideoPlayerPrepared = false;
                    mPreviewListener.onVideoPlayError(what);
                    return true;
                }
            };
        }
        mVideoPlayer.setOnErrorListener(mErrorListner);
        if (mCompletedListener == null){
            mCompletedListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Sends videoDuration rather than the player's position, so the listener sees
                    // the full length at the end.
                    mPreviewListener.onVideoPlayPosition(videoDuration);
                }
            };
        }
        mVideoPlayer.setOnCompletionListener(mCompletedListener);
        // The poll resends itself every 300 ms only while the player is playing, so 3 s of
        // playback gives about ten updates; startPlayByPosition restarts it.
        if (mHandler == null){
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_VIDEO_PLAY_UPDATE_TIME){
                        if (mPreviewListener != null){
                            mPreviewListener.onVideoPlayPosition(getCurrentPosition());
                        }

                        if (mVideoPlayer.isPlaying()){
                            this.sendEmptyMessageDelayed(MSG_VIDEO_PLAY_UPDATE_TIME, 300);
                        }
                    }
                }
            };
        }
    }

    /**
     * Returns false if initialMediaPlayer has not run, or if setDataSource or prepareAsync throws;
     * on success, preparation goes on asynchronously.
     */
    public boolean setVideoPath(String videoPath,int lastPosition){
        if (mVideoPlayer == null){
            return false;
        }
        lastSeekPostion = lastPosition;
        try {
            mVideoPlayer.setDataSource(videoPath);
            mVideoPlayer.prepareAsync();
            videoDuration = Tools.getVideoLength(videoPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取视频总时长
     */
    public int getVideoDuration(){
        return videoDuration;
    }

    public int getCurrentPosition(){
        if (mVideoPlayer == null){
            return 0;
        }
        return mVideoPlayer.getCurrentPosition();
    }

    //GLSurfaceView加载完成后回调
    public void playerOnGLCreated(){
        // The player takes the surface now if it exists; otherwise the surface is kept for
        // initialMediaPlayer.
        mSurface = new Surface(getSurfaceTexture());
        if (mVideoPlayer != null){
            mVideoPlayer.setSurface(mSurface);
            mVideoPlayer.setScreenOnWhilePlaying(true);
            mSurface.release();
            mSurface = null;
        }
    }

    public void startPlayByPosition(int position){
        // mHandler exists here because initialMediaPlayer creates it before any preparation can
        // finish.
        if (isVideoPlayerPrepared){
            mVideoPlayer.seekTo(position);
            mVideoPlayer.start();
            // Removing the pending message first keeps a single poll chain when this is called
            // repeatedly.
            mHandler.removeMessages(MSG_VIDEO_PLAY_UPDATE_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_PLAY_UPDATE_TIME, 300);
        }
    }

    public void seekToPosition(int position){
        if (mVideoPlayer == null){
            return;
        }
        if (isVideoPlayerPrepared){
            mVideoPlayer.seekTo(position);
        }
    }

    public boolean isPlaying(){
        if (mVideoPlayer != null){
            return mVideoPlayer.isPlaying();
        }
        return false;
    }

    public void pausePlayer(){
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()){
            mVideoPlayer.pause();
        }
        if (mHandler != null){
            mHandler.removeMessages(MSG_VIDEO_PLAY_UPDATE_TIME);
        }
    }

    public void stopPlayer(){
        if (mVideoPlayer != null){
            mVideoPlayer.stop();
        }
        // A stopped player has to be prepared again, so start and seek calls are refused until
        // then.
        isVideoPlayerPrepared = false;
        if (mHandler != null){
            mHandler.removeMessages(MSG_VIDEO_PLAY_UPDATE_TIME);
        }
    }

    public void releasePlayer(){
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        isVideoPlayerPrepared = false;
        // Clearing the listeners makes the next initialMediaPlayer build new ones; mHandler is
        // kept, and only its pending poll is removed.
        mPreparedListener = null;
        mErrorListner = null;
        mCompletedListener = null;
        mVideoPlayer = null;
        if (mHandler != null){
            mHandler.removeMessages(MSG_VIDEO_PLAY_UPDATE_TIME);
        }
    }
    /***
     * 预览播放视频事件回调
     */
    public interface OnPreviewSurfaceEvent{
        void onVideoPlayerPrepared();
        void onVideoPlayPosition(int position);
        void onVideoPlayError(int errCode);
    }
}
