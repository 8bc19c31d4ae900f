/*
 * Plays a video file from the camera in a full-screen GL view, driving playback through the
 * WIFISDKSession video playback object and reacting to its events. Each onResume binds an
 * SDKEventListener that posts SDK events to RemotePlayerHandler and starts the remote stream. The
 * first time a video format is available it creates the iCatchVideoPlayerView, and each time it
 * asks that view to fetch mark data. onFetchDataFinish then picks the display model, starts
 * rendering and seeks back to the last position. Frame timestamps move the seek bar, and seek bar
 * drags send seeks back to the camera. iVideoState is shared by the click handlers, the stream
 * callbacks and the event handler, and it decides whether a tap starts, pauses or resumes
 * playback.
 */
package com.talrenor.wificamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lannotix.wifi.SDKEventListener;
import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.customgl.iCatchVideoPlayerView;
import com.talrenor.device.DeleteOperation;
import com.talrenor.device.DownloadOperation;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.medialibrary.iCatchMedia;
import com.talrenor.medialibrary.iCatchMediaManager;
import com.talrenor.model.FloatMenuView;
import com.talrenor.model.MediaType;
import com.talrenor.model.MediaStuff;
import com.talrenor.util.Tools;

import java.io.File;
import java.util.LinkedList;

import mt.libpanoview.common.NativeObject;

/**
 * Full-screen player for a video streamed from the camera through WIFISDKSession and rendered by
 * iCatchVideoPlayerView. It offers display models, VR mode, snapshots, download and delete.
 */
