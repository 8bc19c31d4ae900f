/*
 * Full-screen activity that shows one camera photo on a GL surface and lets the user switch its
 * projection, toggle VR and motion sensing, take a snapshot, flip it, download it or delete it.
 * onCreate builds the views and takes the selected media from the camera media manager. onResume
 * decodes the bitmap on a worker thread and posts the result back through mHandler, which stops
 * rendering and hands the size and pixels to the GL view. onFetchDataFinish then restarts
 * rendering, applies the app's default display mode and may show a one-time guide. lastModel is
 * shared by the mode button, the VR toggle and that callback, so leaving VR returns to the last
 * non-VR mode.
 */
package com.talrenor.medialibrary;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.GLBrowserView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.device.DeleteOperation;
import com.talrenor.device.DownloadOperation;
import com.talrenor.model.FloatMenuView;
import com.talrenor.model.MediaStuff;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import java.io.File;
import java.util.LinkedList;

/**
 * Receives GL events from the surface view it creates and item actions from its float menu;
 * onFetchDataFinish is where a loaded photo becomes visible.
 */
public class CameraPhotoBrowser extends FragmentActivity implements BaseGLView.OnGLViewEventListener, FloatMenuView.OnFloatMenuListener {
    /**
     * The handler's only message code; handling it hides both overlay bars, and hideCoverBar and
     * onDestroy drop any queued copy.
     */
    private static final int MSG_AUTO_HIDE_BAR = 0;
    private FrameLayout glPhotoContainer;
    private LinearLayout mTopLayout;
    private ImageView mMenuBtn;
    private ImageView mFilterBtn;
    private LinearLayout mBottomLayout;
    private ImageView mOperationBtn;
    private ImageSwitcher mModelSwitcher;
    private CheckBox mSensorSwitcher;
    private TextView mTitleLabel;
    private GLBrowserView glSurfaceView;
    private FloatMenuView mFloatMenu;
    private ProgressBar mLoadingBar;
    private IMediaDataSource mDataset;
    /**
     * Last non-VR projection, starting at fisheye; the mode button cycles it and leaving VR
     * restores it.
     */
    private ModelType lastModel = ModelType.MODEL_FISHEYE_TYPE;
    private iCatchMedia mCurrentFile;
    /**
     * True while VR is on; tap toggling then shows or hides only the top bar and leaves the bottom
     * bar hidden.
     */
    private boolean isVRModeOpen;
    private Bitmap orignalBmp;
    private boolean isLoadFinish;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; work posted from the loader thread runs where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_HIDE_BAR:
                    hideCoverBar(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gl_bowser_layout);
        initialViews();
        initailData();
    }

    private void initialViews() {
        glPhotoContainer = (FrameLayout) findViewById(R.id.bowser_gl_container);
        // The GL view is built in code and fills its container.
        glSurfaceView = new GLBrowserView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        glPhotoContainer.addView(glSurfaceView, layoutParams);
        // Registers this activity for GL callbacks, including onFetchDataFinish, which hides the
        // loading bar and starts rendering after a load.
        glSurfaceView.setOnGLViewEventListener(this);
        mTopLayout = (LinearLayout) findViewById(R.id.bowser_top_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.bowser_bottom_layout);
        mTitleLabel = (TextView) findViewById(R.id.bowser_name_label);
        mOperationBtn = (ImageView) findViewById(R.id.bowser_operation_btn);
        mOperationBtn.setImageLevel(0);
        mMenuBtn = (ImageView) findViewById(R.id.bowser_menu_btn);
        mFilterBtn = (ImageView) findViewById(R.id.bowser_filter_btn);
        mModelSwitcher = (ImageSwitcher) findViewById(R.id.bowser_model_switcher);
        // The switcher needs a factory for its two child ImageViews; on each mode change the new
        // icon animates in from the bottom and the old one animates up and out.
        mModelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(CameraPhotoBrowser.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                return imageView;
            }
        });
        mModelSwitcher.setInAnimation(this, R.anim.bottom_show);
        mModelSwitcher.setOutAnimation(this, R.anim.up_out);
        mSensorSwitcher = (CheckBox) findViewById(R.id.bowser_sensor_switcher);
        // The sensor box drives motion-controlled viewing directly; when onMenuVRModelEnable
        // unchecks a checked box, this listener also fires.
        mSensorSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                glSurfaceView.setSensorEnable(isChecked);
            }
        });
        mLoadingBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        mFloatMenu = new FloatMenuView(this);
    }

    private void initailData() {
        // Needs a media already selected in the manager before this activity starts; the cast
        // assumes a camera media, and its name becomes the title.
        mDataset = iCatchMediaManager.getInstance();
        mLoadingBar.setVisibility(View.VISIBLE);
        mCurrentFile = (iCatchMedia) mDataset.getSelectedMedia();
        mTitleLabel.setText(mCurrentFile.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the tap logic on every resume: an open float menu is closed, otherwise shown bars
        // hide and hidden bars show.
        onSingleTap();
        glSurfaceView.onResume();
        // The bar stays up until onFetchDataFinish on success, or until the null-bitmap branch
        // below hides it.
        mLoadingBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // Decoding the media into a bitmap runs on this worker thread, away from the main
                // thread.
                final Bitmap bitmap = BitmapLoader.getInstance().getBitmapFromMedia(mCurrentFile, false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap means decoding failed; the user gets a toast and nothing
                        // is handed to the GL view.
                        if (bitmap == null) {
                            Tools.showShortToast(CameraPhotoBrowser.this, getString(R.string.get_image_failed));
                            mLoadingBar.setVisibility(View.GONE);
                        } else {
                            // Rendering is stopped while the GL view prepares mark data from the
                            // bitmap's width, height and the media type; onFetchDataFinish
                            // switches it back to continuous on success.
                            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
                            glSurfaceView.fetchFileMarkDataOnBack("", bitmap.getWidth(), bitmap.getHeight(), mCurrentFile.iType);
                            glSurfaceView.setBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds one guide page that outlines the mode switcher, operation, sensor and menu controls
     * with ovals in the light theme colour. alwaysShow(true) leaves the show-once decision to
     * onFetchDataFinish. Tapping anywhere does not dismiss it; the AR launch button starts the
     * helper app and removes the guide, and the checkbox stores the preference under the key
     * onFetchDataFinish reads.
     */
    private void showCameraPhotoGuide() {

        HighlightOptions optionsRect = new HighlightOptions.Builder() //获取配置Builder
                .setOnHighlightDrewListener(new OnHighlightDrewListener() { //设置绘制监听
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        Paint paint = new Paint();
                        paint.setStrokeWidth(5);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(getResources().getColor(R.color.main_theme_light_color));
                        canvas.drawOval(rectF, paint);
                    }
                })
                .build();
        NewbieGuide.with(this)//传入activity
                .setLabel(GuideHelper.GUIDE_HELPER_7_KEY)
                .addGuidePage(GuidePage.newInstance().addHighLightWithOptions(mModelSwitcher, HighLight.Shape.OVAL, optionsRect)
                                .addHighLightWithOptions(mOperationBtn, HighLight.Shape.OVAL, optionsRect)
                                .addHighLightWithOptions(mSensorSwitcher, HighLight.Shape.OVAL, optionsRect)
                                .addHighLightWithOptions(mMenuBtn, HighLight.Shape.OVAL, optionsRect)
                                .setLayoutRes(R.layout.overlay_camera_photo_land, R.id.overlay_camera_browser_ar_launch, R.id.overlay_camera_photo_bg)
                                .setEverywhereCancelable(false)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {//布局监听
                                    @Override
                                    public void onLayoutInflated(View view, Controller controller) {
                                        view.findViewById(R.id.overlay_camera_browser_ar_launch).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                GuideHelper.startARHelperApp(CameraPhotoBrowser.this);
                                                controller.remove();
                                            }
                                        });
                                        CheckBox box = (CheckBox) view.findViewById(R.id.overlay_camera_browser_helper_toggle);
                                        box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                GuideHelper.setValueByKey(GuideHelper.GUIDE_HELPER_7_KEY, isChecked);
                                            }
                                        });
                                    }
                                })
                )

                .alwaysShow(true)//总是显示
                .show();
    }

    public void onFilterAction(View view) {
    }

    public void backAction(View view) {
        onBackPressed();
    }

    /**
     * When the top bar is visible the bars are hidden before the menu opens; in VR only the top
     * bar is affected.
     */
    public void onMenuAction(View view) {
        if (mTopLayout.isShown()) {
            hideCoverBar(!isVRModeOpen);
        }
        mFloatMenu.show();
    }

    /**
     * Cycles the projection fisheye to dome to planet to fisheye and shows the icon of the mode
     * just chosen; any other value keeps lastModel and applies it again.
     */
    public void onModelChangeAction(View view) {
        switch (lastModel) {
            case MODEL_FISHEYE_TYPE:
                lastModel = ModelType.MODEL_DOME_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_dome);
                break;
            case MODEL_PLANET_TYPE:
                lastModel = ModelType.MODEL_FISHEYE_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_ball);
                break;
            case MODEL_DOME_TYPE:
                lastModel = ModelType.MODEL_PLANET_TYPE;
                mModelSwitcher.setImageResource(R.drawable.mode_planet);
                break;
            default:
        }
        glSurfaceView.setDisplayMode(lastModel);
    }

    @Override
    public void onMenuDelete() {
        onDeleteAction();
    }

    @Override
    public void onMenuSnapshot() {
        mFloatMenu.close();
        glSurfaceView.takeScreenShot(false);
    }

    @Override
    public void onMenuVRModelEnable(boolean isOpen) {
        isVRModeOpen = isOpen;
        if (isOpen) {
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

    @Override
    public void onMenuUpsideDown(boolean isUpside) {
        glSurfaceView.upsideDownEnable(isUpside);
    }

    @Override
    public void onMenuClosed() {

    }

    /**
     * The current file is wrapped in a one-element list for DeleteOperation; after confirmation
     * the deletion starts on the camera, and state 1 closes the browser.
     */
    private void onDeleteAction() {
        final LinkedList<MediaStuff> singleArray = new LinkedList<>();
        singleArray.add(mCurrentFile);
        showAlertDialog(getString(R.string.delete_tips), getString(R.string.delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeleteOperation opt = new DeleteOperation(CameraPhotoBrowser.this, singleArray);
                opt.setOnDataOperationListener(new OnDataOperationListener() {
                    @Override
                    public void onOperationState(int state) {
                        if (state == 1) {
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onOperationCanceled() {

                    }
                });
                opt.startDeleteRemote();
            }
        });
    }


    /**
     * Download counterpart of onDeleteAction, with an empty dialog title. A result above zero
     * shows success and flags the local media manager's data as changed; zero or below shows a
     * failure toast.
     */
    public void onOperationAction(View view) {
        final LinkedList<MediaStuff> singleArray = new LinkedList<>();
        singleArray.add(mCurrentFile);
        showAlertDialog("", getString(R.string.confirm_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadOperation opt = new DownloadOperation(CameraPhotoBrowser.this, singleArray);
                opt.setOnDataOperationListener(new OnDataOperationListener() {
                    @Override
                    public void onOperationState(int result) {
                        if (result > 0) {
                            Tools.showShortToast(CameraPhotoBrowser.this, getString(R.string.download_success));
                            LocalMediaManager.getInstance().setDataHasChanged(true);
                        } else {
                            Tools.showShortToast(CameraPhotoBrowser.this, getString(R.string.download_failed));
                        }
                    }

                    @Override
                    public void onOperationCanceled() {

                    }
                });
                opt.startDowload();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (orignalBmp != null && !orignalBmp.isRecycled()) {
            orignalBmp.recycle();
            orignalBmp = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the GL view pauses with the activity; onResume resumes it.
        glSurfaceView.onPause();
    }

    @Override
    public void onSingleTap() {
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
    public void onGLEvent(int event, final Object obj) {
        // Only screenshot events are handled; other codes fall through with no effect.
        switch (event) {
            // screenshot finished, obj is the saved file
            case GLEvenCode.GL_SCREENSHOT:
                boolean ret = false;
                // Success needs a non-null file that exists; that file is passed to the media
                // scanner so it is indexed. Toasts go through runOnUiThread so they run on the
                // main thread whichever thread delivers the event.
                if (obj != null) {
                    File file = (File) obj;
                    if (file.exists()) {
                        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
                        ret = true;
                    }
                }
                final boolean result = ret;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            Tools.showShortToast(CameraPhotoBrowser.this, getString(R.string.screen_shot_success));
                        } else {
                            Tools.showShortToast(CameraPhotoBrowser.this, getString(R.string.screen_shot_failed));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onFetchDataFinish(boolean isSuccess) {
        mLoadingBar.setVisibility(View.GONE);
        if (isSuccess) {
            // Restarts the rendering stopped in onResume and sets the app logo on the view.
            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
            glSurfaceView.setLogoBitmap(AppBase.getInstance().getLogoBitmap());
            // Dome, planet and fisheye become lastModel and are applied with their icon; VR shows
            // only the ball icon and asks the float menu to start in VR, leaving lastModel as it
            // was so that leaving VR restores it.
            ModelType target = AppBase.getInstance().getDefaultDisplayMode();
            switch (target) {
                case MODEL_DOME_TYPE:
                    lastModel = target;
                    mModelSwitcher.setImageResource(R.drawable.mode_dome);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                case MODEL_PLANET_TYPE:
                    lastModel = target;
                    mModelSwitcher.setImageResource(R.drawable.mode_planet);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                case MODEL_VR_TYPE:
                    mModelSwitcher.setImageResource(R.drawable.mode_ball);
                    mFloatMenu.initialVROpen(true);
                    break;
                case MODEL_FISHEYE_TYPE:
                    lastModel = target;
                    mModelSwitcher.setImageResource(R.drawable.mode_ball);
                    glSurfaceView.setDisplayMode(lastModel);
                    break;
                default:
                    break;
            }
            glSurfaceView.resetModel();
            // The guide appears only in portrait, only if the stored preference under its key is
            // false, and only while this guide's bit is clear in iHelpFlag. The bit is set before
            // showing, so starting from 0 the first load shows the guide and later loads find the
            // bit set and skip it.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!GuideHelper.getValueByKey(GuideHelper.GUIDE_HELPER_7_KEY)) {
                    int helpFlag = AppBase.getInstance().iHelpFlag;
                    if ((helpFlag & GuideHelper.GUIDE_HELPER_7_FLAG) == 0) {
                        AppBase.getInstance().iHelpFlag = helpFlag | GuideHelper.GUIDE_HELPER_7_FLAG;
                        showCameraPhotoGuide();
                    }
                }
            }
        } else {
            // Failed preparation is reported as an invalid file; confirm closes the browser, and
            // cancel only dismisses the dialog.
            showAlertDialog(getString(R.string.tips), getString(R.string.invalid_file), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CameraPhotoBrowser.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Both bars share one fade-out animation; hiding also drops any queued auto-hide message.
     */
    protected void hideCoverBar(boolean hideBottom) {
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mTopLayout.setAnimation(anim);
        mTopLayout.setVisibility(View.GONE);
        if (hideBottom) {
            mBottomLayout.setAnimation(anim);
            mBottomLayout.setVisibility(View.GONE);
        }
        mHandler.removeMessages(MSG_AUTO_HIDE_BAR);
    }

    /**
     * Mirror of hideCoverBar with a fade-in; it does not queue an auto-hide message.
     */
    protected void showCoverBar(boolean showBottom) {
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        mTopLayout.setAnimation(anim);
        mTopLayout.setVisibility(View.VISIBLE);
        if (showBottom) {
            mBottomLayout.setAnimation(anim);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Queued auto-hide messages are dropped so the handler does not touch views after
        // destruction.
        mHandler.removeMessages(MSG_AUTO_HIDE_BAR);
        super.onDestroy();
    }

    /**
     * With a listener the dialog gets a confirm button that runs it and a cancel button that only
     * dismisses; without one it has just a confirm that dismisses.
     */
    private void showAlertDialog(String title, String messge, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(messge);
        if (onClickListener != null) {
            builder.setPositiveButton(R.string.confirm, onClickListener);
            builder.setNegativeButton(R.string.cancel_string, null);
        } else {
            builder.setPositiveButton(R.string.confirm, null);
        }
        builder.create().show();
    }

}
