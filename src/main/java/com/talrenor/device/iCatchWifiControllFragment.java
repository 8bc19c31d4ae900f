/*
 * Drives a Wi-Fi camera's live-preview screen through the WIFISDKSession singleton. On attach it
 * binds the session's camera object and wraps an EventHandler in an SDKEventListener, so camera
 * events arrive as messages on the main thread. Resume registers a Wi-Fi signal receiver, checks
 * the link, picks a preview mode, binds the listeners and opens the stream on a worker thread
 * whose result is posted back through mHandler. Capture, record and time-lapse actions check space
 * and settings and then call camera control, with isReady and mDeviceObject.isBusy guarding
 * overlapping work. The stream-closed event, the 4104 message and an SSID change share
 * bCameraDisconnected; whichever fires first shows the disconnect dialog and the others then
 * return.
 */
package com.talrenor.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.lannotix.wifi.SDKEventListener;
import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.talrenor.base.BaseDeviceObject;
import com.talrenor.customgl.H264PreviewView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.customgl.iCatchWifiPreviewView;
import com.talrenor.medialibrary.MediaSetLibrary;
import com.talrenor.model.MediaType;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.Tools;
import com.talrenor.util.WifiConnector;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.CamSettingActivity;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.R;

import java.util.List;

public class iCatchWifiControllFragment extends BaseControllFragment {
    private static final String tag = "WifiControllFragment";
    /**
     * Message id that onHanlderMessage matches.
     */
    private static final int MSG_CAPTURE_TIMER_UPDATE = 31;
    /**
     * Built in onAttach around mHandler, so events it receives become messages for EventHandler.
     * releaseSDK sets it to null, and after that onPause skips unbinding.
     */
    private SDKEventListener mSDKLister;
    private EventHandler mHandler;
    /**
     * A new receiver is made on each onResume and unregistered in onPause, so at most one is
     * registered while the fragment is resumed.
     */
    private WifiStateReceiver mWifiStateReceiver;
    /**
     * Cleared on resume and whenever a capture, recording or time-lapse starts. handleSDCardisFull
     * sets it, so the card-full warning and its stop action run once per such run.
     */
    private boolean isSDKFullWarn;
    /**
     * Time of the last accepted 4100 message, in milliseconds, used for the one-second filter in
     * EventHandler.
     */
    private long lastEventTime = 0;
    /**
     * Set by the first disconnect path to fire: stream closed, message 4104, or an SSID mismatch
     * in WifiStateReceiver. The other paths then return, so only one dialog and one release
     * happen.
     */
    private boolean bCameraDisconnected;

    /**
     * Binds mDeviceObject to the session's camera object and saves the current SSID under the
     * "wifi" key in the default preferences before anything else runs.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDeviceObject = WIFISDKSession.getInstance().mWifiCamera;
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("wifi", WifiConnector.getInstance().getSSID()).apply();

        mDeviceObject.fetchDevicePreviewStatus();
        // The handler is created here, on the main thread, so its posted runnables and messages
        // run on the UI thread. It must exist before the SDKEventListener, which is constructed
        // with it.
        mHandler = new EventHandler();
        mSDKLister = new SDKEventListener(mHandler);

    }

    public void onResume() {
        super.onResume();
        // The receiver is registered before the connection check, so it is in place even when
        // resume ends at the disconnect dialog. onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        mWifiStateReceiver = new WifiStateReceiver();
        getActivity().registerReceiver(mWifiStateReceiver, intentFilter);

        // When the link check fails, resume stops at the dialog: no listeners are bound and no
        // stream is opened. The receiver registered above is still removed in onPause.
        if (!WIFISDKSession.getInstance().checkWifiConnection()) {
            showDisconnectDialog(getString(R.string.camera_disconnect));
            return;
        }

        // Maps the current action to an SDK preview mode; for example, video mode gives 2 (see
        // getiCatchPreviewMode).
        mPreviewInfo.previewType = getiCatchPreviewMode(mDeviceObject.action);

        // Listeners are bound again on every resume because onPause unbinds them.
        mSDKLister.bindPreviewEventListener();
        mSDKLister.bindSDCardEventListener();
        mLoadingBar.setVisibility(View.VISIBLE);
        // isReady stays false until the stream succeeds, either through onFetchDataSuccess or
        // through the stitched-on-camera branch. Until then the record and time-lapse actions
        // return early.
        isReady = false;

        isSDKFullWarn = false;

        prepareForStreaming();
    }

    /**
     * Returns true only when prepareSession succeeds and the Wi-Fi check passes. initialClients
     * runs only in that case; if prepareSession fails, the link is not checked at all.
     */
    @Override
    public boolean connectDevice() {
        boolean ret = false;
        if (WIFISDKSession.getInstance().prepareSession(true))
            ret = WIFISDKSession.getInstance().checkWifiConnection();

        if (ret) {
            WIFISDKSession.getInstance().initialClients();
        }
        return ret;
    }