public class iCatchPlayerActivity extends FragmentActivity implements BaseGLView.OnGLViewEventListener,
        FloatMenuView.OnFloatMenuListener {

    private static final String RESUME_POSITION = "resume_position";
    private static final String IS_PAUSED = "is_paused";

    /**
     * Values for iVideoState. IDLE holds until the stream opens and returns after onPause or a
     * playback-completed event. PLAYING and PAUSED are toggled by playControlAction, pauseToPlay
     * and the download dialog.
     */
    private static final int VIDEO_IDLE = 0;
    private static final int VIDEO_PAUSED = 1;
    private static final int VIDEO_PLAYING = 2;

    private static final int MSG_AUTO_HIDE_BAR = 0;

    private SharedPreferences mSettings;
    private FrameLayout glContainer;
    private iCatchVideoPlayerView glSurfaceView;
    private iCatchMedia mSelectedMedia = null;
    private ProgressBar mLoadingBar;
    private ImageView mPlayController;
    private ImageView mBigPlayController;
    private SeekBar mSeekBar;
    private TextView mTimeLabel;
    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private TextView mTitleLabel;
    private ImageView mOperationBtn;
    private ImageView mMenuBtn;
    private ImageSwitcher mModelSwitcher;
    private CheckBox mSensorSwitcher;
    private ImageView mFilterBtn;
    private int iVideoState = VIDEO_IDLE;
    private FloatMenuView mFloatMenu;
    /**
     * Last non-VR display model, restored when VR mode is turned off. Every assignment in this
     * class stores fisheye, dome or planet, and onModelChangeAction cycles through those three.
     */
    private ModelType lastModel = ModelType.MODEL_FISHEYE_TYPE;

    /**
     * Playback position in whole pts units, truncated from the latest frame. It survives onPause
     * so that onFetchDataFinish can seek back to it after a resume.
     */
    private int lastPosition;
    private String totalTimeStr;
    /**
     * Duration from getVideoDuration, used as the seek bar maximum and divided by 1000 for
     * display. It is therefore on the same scale as the seek bar progress, which is pts × 1000.
     */
    private int iTotalTime;
    private boolean isVRModeOpen;
    /**
     * True while the user drags the seek bar. While it is set, onFramePts stops moving the thumb
     * so the drag is not overwritten.
     */
    boolean isTracking;
    private boolean isWillQuit;

    private RemotePlayerHandler mPlayerHandler;
    private SDKEventListener mPlayerListener;
    private ICatchVideoFormat mVideoFormat;

    /**
     * Handles MSG_AUTO_HIDE_BAR by hiding both the top and bottom bars and ignores any other
     * message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_HIDE_BAR) {
                hideCoverBar(true);
            }
        }
    };

    private iCatchVideoPlayerView.OnICatchVideoPlayEvent mVideoPlayEventListener = new iCatchVideoPlayerView.OnICatchVideoPlayEvent() {

        @Override
        public void onStreamOpened() {
            Log.e("playback","onStreamOpen");
            // Once the stream is up, the state becomes PLAYING, the GL view renders continuously
            // with the app logo overlaid, and the loading spinner is removed.
            iVideoState = VIDEO_PLAYING;
            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
            glSurfaceView.setLogoBitmap(AppBase.getInstance().getLogoBitmap());
            mLoadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onStreamStopped() {
        }

        @Override
        public void onOpenFailed(String errMsg) {
            Tools.showShortToast(iCatchPlayerActivity.this, errMsg);
        }

        @Override
        public void onFramePts(double pts) {
            // pts is truncated in two ways: to whole units for lastPosition and, scaled by 1000,
            // for the seek bar. For pts 12.345, lastPosition is 12 and the progress is 12345.
            lastPosition = new Double(pts).intValue();
            int curPosition = new Double(pts * 1000).intValue();
            if (!isTracking) {
                mSeekBar.setProgress(curPosition);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is pts × 1000, so dividing by 1000.0 recovers the pts scale: progress 12345
            // seeks to 12.345. A failed seek only shows a toast.
            int position = seekBar.getProgress();
            boolean result;
            result = WIFISDKSession.getInstance().getVideoPlayback().videoSeek(position / 1000.0);
            if (!result) {
                Tools.showShortToast(iCatchPlayerActivity.this, getString(R.string.device_operate_fail));
            }
            // Cleared after the seek so that frame updates move the thumb again.
            isTracking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Integer division drops the fraction before formatting, so progress 12999 shows as
            // 12. This runs for user drags and for updates from onFramePts alike.
            String currentTime = Tools.timeFormat(seekBar.getProgress() / 1000);
            mTimeLabel.setText(String.format("%s/%s", currentTime, totalTimeStr));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeObject.getInstance();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Orientation starts in sensor mode; VR mode later narrows it to landscape and turning VR
        // off sets full sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.gl_player_layout);
        initialViews();
        // Created before onResume runs, because onResume hands it to both the SDK listener and the
        // player view.
        mPlayerHandler = new RemotePlayerHandler();
        // The media to play is the library's current selection. onResume, setParams and the
        // download and delete actions all read it.
        mSelectedMedia = (iCatchMedia) iCatchMediaManager.getInstance().getSelectedMedia();
    }

    private void initialViews() {
        glContainer = (FrameLayout) findViewById(R.id.gl_container);
        mLoadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPlayController = (ImageView) findViewById(R.id.player_controller);
        mBigPlayController = (ImageView) findViewById(R.id.player_controller_big);
        mSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mTopLayout = (LinearLayout) findViewById(R.id.player_top_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.player_bottom_layout);
        mTitleLabel = (TextView) findViewById(R.id.player_name_label);
        mOperationBtn = (ImageView) findViewById(R.id.player_operation_btn);
        mOperationBtn.setImageLevel(VIDEO_IDLE);
        mTimeLabel = (TextView) findViewById(R.id.player_time_label);
        mMenuBtn = (ImageView) findViewById(R.id.player_menu_btn);
        mFilterBtn = (ImageView) findViewById(R.id.player_filter_btn);
        mModelSwitcher = (ImageSwitcher) findViewById(R.id.player_model_switcher);
        // Each model icon is shown in a full-size centred ImageView. It animates in from the
        // bottom and out upward when the model changes.
        mModelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView iv = new ImageView(iCatchPlayerActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return iv;
            }
        });
        mModelSwitcher.setInAnimation(this, R.anim.bottom_show);
        mModelSwitcher.setOutAnimation(this, R.anim.up_out);
        mSensorSwitcher = (CheckBox) findViewById(R.id.player_sensor_switcher);
        mSensorSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Sensor control goes straight to the GL view. glSurfaceView is assigned only in
                // onResume, and only once a video format is available.
                glSurfaceView.setSensorEnable(isChecked);
            }
        });
        mFloatMenu = new FloatMenuView(this);
    }

    /**
     * Fills the title, the seek bar range and the time label from iTotalTime. The total shown is
     * at least one: a duration of 500 gives 500 / 1000 = 0, which is raised to 1.
     */
    private void setParams() {
        mTitleLabel.setText(mSelectedMedia.getName());
        mSeekBar.setMax(iTotalTime);
        mTimeLabel.setText(String.format("%s/%s", Tools.timeFormat(0),
                Tools.timeFormat(Math.max(1, iTotalTime / 1000))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is bound on each resume. onStop unbinds it, and so does a resume that
        // follows a pause without a stop.
        if (mPlayerListener != null) {
            mPlayerListener.unbindPancamPlaybackEvent();
        }
        // SDK events are posted to mPlayerHandler, which was created on the main thread in
        // onCreate and so handles them there.
        mPlayerListener = new SDKEventListener(mPlayerHandler);
        mPlayerListener.bindPancamPlaybackEvent();
        // The spinner stays until the stream opens or a 4108 event with arg1 2 arrives. If the
        // start fails, the spinner is hidden and the rest of the resume is skipped, setParams
        // included.
        mLoadingBar.setVisibility(View.VISIBLE);
        boolean state = WIFISDKSession.getInstance().getVideoPlayback().startVideoPlay(mSelectedMedia.iFile);
        if (!state) {
            mLoadingBar.setVisibility(View.GONE);
            return;
        }
        WIFISDKSession.getInstance().getVideoPlayback().resumeVideoPlay();
        // The play and operation buttons stay disabled until the 4108 ready event turns them back
        // on.
        mPlayController.setEnabled(false);
        mOperationBtn.setEnabled(false);
        // The GL view is built only on the first resume whose video format is available. Later
        // resumes reuse the view and only resume it.
        if (glSurfaceView == null) {
            mVideoFormat = WIFISDKSession.getInstance().getVideoPlayback().getVideoFormat();
            if (mVideoFormat != null) {
                boolean is265 = false;
                // A codec value of exactly 41 sets the is265 flag passed to the player view; any
                // other value leaves it false.
                if (mVideoFormat.getCodec() == 41)
                    is265 = true;
                glSurfaceView = new iCatchVideoPlayerView(this, mPlayerHandler, is265);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // The view is resumed before it is attached to the container. It is then wired to
                // this activity for GL events and to the stream listener for open and frame
                // events.
                glSurfaceView.onResume();
                glContainer.addView(glSurfaceView, lp);
                glSurfaceView.setOnGLViewEventListener(this);
                glSurfaceView.setPlayEventListener(mVideoPlayEventListener);
                iTotalTime = WIFISDKSession.getInstance().getVideoPlayback().getVideoDuration();
                totalTimeStr = Tools.timeFormat(Math.max(1, iTotalTime / 1000));

                // 1920 × 960 fills in any dimension that the format reports as 0. For example, a
                // format of 0 × 1080 gives 1920 × 1080.
                int videoW = 1920;
                int videoH = 960;
                if (mVideoFormat.getVideoW() != 0) {
                    videoW = mVideoFormat.getVideoW();
                }

                if (mVideoFormat.getVideoH() != 0) {
                    videoH = mVideoFormat.getVideoH();
                }

                // Mark data is fetched in the background. The result comes back through
                // onFetchDataFinish, which starts rendering and restores the position.
                glSurfaceView.fetchFileMarkDataOnBack("",videoW,videoH, MediaType.ICATCH_VIDEO);
            }
        }
        else {
            // On the resume path for an existing view, the cached format is reused, or fetched
            // again if it was null. The duration and mark data are then refreshed as on first
            // creation.
            glSurfaceView.onResume();
            if (mVideoFormat == null){
                mVideoFormat = WIFISDKSession.getInstance().getVideoPlayback().getVideoFormat();
            }
            if (mVideoFormat != null){
                iTotalTime = WIFISDKSession.getInstance().getVideoPlayback().getVideoDuration();
                totalTimeStr = Tools.timeFormat(Math.max(1, iTotalTime / 1000));
                int videoW = 1920;
                int videoH = 960;
                if (mVideoFormat.getVideoW() != 0) {
                    videoW = mVideoFormat.getVideoW();
                }

                if (mVideoFormat.getVideoH() != 0) {
                    videoH = mVideoFormat.getVideoH();
                }

                glSurfaceView.fetchFileMarkDataOnBack("",videoW,videoH, MediaType.ICATCH_VIDEO);
            }
        }
        // Reached only when startVideoPlay succeeded. If the format is null, it uses whatever
        // iTotalTime held before.
        setParams();
    }

    public void onOperationAction(View v) {
        // Download works on a list, so the selected media is wrapped in a one-element list.
        final LinkedList<MediaStuff> mSingleArray = new LinkedList<MediaStuff>();
        mSingleArray.add(mSelectedMedia);
        showAlertDialog("", getString(R.string.confirm_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Playback is paused before the download starts, and the controls update as they
                // would for a normal pause. If the pause fails, the state stays PLAYING and the
                // download still starts.
                if (iVideoState == VIDEO_PLAYING) {
                    boolean result = WIFISDKSession.getInstance().getVideoPlayback().pauseVideoPlay();
                    if (result) {
                        mPlayController.setImageLevel(0);// pause
                        mPlayController.invalidate();
                        mBigPlayController.setVisibility(View.VISIBLE);
                        iVideoState = VIDEO_PAUSED;
                    }
                }
                DownloadOperation download = new DownloadOperation(iCatchPlayerActivity.this, mSingleArray);
                download.setOnDataOperationListener(new OnDataOperationListener() {
                    @Override
                    public void onOperationState(int code) {
                        // A positive code counts as success and flags the local library as
                        // changed. Zero or a negative code shows the failure toast.
                        if (code > 0) {
                            LocalMediaManager.getInstance().setDataHasChanged(true);
                            Tools.showShortToast(iCatchPlayerActivity.this, getString(R.string.download_success));
                        } else {
                            Tools.showShortToast(iCatchPlayerActivity.this, getString(R.string.download_failed));
                        }
                    }
                    @Override
                    public void onOperationCanceled() {
                    }
                });
                download.startDowload();
            }
        });
    }

    public void onMenuAction(View v) {
        // The bars are hidden before the menu opens; in VR mode the bottom bar stays, as in
        // onSingleTap.
        if (mTopLayout.isShown()) {
            hideCoverBar(!isVRModeOpen);
        }
        mFloatMenu.show();
    }

    public void onFilterAction(View v) {

    }

    /**
     * Cycles fisheye → dome → planet → fisheye, updating the switcher icon, then applies the model
     * to the view. Because lastModel never holds VR, the default branch keeps the model unchanged
     * and only re-applies it.
     */
    public void onModelChangeAction(View v) {
        switch (lastModel) {
            case MODEL_DOME_TYPE:
                lastModel = ModelType.MODEL_PLANET_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_planet);
                break;
            case MODEL_PLANET_TYPE:
                lastModel = ModelType.MODEL_FISHEYE_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_ball);
                break;
            case MODEL_FISHEYE_TYPE:
                lastModel = ModelType.MODEL_DOME_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_dome);
                break;
            default:
                break;
        }
        glSurfaceView.setDisplayMode(lastModel);
    }

    /**
     * FloatMenu interface
     */
    @Override
    public void onMenuDelete() {
        onDeleteAction();
    }

    @Override
    public void onMenuSnapshot() {
        // The menu closes before capture, and the result arrives later through onGLEvent with
        // GL_SCREENSHOT.
        mFloatMenu.close();
        glSurfaceView.takeScreenShot(false);
    }

    @Override
    public void onMenuVRModelEnable(boolean enable) {
        // Turning VR on locks landscape, switches to the VR model with sensor control and hides
        // both bars. Turning it off returns to full-sensor orientation and lastModel, switches
        // sensor control off and unchecks the sensor box so the box matches.
        isVRModeOpen = enable;
        if (enable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            glSurfaceView.setDisplayMode(ModelType.MODEL_VR_TYPE);
            glSurfaceView.setSensorEnable(true);
            hideCoverBar(true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            glSurfaceView.setDisplayMode(lastModel);
            glSurfaceView.setSensorEnable(false);
            mSensorSwitcher.setChecked(false);
        }
    }

    /**
     * FloatMenu interface
     */
    @Override
    public void onMenuUpsideDown(boolean enable) {
        glSurfaceView.upsideDownEnable(enable);
    }

    /**
     * FloatMenu interface
     */
    @Override
    public void onMenuClosed() {

    }

    /**
     * Resumes the remote stream; the UI moves to PLAYING only when the camera accepts.
     * playControlAction also uses this for the PAUSED state.
     */
    public void pauseToPlay(View v) {
        boolean result = WIFISDKSession.getInstance().getVideoPlayback().resumeVideoPlay();
        if (result) {
            mPlayController.setImageLevel(1);// play
            mBigPlayController.setVisibility(View.GONE);
            iVideoState = VIDEO_PLAYING;
        }
    }

    public void playControlAction(View v) {
        // Behaviour depends on iVideoState: IDLE restarts the stream from the camera, PAUSED
        // resumes it, and PLAYING pauses it.
        switch (iVideoState) {
            case VIDEO_IDLE:
                mLoadingBar.setVisibility(View.VISIBLE);
                mPlayController.setEnabled(false);
                mOperationBtn.setEnabled(false);
                // Controls are disabled during the restart. They are re-enabled here only when the
                // stream starts and the GL view exists.
                boolean state =
                        WIFISDKSession.getInstance().getVideoPlayback().startVideoPlay(mSelectedMedia.iFile);
                if (state) {
                    if (glSurfaceView != null) {
                        glSurfaceView.startToPlay();
                        mPlayController.setImageLevel(1);// play
                        iVideoState = VIDEO_PLAYING;
                        mPlayController.setEnabled(true);
                        mOperationBtn.setEnabled(true);
                    }
                } else {
                    // If the start is refused, an error dialog appears and its confirm button
                    // leaves the player.
                    showAlertDialog("", getString(R.string.player_account_error),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                }
                break;
            case VIDEO_PAUSED:
                pauseToPlay(null);
                break;
            case VIDEO_PLAYING:
                boolean result = WIFISDKSession.getInstance().getVideoPlayback().pauseVideoPlay();
                if (result) {
                    mPlayController.setImageLevel(0);// pause
                    mPlayController.invalidate();
                    // The large play button fades in over the video to show the paused state.
                    Animation fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    mBigPlayController.setAnimation(fadeAnimation);
                    mBigPlayController.setVisibility(View.VISIBLE);
                    iVideoState = VIDEO_PAUSED;
                }
                break;
        }
    }

    public void backAction(View v) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the view is only created once playback has started in onResume
        if (glSurfaceView != null) {
            // Rendering is stopped before the view is paused and the stream is stopped.
            // lastPosition is kept for the next resume.
            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
            glSurfaceView.onPause();
            glSurfaceView.stopPlayback();
        }
        // This is set even when there is no view, so a tap after returning takes the IDLE restart
        // path until a new stream opens.
        iVideoState = VIDEO_IDLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds the listener bound in onResume, so SDK events stop reaching the handler while
        // the activity is stopped.
        if (mPlayerListener != null) {
            mPlayerListener.unbindPancamPlaybackEvent();
        }
    }

    protected void hideCoverBar(boolean hideBottom) {
        // Both bars share one fade-out animation. The top bar always hides, and the bottom bar
        // hides only when asked.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mTopLayout.setAnimation(animation);
        mTopLayout.setVisibility(View.GONE);
        if (hideBottom) {
            mBottomLayout.setAnimation(animation);
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    protected void showCoverBar(boolean showBottom) {
        // Mirror of hideCoverBar with a fade-in: the top bar always shows, and the bottom bar
        // shows only when asked.
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mTopLayout.setAnimation(animation);
        mTopLayout.setVisibility(View.VISIBLE);
        if (showBottom) {
            mBottomLayout.setAnimation(animation);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onDeleteAction() {
        // Wraps the selected media in a one-element list for DeleteOperation, as the download
        // does.
        final LinkedList<MediaStuff> mSingleArray = new LinkedList<MediaStuff>();
        mSingleArray.add(mSelectedMedia);
        showAlertDialog(getString(R.string.delete_tips), getString(R.string.delete_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteOperation mDelete = new DeleteOperation(iCatchPlayerActivity.this, mSingleArray);
                        mDelete.setOnDataOperationListener(new OnDataOperationListener() {
                            @Override
                            public void onOperationState(int code) {
                                // Only code 1 closes the player; any other code leaves it open
                                // without a message.
                                if (code == 1) {
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void onOperationCanceled() {

                            }
                        });
                        mDelete.startDeleteRemote();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling, and the fade transition replaces the
        // default exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSingleTap() {
        // A tap first closes an open menu. Otherwise it toggles the bars, and in VR mode the
        // bottom bar is left as it is because both bar methods get false.
        if (mFloatMenu.isShown()) {
            mFloatMenu.close();
        } else {
            if (mTopLayout.isShown()) {
                hideCoverBar(!isVRModeOpen);
            } else {
                showCoverBar(!isVRModeOpen);
            }
        }
    }

    @Override
    public void onGLEvent(int which, Object info) {
        final boolean success;
        switch (which) {
            // GL_SCREENSHOT carries the snapshot File. It may arrive on the render thread, so the toast
            // is posted to the UI thread.
            case GLEvenCode.GL_SCREENSHOT: // snapshot taken
                // The snapshot counts as taken only if info is a File that exists. The file is
                // then passed to the media scanner so the media store picks it up.
                if (info != null && ((File) info).exists()) {
                    File result = (File) info;
                    success = true;
                    MediaScannerConnection
                            .scanFile(this, new String[]{result.getPath()}, null, null);
                } else {
                    success = false;
                }
                // success is final so that the runnable can read it on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Tools.showShortToast(iCatchPlayerActivity.this, getString(R.string.screen_shot_success));
                        } else {
                            Tools.showShortToast(iCatchPlayerActivity.this, getString(R.string.screen_shot_failed));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onFetchDataFinish(boolean processSuccess)
    {
        // A failed fetch leaves the view idle: no model is set, rendering does not start and no
        // seek happens.
        if (processSuccess){
            // The app-wide default model picks the starting model and icon. For VR, the icon shows
            // the ball, lastModel keeps its value and the float menu is told that VR is on, but
            // setDisplayMode is not called here.
            ModelType type = AppBase.getInstance().getDefaultDisplayMode();
            switch (type) {
                case MODEL_DOME_TYPE:
                    lastModel =type;
                    mModelSwitcher.setImageResource(R.drawable.mode_dome);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                case MODEL_PLANET_TYPE:
                    lastModel = type;
                    mModelSwitcher.setImageResource(R.drawable.mode_planet);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                case MODEL_FISHEYE_TYPE:
                    lastModel = type;
                    mModelSwitcher.setImageResource(R.drawable.mode_ball);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                case MODEL_VR_TYPE:
                    mModelSwitcher.setImageResource(R.drawable.mode_ball);
                    mFloatMenu.initialVROpen(true);
                default:
                    break;
            }

            // resetModel and startToPlay run for every default model, VR included.
            glSurfaceView.resetModel();
            glSurfaceView.startToPlay();
            // After a resume that followed onPause, playback seeks back to the whole-unit position
            // saved from the last frame. A first open has lastPosition 0 and starts from the
            // beginning, and a saved pts of 12.7 resumes at 12.
            if (lastPosition>0){
                WIFISDKSession.getInstance().getVideoPlayback().videoSeek(lastPosition);
            }
        }
    }
    /**
     * Handles the SDK playback events posted by the listener bound in onResume, switching on their
     * numeric code.
     */
    private class RemotePlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Tools.LogE("gkm", "msg.what = " + msg.what);
            switch (msg.what) {
                case 4110: // playback completed
                    Tools.LogE("Remote_Player", "EVENT_VIDEO_PLAY_COMPLETED+++");
                    // Completion stops the view's playback, clears both seek bar progresses and
                    // returns to IDLE, so the next play tap restarts the stream.
                    glSurfaceView.stopPlayback();
                    mLoadingBar.setVisibility(View.GONE);
                    mSeekBar.setProgress(0);
                    mSeekBar.setSecondaryProgress(0);
                    mPlayController.setImageLevel(0);// pause
                    mPlayController.setEnabled(true);
                    mPlayController.invalidate();
                    iVideoState = VIDEO_IDLE;
                    break;
                case 4109:
                    // arg2 sets the seek bar's secondary progress.
                    mSeekBar.setSecondaryProgress(msg.arg2);
                    break;
                case 4108: // arg1: 1 = loading, 2 = ready
                    if (msg.arg1 == 1) {
                        // While playback is paused, a loading event does not show the spinner.
                        if (iVideoState != VIDEO_PAUSED) {
                            mLoadingBar.setVisibility(View.VISIBLE);
                        }
                    } else if (msg.arg1 == 2) {
                        // The ready event re-enables the controls that onResume and
                        // playControlAction disabled.
                        mLoadingBar.setVisibility(View.GONE);
                        mPlayController.setImageLevel(1);// play
                        mPlayController.setEnabled(true);
                        mOperationBtn.setEnabled(true);
                    }
                    break;
                case 4104: // camera disconnected
                    if (iCatchPlayerActivity.this == null)
                        return;
                    // Confirming returns to MainActivity, clearing the activities above it, and
                    // closes the player. Cancelling leaves the player open.
                    showAlertDialog(getString(R.string.tips), getString(R.string.camera_disconnect),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(iCatchPlayerActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_gone);
                                }
                            });
                    break;
                case 4111:
                    double progress = msg.arg1;
                    int iProgress = new Double(progress * 1000).intValue();
                    break;
            }
        }
    }

    /**
     * With a listener, the dialog has confirm and cancel buttons, and cancel only dismisses it.
     * Without one, it has a single confirm button that dismisses it. Every caller in this class
     * passes a listener.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        if (listener != null) {
            builder.setPositiveButton(R.string.confirm, listener);
            builder.setNegativeButton(R.string.cancel_string, null);
        } else {
            builder.setPositiveButton(R.string.confirm, null);
        }
        builder.create().show();
    }
}