    /**
     * Refuses with a toast and returns false while the camera is busy. Otherwise it stops
     * rendering, opens the settings activity with cam_setting_type 2 and returns true.
     */
    @Override
    boolean onSettingsButtonAction() {
        if (mDeviceObject.isBusy) {
            Tools.showShortToast(getActivity(), "Camera is busy.");
            return false;
        }

        // Rendering stops before the other screen starts; onResume reopens the stream when the
        // user comes back.
        mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED);
        Intent mIntent = new Intent(getActivity(), CamSettingActivity.class);
        mIntent.putExtra("cam_setting_type", 2);
        startActivity(mIntent);
        getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
        return true;
    }

    /**
     * Same pattern as the settings button, but it opens the media library with album_type_key 1
     * and a left-in animation.
     */
    @Override
    boolean onAlbumButtonAction() {
        if (mDeviceObject.isBusy) {
            Tools.showShortToast(getActivity(), "Camera is busy.");
            return false;
        }

        mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED);
        Intent intent = new Intent(getActivity(), MediaSetLibrary.class);
        intent.putExtra("album_type_key", 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, android.R.anim.fade_out);
        return true;
    }

    /**
     * Opens the camera stream on a worker thread and posts the outcome to mHandler, so every view
     * change happens on the main thread. A successful stream lets the view fetch its mark data. A
     * failed one either marks the fragment ready with a cleared screen (camera stitches on board)
     * or shows the disconnect dialog.
     */
    private void prepareForStreaming() {
        new Thread() {
            public void run() {

                super.run();

                // Busy state is read from the camera, not kept from an earlier session. A
                // recording, time-lapse or capture already running on the camera is picked up,
                // and OnPreviewEvent later resumes its UI.
                if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_VIDEO) {
                    mDeviceObject.isBusy = WIFISDKSession.getInstance().getCameraState().isMovieRecording();
                } else if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE) {
                    if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO) {
                        mDeviceObject.isBusy = WIFISDKSession.getInstance().getCameraState().isTimeLapseVideoOn();
                    }
                    else {
                        mDeviceObject.isBusy = WIFISDKSession.getInstance().getCameraState().isTimeLapseStillOn();
                    }
                } else if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_PHOTO) {
                    mDeviceObject.isBusy = WIFISDKSession.getInstance().getCameraState().isCameraBusy();
                }

                // When the camera is busy its preview mode is left as it is and only the stream is
                // opened.
                if (!mDeviceObject.isBusy) {
                    WIFISDKSession.getInstance().getCameraControl().changePreviewMode(mPreviewInfo.previewType);
                }
                // The boolean result of opening the stream selects the branch taken on the main
                // thread below.
                final boolean streamOK = ((iCatchWifiPreviewView)mH264GLView).setCameraPreviewMode();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streamOK) {
                            int w = WIFISDKSession.getInstance().getPreview().getVideoWidth();
                            int h = WIFISDKSession.getInstance().getPreview().getVideoHeigth();
                            Log.e("gkm","iCatchpreivew w = " + w + " ,h = " + h);
                            // The measured size only gates the call. For example, w = 0 skips it.
                            // The view is always given a fixed 1920 by 960 frame size, not w and
                            // h.
                            if (w > 0 && h > 0){
                                mH264GLView.fetchFileMarkDataOnBack("",1920,960, MediaType.PREVIEW);
                            }

                        } else {
                            // If the fragment was detached while the worker ran, no dialog or view
                            // change is attempted.
                            if (isDetached())
                                return;

                            // A failed stream is not treated as a loss when the camera stitches on
                            // board. The fragment is marked ready and preview is stopped with the
                            // screen cleared instead.
                            if (WIFISDKSession.getInstance().isStitchedOnCamera()) {
                                isReady = true;
                                int w = WIFISDKSession.getInstance().getPreview().getVideoWidth();
                                int h = WIFISDKSession.getInstance().getPreview().getVideoHeigth();
                                if (w > 0 && h > 0){
                                    mH264GLView.fetchFileMarkDataOnBack("",1920,960, MediaType.PREVIEW);
                                }
                                mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
                                dismissProgressDialog();
                            } else {
                                // Without on-board stitching a failed stream counts as a lost
                                // camera, and isReady stays false so record and time-lapse actions
                                // stay blocked.
                                showDisconnectDialog(getString(R.string.camera_disconnect));
                                isReady = false;
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Translates an action into the SDK's integer preview mode. Video gives 2. Time-lapse gives 4
     * when iTimelapseType is 0 and 3 for any other value. Every other action, including photo and
     * live, gives 1. Both onResume and changeToActionMode use it.
     */
    private int getiCatchPreviewMode(BaseDeviceObject.DeviceAction mode){
        int previewMode;

        switch(mode){
            case ACTION_MODE_VIDEO:
                previewMode = 2;
                break;
            case ACTION_MODE_TIMELAPSE: {
                if (mDeviceObject.iTimelapseType == 0)
                    previewMode = 4;
                else{
                    previewMode = 3;
                }
            }
            break;
            default:
                previewMode = 1;
                break;
        }
        return previewMode;
    }

    /**
     * Loads the newest camera image into the album button on a worker thread. It tries the file
     * list up to three times, takes the first entry, prefers its quickview frame over its
     * thumbnail, decodes the bytes and posts the bitmap to mPreviewHandler.
     */
    private void fetchThumbnail(){
        new Thread(){
            public void run(){
                List<ICatchFile> files=null;
                int i = 0;
                // Trace with an empty list every time: i becomes 1, 2, then 3, each followed by a
                // 100 ms sleep. That gives three requests and about 300 ms in sleeps before the
                // loop ends.
                do{
                    files = WIFISDKSession.getInstance().getImageOperation().getFileList(15);
                    if (files != null && !files.isEmpty()) {
                        break;
                    }
                    ++ i;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while(i<3);

                // With no files the button keeps whatever image it already shows.
                if (files == null || files.isEmpty()) {
                    return;
                }
                ICatchFile icomLastFile = files.get(0);
                ICatchFrameBuffer buffer = WIFISDKSession.getInstance().getImageOperation().getQuickview(icomLastFile);
                // A missing or zero-size quickview falls back to the thumbnail; if that is also
                // empty, nothing is decoded.
                if (buffer == null || buffer.getFrameSize() <= 0) {
                   buffer = WIFISDKSession.getInstance().getImageOperation().getThumbnail(icomLastFile);
                }

                if (buffer != null && buffer.getFrameSize() > 0) {
                    try {
                        final Bitmap thumbnail = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
                        mPreviewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAlbumBtn.setImageBitmap(thumbnail);
                                // The previous bitmap is recycled only after the button has
                                // switched to the new one, so the view is never left drawing a
                                // recycled bitmap.
                                if (originalAlbum != null && !originalAlbum.isRecycled())
                                    originalAlbum.recycle();
                                originalAlbum = thumbnail;
                            }
                        });
                    } catch (OutOfMemoryError memoryError) {
                        memoryError.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    H264PreviewView getSuitablePreviewView() {
        return new iCatchWifiPreviewView(getActivity());
    }

    /**
     * On a successful stream it hides the loading bar. If the camera was already busy, it restores
     * the recording or time-lapse UI with the camera's elapsed recording time. Otherwise it may
     * show the first-use guide and the reset tip. On a closed stream it shows a single dialog that
     * releases the session and quits.
     */
    @Override
    void OnPreviewEvent(int previewStatus) {
        switch(previewStatus){
            case H264PreviewView.PREVIEW_SUCCESS:
                mLoadingBar.setVisibility(View.GONE);

                if (mDeviceObject.isBusy){
                    if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_VIDEO){
                        recordTime = WIFISDKSession.getInstance().getCameraProperty().getVideoRecordingTime();
                        handleRecordCompleteByAction(true);
                    }else if(mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE){
                        recordTime = WIFISDKSession.getInstance().getCameraProperty().getVideoRecordingTime();
                        handleTimelapseCompleteByAction(true);
                    }
                }
                else {
                    // The guide needs both the GuideHelper key to be false and bit 0x10 of
                    // iHelpFlag to be clear. Setting the bit, for example 0x03 becoming 0x13,
                    // stops it from showing again while that flag is kept.
                    if (!GuideHelper.getValueByKey("GuideHelper_4_Show") && (AppBase.getInstance().iHelpFlag & 0x10) == 0) {
                        AppBase.getInstance().iHelpFlag = AppBase.getInstance().iHelpFlag | 0x10;
                        showPreviewGuide();
                    }
                    // "reset_tips_show" is written true whichever button is pressed, so the tip
                    // repeats only until the user answers it once. Confirming opens settings like
                    // the settings button, but without the busy check.
                    if (!AppBase.getInstance().getAppDatabase().getBoolean("reset_tips_show", false)) {
                        ((CameraMainActivity) getActivity()).showConfirmDialog("", "If you use this penguin for the first time,you need to reset it from camera settings.", new BaseActivity.OnDialogFeedback() {
                            @Override
                            public void onClickAction(boolean isConfirmed) {
                                AppBase.getInstance().getAppDatabase().edit().putBoolean("reset_tips_show", true).apply();
                                if (isConfirmed) {
                                    mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED);
                                    Intent mIntent = new Intent(getActivity(), CamSettingActivity.class);
                                    mIntent.putExtra("cam_setting_type", 2);
                                    startActivity(mIntent);
                                    getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
                                }
                            }
                        }, false);
                    }
                }
                break;
            case H264PreviewView.PREVIEW_STREAM_CLOSED:
                // Returns if another disconnect path has already fired. Confirming releases the
                // whole camera session (true). It then calls the base confirmQuit directly,
                // skipping this class's override, which would release again on a worker thread.
                if (bCameraDisconnected)
                    return;
                bCameraDisconnected = true;
                mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
                ((CameraMainActivity) getActivity()).showAlertDialog("Stream is closed", "Please check the camera connection and re-enter preview.", new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean isConfirmed) {
                        releaseSDK(true);
                        iCatchWifiControllFragment.super.confirmQuit();
                    }
                }, false);
                break;
        }
    }

    @Override
    void onLivingEvent(int eventId) {

    }

    /**
     * Runs in a fixed order: check the link, refresh and show the free-image count, refuse when
     * the card is full or missing, validate the sub-mode's setting, then shoot.
     */
    @Override
    void takeCaptureAction() {
        if (!WIFISDKSession.getInstance().checkWifiConnection()) {
            showDisconnectDialog(getString(R.string.camera_disconnect));
            return;
        }

        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));

        String msg;
        // A count of zero or less leads to asking the camera whether a card is present
        // (isSDCardExist() == 1). That answer selects the "no space" or "card missing" text.
        if (mDeviceObject.iPhotoLeftNumber <= 0){
            mDeviceObject.hasSDCard = WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1;
            msg = mDeviceObject.hasSDCard ? getString(R.string.sdcard_not_enough_space_for_photo) : getString(R.string.sdcard_missing);
            ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            return;
        }

        if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_PHOTO_AUTO){

        }
        else if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_PHOTO_TIMER){

            // Timer mode with a timer value of 0 is refused until a value is set; sequence mode
            // below applies the same rule to its value.
            if (mDeviceObject.iPhotoTimerValue == 0){
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), "Please set capture timer value first.", null, true);
                return;
            }

        }
        else if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_PHOTO_SEQUENCE){
            if (mDeviceObject.iPhotoSequenceValue == 0){
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), "Please set capture sequence value first.", null, true);
                return;
            }


        } else if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_CAPTURE_DEFAULT){

            // Plain capture resets any timer or sequence value left nonzero, both on the camera
            // and in mDeviceObject, before the shot.
            if (mDeviceObject.iPhotoTimerValue != 0){
                WIFISDKSession.getInstance().getCameraProperty().setCaptureTimer(0);
                mDeviceObject.iPhotoTimerValue = 0;
            }
            if(mDeviceObject.iPhotoSequenceValue != 0){
                WIFISDKSession.getInstance().getCameraProperty().setCaptureSeqence(0);
                mDeviceObject.iPhotoSequenceValue = 0;
            }

        }

        oneShot();

    }

    /**
     * Plays the shutter sound and, unless the camera reports function 55044, freezes the last
     * frame without clearing it. It then marks the device busy and triggers the capture 500 ms
     * later on mPreviewHandler. Completion arrives later as message 4100 and is handled by
     * handleCaptureComplete.
     */
    private void oneShot(){
        playSound(photoCaptureID);

        if (!WIFISDKSession.getInstance().getCameraProperty().hasFuction(55044))
            mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_CONTINUE_NO_CLEAN);

        isSDKFullWarn = false;
        // isBusy must be true before the trigger, because the 4100 handler ignores events while
        // the device is not busy.
        mDeviceObject.isBusy = true;
        mPreviewHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // A failed trigger clears isBusy at once, since no completion event will follow to
                // do it.
                if (!WIFISDKSession.getInstance().getCameraControl().triggerCapturePhoto()) {
                    mDeviceObject.isBusy = false;
                    Tools.showShortToast(getActivity(), "Operation failed!");
                }
            }
        }, 500);
    }

    @Override
    void cancelCaptureAction() {

    }

    @Override
    void startRecordAction() {
        if (!WIFISDKSession.getInstance().checkWifiConnection()) {
            showDisconnectDialog(getString(R.string.camera_disconnect));
            return;
        }

        mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
        mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));

        String msg;
        // Two seconds or less of recording time is refused; for example, 2 is refused and 3 goes
        // ahead.
        if (mDeviceObject.iVideoLeftSeconds <= 2){
            mDeviceObject.hasSDCard = WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1;
            msg = mDeviceObject.hasSDCard ? getString(R.string.sdcard_not_enough_space_for_video) : getString(R.string.sdcard_missing);
            ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            return;
        }

        if (mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_VIDEO_LOOP) {

            // Loop mode with a loop value of 0 is refused until a value is set.
            if (mDeviceObject.iVideoLoopValue == 0){
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), "Please set video loop value.", null, true);
                return;
            }

        }
        recordTime = 0;

        // When the stream is not ready, the method returns silently after the space label has
        // already been refreshed.
        if (!isReady)
            return;

        // isReady is false while startMovieRecord runs on the calling thread, and it is restored
        // whatever the outcome, so only a concurrent tap is blocked.
        isReady = false;
        isSDKFullWarn = false;
        if (WIFISDKSession.getInstance().getCameraControl().startMovieRecord()) {
            handleRecordCompleteByAction(true);
        }
        else {
            Tools.showShortToast(getActivity(), "Operation failed!");
        }

        isReady = true;
    }

    /**
     * Stops recording on a worker thread with the loading bar shown. isReady stays false until the
     * result is posted back, so a second stop is ignored meanwhile. isReady is restored whether or
     * not the stop succeeded.
     */
    @Override
    void stopRecordAction() {
        if (!isReady)
            return;

        isReady = false;
        mLoadingBar.setVisibility(View.VISIBLE);
        new Thread(){
            public void run(){
                super.run();
                final boolean ret = WIFISDKSession.getInstance().getCameraControl().stopVideoCapture();

                // The screen may have been left meanwhile, so the result goes through mHandler and
                // is dropped once the fragment has no activity.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        mLoadingBar.setVisibility(View.GONE);
                        if (ret) {
                            // false marks this as a camera-side completion, so the remaining
                            // seconds are read again from the camera.
                            handleRecordCompleteByAction(false);
                        }
                        isReady = true;
                    }
                });

            }
        }.start();

    }

    @Override
    void onFetchDataFailed() {

    }

    /**
     * Called once data is fetched: marks the fragment ready, refreshes both UIs, starts rendering
     * and loads the album thumbnail.
     */
    @Override
    void onFetchDataSuccess() {
        isReady = true;
        updateUI();
        updateControlUI();

        mH264GLView.startPreview();
        fetchThumbnail();

        if (mLivingControll.isAutoLive) {
            // The auto-live flag is cleared before starting live, so a later fetch does not start
            // it again.
            mLivingControll.isAutoLive = false;
            startLivingAction();
        }

    }

    /**
     * Applies at most one change per call. Front lens AE is set if frontLensType is 0 or more;
     * otherwise back lens AE if backLensType is 0 or more; otherwise currentEV is sent and both
     * lens values are read back. For example, (2, 5) sets only the front lens. Every branch
     * returns false.
     */
    @Override
    boolean AESetAction(int frontLensType, int backLensType) {

        if (frontLensType >= 0) {
            WIFISDKSession.getInstance().getCameraProperty().setFrontLensAE(frontLensType);
            mDeviceObject.iFrontLensAE = frontLensType;
        }
        else if (backLensType >= 0) {
            WIFISDKSession.getInstance().getCameraProperty().setBackLensAE(backLensType);
            mDeviceObject.iBackLensAE = backLensType;
        }
        else {
            WIFISDKSession.getInstance().getCameraProperty().setEV(mDeviceObject.currentEV);

            mDeviceObject.iFrontLensAE = WIFISDKSession.getInstance().getCameraProperty().getFrontLensAE();
            mDeviceObject.iBackLensAE = WIFISDKSession.getInstance().getCameraProperty().getBackLensAE();
        }

        return false;
    }

    @Override
    void onGLEventCallback(int event, Object info) {
        // On GL_DESTORY the preview is stopped and the view's bitmap is recycled.
        if ((event == GLEvenCode.GL_DESTORY)){
            mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
            Bitmap bm = mH264GLView.getBitmap();
            if (bm != null && !bm.isRecycled())
                bm.recycle();
        }
    }

    @Override
    void onHanlderMessage(Message msg){
        switch(msg.what){
            case MSG_CAPTURE_TIMER_UPDATE:
                break;
            case 12:
                break;
            default:
                break;
        }
    }

    /**
     * A switch to live mode goes straight to handleActionChanged without touching the stream. For
     * other modes, isReady is cleared and a worker stops the preview, sets the new mode's preview
     * type and reopens the stream. The result is posted to mHandler.
     */
    @Override
    void changeToActionMode(final BaseDeviceObject.DeviceAction todoAction) {

        if (todoAction == BaseDeviceObject.DeviceAction.ACTION_MODE_LIVE){
            handleActionChanged(todoAction);
            return;
        }
        isReady = false;
        new Thread(){
            @Override
            public void run() {
                super.run();
                WIFISDKSession.getInstance().getPreview().stopPreview();
                int previewType = getiCatchPreviewMode(todoAction);
                WIFISDKSession.getInstance().getCameraControl().changePreviewMode(previewType);
                final boolean streamOK = ((iCatchWifiPreviewView)mH264GLView).setCameraPreviewMode();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (streamOK) {

                            // Space counts are reread after the switch because the label shows
                            // seconds or images depending on the new mode.
                            mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
                            mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
                            handleActionChanged(todoAction);

                        } else {
                            // On failure the old mode stays in place: readiness returns, the last
                            // frame stays on screen and a toast reports the failure.
                            isReady = true;
                            mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_CONTINUE_NO_CLEAN);
                            Tools.showShortToast(getActivity(), getString(R.string.switch_failed));
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Returns true only when isSDCardExist is at least 1 and the card speed is at least 6. A
     * result of 0 shows the missing-card dialog, while other values below 1 fail silently. A speed
     * of -1 also fails without a dialog. For example, speed 4 shows the dialog and returns false,
     * and speed 10 returns true.
     */
    private boolean isSDCardSupport(){

        int ret = WIFISDKSession.getInstance().getCameraControl().isSDCardExist();

        if ( ret < 1){

            if (ret == 0){
                String msg = getString(R.string.sdcard_missing);
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            }

            return false;
        }

        int speed = WIFISDKSession.getInstance().getCameraProperty().getSDCardSpeed();
        if (speed < 6){

            if (speed != -1) {
                String msg = getString(R.string.sdcard_not_support);
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            }

            return false;
        }

        return true;
    }

    /**
     * Refreshes both space counts, refuses when the active sub-mode is nearly out of space, sends
     * duration and interval to the camera, checks the interval and then starts the time-lapse.
     */
    @Override
    void startTimelapseAction() {
        if (!WIFISDKSession.getInstance().checkWifiConnection()) {
            showDisconnectDialog(getString(R.string.camera_disconnect));
            return;
        }

        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();

        String msg;
        // Video time-lapse needs more than 3 seconds left, and photo time-lapse more than 1 image.
        // For example, 1 image left is refused and 2 goes ahead. Only the active sub-mode's count
        // is checked.
        if ((mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO) && (mDeviceObject.iVideoLeftSeconds) <= 3){

            mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));
            mDeviceObject.hasSDCard = WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1;
            msg = mDeviceObject.hasSDCard ? getString(R.string.sdcard_not_enough_space_for_video) : getString(R.string.sdcard_missing);
            ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            return;
        }else if((mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO) && (mDeviceObject.iPhotoLeftNumber) <= 1){

            mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
            mDeviceObject.hasSDCard = WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1;
            msg = mDeviceObject.hasSDCard ? getString(R.string.sdcard_not_enough_space_for_photo) : getString(R.string.sdcard_missing);
            ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);
            return;
        }

        // Duration and interval are written to the camera first. The interval check below only
        // decides whether the start goes ahead; a value of 0 or less is refused.
        WIFISDKSession.getInstance().getCameraProperty().setTimeLapseDuration(mDeviceObject.iTimeLapseDuration);

        if(mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO){
            WIFISDKSession.getInstance().getCameraProperty().setTimeLapseInterval(mDeviceObject.iTimeLapseVideoInterval);
            if(mDeviceObject.iTimeLapseVideoInterval <= 0) {
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), getString(R.string.timelapse_interval_invalid), null, true);
                return;
            }
        }else{
            WIFISDKSession.getInstance().getCameraProperty().setTimeLapseInterval(mDeviceObject.iTimeLapsePhotoInterval);
            if(mDeviceObject.iTimeLapsePhotoInterval <= 0) {
                ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), getString(R.string.timelapse_interval_invalid), null, true);
                return;
            }
        }

        recordTime = 0;

        // Returns silently if the stream is not ready; isReady then brackets the synchronous start
        // as in startRecordAction.
        if(!isReady) return;

        isReady = false;
        isSDKFullWarn = false;
        if (WIFISDKSession.getInstance().getCameraControl().startTimeLapse()) {
            handleTimelapseCompleteByAction(true);
        }
        else {
            Tools.showShortToast(getActivity(), "Operation failed!");
        }

        isReady = true;
    }

    /**
     * The time-up handling runs only when the camera confirms the stop and the device is still
     * marked busy. isReady blocks re-entry during the call.
     */
    @Override
    void stopTimelapseAction() {

        if (!isReady) return;
        isReady = false;
        if (WIFISDKSession.getInstance().getCameraControl().stopTimeLapse() && mDeviceObject.isBusy)
            handleTimelapseTimeup();

        isReady = true;
    }

    /**
     * Refreshes the free-image count before the base handler runs. In photo mode it reopens the
     * stream unless the camera reports function 55044, clears isBusy and shows the new count. In
     * any other action each completed capture only plays the shutter sound, and isBusy is left as
     * it is. The album thumbnail is refreshed in both cases.
     */
    @Override
    protected void handleCaptureComplete() {
        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        super.handleCaptureComplete();
        if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_PHOTO) {
            if (!WIFISDKSession.getInstance().getCameraProperty().hasFuction(55044)) {
               // Starting the stream blocks on the camera, so it runs off the main thread, as in
               // prepareForStreaming, and the preview starts back on the main thread.
               new Thread() {
                   public void run() {
                       ((iCatchWifiPreviewView) mH264GLView).setCameraPreviewMode();
                       mHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               mH264GLView.startPreview();
                           }
                       });
                   }
               }.start();
            }
            mDeviceObject.isBusy = false;
            mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
            mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
        }
        else {
            playSound(photoCaptureID);
        }
        fetchThumbnail();
    }

    /**
     * A camera-side completion (isLocalAction false) rereads both space counts. A local one shows
     * the values already stored by the start action. The label shows formatted seconds for video
     * time-lapse and an image count otherwise.
     */
    protected void handleTimelapseCompleteByAction(boolean isLocalAction){
        if (!isLocalAction){
            mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
            mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        }

        if(mDeviceObject.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO) {
            mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));
        }else{
            mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
        }
        super.handleTimelapseCompleteByAction(isLocalAction);
    }

    /**
     * A time-lapse ended by the camera or by a stop request is handled as a camera-side
     * completion, so both space counts are reread.
     */
    public void handleTimelapseTimeup(){
        handleTimelapseCompleteByAction(false);
    }

    /**
     * Same as the time-lapse version for recording: only a camera-side completion rereads the
     * remaining seconds, which are then shown formatted in the label.
     */
    protected void handleRecordCompleteByAction(boolean isLocalAction){
        if (!isLocalAction)
            mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
        mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));
        super.handleRecordCompleteByAction(isLocalAction);
    }

    @Override
    protected void updateUI(){
        super.updateUI();
    }

    /**
     * Shows a wait dialog and releases the full session on a worker thread. The base quit then
     * runs on mPreviewHandler after the dialog is dismissed.
     */
    @Override
    void confirmQuit() {
        showProgressDialog(getString(R.string.please_wait));
        new Thread(){
            @Override
            public void run() {
                super.run();

                releaseSDK(true);

                mPreviewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        iCatchWifiControllFragment.super.confirmQuit();
                    }
                });

            }
        }.start();
     }

    /**
     * Does nothing unless the Wi-Fi check passes, so with a dead link the listener stays set and
     * the session is not destroyed. The stream-closed path and confirmQuit pass true; the
     * lost-camera paths pass false.
     */
    private void releaseSDK(boolean destroyCameraSession){
        if (WIFISDKSession.getInstance().checkWifiConnection()) {
            if (mSDKLister != null){
                mSDKLister.unbindPreviewEventListene();
                mSDKLister.unbindSDCardEventListener();
                // Nulling the listener makes the later onPause skip unbinding it a second time.
                mSDKLister = null;
            }
            WIFISDKSession.getInstance().destroySession(destroyCameraSession);
        }
    }

    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResume. The listeners are unbound but kept, so the next
        // resume can bind them again.
        getActivity().unregisterReceiver(mWifiStateReceiver);
        if (mSDKLister != null){
            mSDKLister.unbindPreviewEventListene();
            mSDKLister.unbindSDCardEventListener();
        }
    }

    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
    }

    /**
     * Shows one guide page that highlights eight preview controls with ovals and is not dismissed
     * by tapping elsewhere. The AR button starts the helper app and removes the guide. The
     * checkbox stores its state under "GuideHelper_4_Show", which OnPreviewEvent reads before
     * showing the guide again; alwaysShow(true) leaves that decision to those checks.
     */
    private void showPreviewGuide() {

        HighlightOptions mHighLightOP = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {

                        // Each highlight is outlined with a 5-pixel oval stroke in the theme's
                        // light colour.
                        Paint mPaint = new Paint();
                        mPaint.setStrokeWidth(5);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setColor(getResources().getColor(R.color.main_theme_light_color));
                        canvas.drawOval(rectF, mPaint);

                    }
                })
                .build();

        NewbieGuide.with(this).setLabel("GuideHelper_4_Show")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_sensor_switcher), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_resolution_flag), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_left_space_label), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_gl_mode_indicator), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_album_btn), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_taker_btn), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_take_mode_switcher), HighLight.Shape.OVAL, mHighLightOP)
                        .addHighLightWithOptions(getView().findViewById(R.id.preview_setting_btn), HighLight.Shape.OVAL, mHighLightOP)
                        .setLayoutRes(R.layout.overlay_preview, R.id.overlay_preview_ar_launch, R.id.overlay_preview_bg)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, final Controller controller) {

                                View mARLaunch = view.findViewById(R.id.overlay_preview_ar_launch);
                                mARLaunch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        GuideHelper.startARHelperApp(getActivity());
                                        controller.remove();

                                    }
                                });

                                CheckBox mToggleBox = (CheckBox) view.findViewById(R.id.overlay_preview_helper_toggle);
                                mToggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        GuideHelper.setValueByKey("GuideHelper_4_Show", isChecked);
                                    }
                                });

                            }
                        }))
                .alwaysShow(true)
                .show();

    }

    public void onDetach(){
        super.onDetach();

    }

    /**
     * Reads the temperature and alerts only for values from 6 to 8 inclusive; for example, 7
     * alerts, while 5 or 9 does not.
     */
    private void handleTempreture(){
        mDeviceObject.iTempreture = WIFISDKSession.getInstance().getCameraProperty().getTempreture();
        if ((mDeviceObject.iTempreture <= 8) && (mDeviceObject.iTempreture >= 0) && (mDeviceObject.iTempreture >= 6)) {
            ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), getString(R.string.tempreture_alert), null, true);
        }
    }

    /**
     * Refreshes both space counts so updateUI can show the new card's capacity, then reports the
     * insertion with a toast.
     */
    private void handleSDCardIn() {

        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
        updateUI();
        Tools.showShortToast(getActivity(), "SD card inserted");
    }

    /**
     * Refreshes both space counts and the UI before showing the access-failure dialog.
     */
    private void handleSDCardError() {

        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
        updateUI();
        ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), "SD Card access failed", null, true);
    }

    /**
     * Runs once per capture or recording run because of isSDKFullWarn. Any active job is stopped
     * according to the current action, and the photo or video "no space" text is chosen by the
     * action.
     */
    private void handleSDCardisFull(){

        if (isSDKFullWarn) return;
        isSDKFullWarn = true;

        if (mDeviceObject.isBusy){

            if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_VIDEO){
                stopRecordAction();
            }else if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE){
                stopTimelapseAction();
            }
            else
                cancelCaptureAction();
        }
        String msg;
        if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_PHOTO){
            msg = getString(R.string.sdcard_not_enough_space_for_photo);
        }else
            msg = getString(R.string.sdcard_not_enough_space_for_video);

        ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), msg, null, true);

    }

    /**
     * Stops any active job first, then rereads card presence and both space counts before telling
     * the user. Unlike the card-full path it has no once-only flag.
     */
    private void handleSDCardRemoved() {

        if (mDeviceObject.isBusy) {

            if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_VIDEO) {
                this.stopRecordAction();
            }else if (mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE){
                stopTimelapseAction();
            }
            else
                cancelCaptureAction();
        }

        mDeviceObject.hasSDCard = WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1;
        mDeviceObject.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
        mDeviceObject.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();

        ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), "SD card has been removed", null, true);
    }

    /**
     * Receives the SDK events forwarded by mSDKLister on the main thread. Cases that open dialogs
     * first return if the fragment has no activity.
     */
    private final class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.e("Event", "EventID = " + ( msg.what ));

            switch (msg.what){
                case 4097:
                    int level = WIFISDKSession.getInstance().getCameraProperty().getBatteryLevel();
                    // Clamps the level to 0 through 4 for the icon's level range; for example, 7
                    // becomes 4 and -1 becomes 0.
                    level = Math.max(Math.min(4, level),0);
                    mDeviceObject.iBatteryLevel = level;
                    mBattaryImg.setImageLevel(Math.min(4, Math.max(mDeviceObject.iBatteryLevel, 0)));
                    break;
                case 4098:
                    if (getActivity() == null) return;
                    handleSDCardisFull();
                    break;
                case 4099:
                    // Treated as a camera-side recording end only while the device is marked busy.
                    if (mDeviceObject.isBusy) {
                        handleRecordCompleteByAction(false);
                    }
                    break;
                case 4100:
                    // ignore repeated capture events within 1 second
                    if (mDeviceObject.isBusy && (System.currentTimeMillis() - lastEventTime) > 1000) {
                        lastEventTime = System.currentTimeMillis();
                        handleCaptureComplete();
                    }
                    break;
                case 4101:
                    Log.e("timelapse", "captureStart");
                    break;
                case 4102:
                case 4103:
                case 4107:
                    break;
                case 4104:
                    if (getActivity() == null) return;
                    // Same one-shot flag as the stream-closed case and the Wi-Fi receiver. Unlike
                    // the stream-closed path, this one keeps the camera session when it releases.
                    if (bCameraDisconnected)
                        return;
                    bCameraDisconnected = true;
                    // The preview is stopped and cleared before the dialog, so no stale frame
                    // remains behind it.
                    mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
                    ((CameraMainActivity) getActivity()).showAlertDialog(getString(R.string.tips), getString(R.string.camera_disconnect), new BaseActivity.OnDialogFeedback() {
                        @Override
                        public void onClickAction(boolean isConfirmed) {
                            releaseSDK(false);
                            iCatchWifiControllFragment.super.confirmQuit();
                        }
                    }, false);
                    break;
                case 4105:
                    // Ends a time-lapse only if one is active in time-lapse mode.
                    if ((mDeviceObject.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE) && mDeviceObject.isBusy){
                        handleTimelapseTimeup();
                    }
                    break;
                case 4112:
                    if (getActivity() == null) return;
                    handleSDCardRemoved();
                    break;
                case 4114:
                    handleTempreture();
                    break;
                case 4115:
                    if (getActivity() == null) return;
                    handleSDCardIn();
                    break;
                case 4116:
                    if (getActivity() == null) return;
                    handleSDCardError();
                    break;
                default:
                    // Ids not listed go to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Checks the Wi-Fi link once on construction in onResume and again on every RSSI broadcast. On
     * the device's SSID it maps the signal to a level from 0 to 4 and updates the icon. On any
     * other SSID it runs the shared one-shot disconnect path, which keeps the camera session when
     * it releases.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        private WifiManager wifiMgr;
        public WifiStateReceiver() {
            wifiMgr = (WifiManager) AppBase.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            updateWifiStatusIcon();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiStatusIcon();
        }

        private void updateWifiStatusIcon() {

            WifiInfo mInfo = wifiMgr.getConnectionInfo();
            String ssid = mInfo.getSSID();
            if (ssid.equals(mDeviceObject.SSID)){
                // A null BSSID skips the signal update for this check.
                if (mInfo.getBSSID() == null)
                    return;

                int rssi = mInfo.getRssi();
                // Five buckets give levels 0 to 4. Level 1 warns and sets the icon to 1. Level 0
                // warns but leaves the icon unchanged. Level 3 only updates the icon.
                int level = WifiManager.calculateSignalLevel(rssi, 5);
                Tools.LogE("wifi","calculateSignalLevel = " + level);
                if (level < 2){
                    Tools.showShortToast(getContext(),"Connection is too weak,you need to be closer to the camera.");
                }
                if (level > 0) {
                    mWifiImg.setImageLevel(level);
                }
            }else {
                // Another disconnect path has already shown its dialog.
                if (bCameraDisconnected)
                    return;

                bCameraDisconnected = true;
                mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
                ((CameraMainActivity) getActivity()).showAlertDialog("Camera is lost", getString(R.string.camera_disconnect), new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean isConfirmed) {
                        releaseSDK(false);
                        iCatchWifiControllFragment.super.confirmQuit();
                    }
                }, false);
            }
        }
    }

}
