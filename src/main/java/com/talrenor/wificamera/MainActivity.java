/*
 * Runs the phone album screen. It shows local media through a PhoneAlbumFragment backed by
 * LocalMediaManager, lets the user enter an edit mode to select and delete items, and opens the
 * settings or camera-connection screens. The fragment reports edit-state and selection-count
 * changes through the listener callbacks, which swap the top bars and keep the select-all button's
 * image level in step. Each resume rebinds the fragment, aligns the portrait orientation and asks
 * for storage permission, reloading media once access is granted. Overlay guides for the main page
 * and for edit mode are gated by a saved opt-out key and by bits in a shared help flag.
 */
package com.talrenor.wificamera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.talrenor.base.BaseDeviceObject;
import com.talrenor.guidepage.FeaturesActivity;
import com.talrenor.medialibrary.BaseAlbumFragment;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.PhoneAlbumFragment;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.PermissionUtils;
import com.talrenor.util.Tools;

/**
 * Registers itself as the album fragment's event listener, so the fragment drives the edit-mode
 * and selection callbacks further down.
 */
public class MainActivity extends BaseActivity implements BaseAlbumFragment.OnAlbumEventListener {
    private final static String TAG = "MainActivity";

    /**
     * The same code must be matched in onRequestPermissionsResult, or a storage grant made in the
     * system dialog would never trigger the media reload.
     */
    private final static int REQUEST_SDCARD_CODE = 1;

    private final static int VIDEO_INDEX = 1;
    private final static int IMAGE_INDEX = 2;
    private final static int PICK_FROM_GALLERY = 0;

    private View topLayout;
    private View topBar;
    private TextView titleLabel;
    private PhoneAlbumFragment mAlbumFragment;
    private ImageView doBatchBtn;

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * never counts as a double press.
     */
    private long firstPressedTime;

    private UsbDevice mUsbDevice;

    private boolean isShareActionReturn;
    public boolean isEditMode;
    private boolean firstAutoPreview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sets up the image cache before the views exist, so the album fragment can use it as soon
        // as it binds.
        LruImageCache.getInstance().initialCache(this);
        initialViews();
        // The key defaults to true when absent, so a fresh install shows the features screen on
        // top of this one.
        if (AppBase.getInstance().getAppDatabase().getBoolean("isFirstRun", true)) {
            startActivity(new Intent(this, FeaturesActivity.class));
        }
    }

    private void initialViews() {

        topLayout = findViewById(R.id.local_top_layout);
        topBar = findViewById(R.id.local_top_bar);
        titleLabel = (TextView) findViewById(R.id.main_title_label);
        doBatchBtn = (ImageView) findViewById(R.id.local_do_batch_btn);


        // The fragment is declared in activity_main, so this lookup only works after
        // setContentView has inflated that layout.
        mAlbumFragment = (PhoneAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.phone_album_fragment);
        mAlbumFragment.setOnAlbumEventListener(this);
        mAlbumFragment.setDataSource(LocalMediaManager.getInstance());
        titleLabel.setText("360Rize-360 Penguin");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the binding from initialViews so each return to this screen reattaches the
        // fragment to the shared LocalMediaManager instance.
        mAlbumFragment.setOnAlbumEventListener(this);
        mAlbumFragment.setDataSource(LocalMediaManager.getInstance());
        
        // Only swaps between portrait and reverse portrait to match the app setting. For example,
        // a request of PORTRAIT with the reverse setting on becomes REVERSE_PORTRAIT, and any
        // other orientation is left unchanged.
        int oriValue = getRequestedOrientation();
        boolean reverseOri = AppBase.getInstance().isOrientationReverse();
        if (oriValue == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && reverseOri) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }else if(oriValue == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && !reverseOri){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        BitmapLoader.getInstance().prepareForLoader();

        // When the check returns true, directories are created and media reloaded right away;
        // otherwise the same two steps run later in onRequestPermissionsResult under
        // REQUEST_SDCARD_CODE.
        if (PermissionUtils.checkAndApplyfPermissionActivity(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SDCARD_CODE)) {
            AppBase.getInstance().initialAppDirs();
            mAlbumFragment.getDataSource().reloadData(true);
        }

        // Bit 2 of iHelpFlag marks the main guide as already shown in this process; the bit is set
        // before showing so later resumes skip it. For example, a flag of 4 becomes 6 and the
        // guide appears once.
        if (!GuideHelper.getValueByKey("GuideHelper_1_Show") && (AppBase.getInstance().iHelpFlag&2)==0) {
            AppBase.getInstance().iHelpFlag = AppBase.getInstance().iHelpFlag|2;
            showMainPageGuide();
        }
    }

    /**
     * Opens a 16-bit mono 44100 Hz microphone stream with a 4096-byte buffer, starts and stops it
     * at once without reading samples, then releases the native recorder.
     */
    private void getAudioRecordPermission() {
        // 获得相关权限的方法,并且不需要理会音频有无数据
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int sampleRateInHz = 44100;
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz,
                channelConfig, audioFormat, 4096);
        audio.startRecording();
        audio.stop();
        audio.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On failure the toast names the requested permissions; on success only the storage code
        // has a case, so other request codes do nothing.
        boolean hasPermission = PermissionUtils.checkPermission(grantResults);
        if (hasPermission) {
            switch (requestCode) {
                case REQUEST_SDCARD_CODE:
                    AppBase.getInstance().initialAppDirs();
                    mAlbumFragment.getDataSource().reloadData(true);
                    break;

            }
        } else {
            PermissionUtils.showPermissionsToast(MainActivity.this, permissions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process after the activity is destroyed, so singleton state such as
        // iHelpFlag and the image cache starts fresh on the next launch.
        System.exit(0);
    }

    public void onCancelEdit(View btnView) {
        mAlbumFragment.setEditMode(false);
    }

    public void onDeleteAction(View btnView) {
        // Deletion needs at least one item in the data source's edit pool; the fragment shows the
        // confirmation using the delete_confirm string.
        if (mAlbumFragment.getDataSource().getEditPool().size() > 0) {
            mAlbumFragment.handleDeleteAction(getString(R.string.delete_confirm));
        } else {

            Tools.showShortToast(this, "There is no 360 content selected to delete.");
        }
    }

    public void onSelectToggle(View btnView) {
        // The button's drawable level holds the select-all state: level 0 selects everything and
        // switches to 1, while level 1 clears the selection and switches back to 0.
        if (doBatchBtn.getDrawable().getLevel() == 0) {
            doBatchBtn.setImageLevel(1);
            mAlbumFragment.getDataSource().setAllSelected(true);
        } else {
            doBatchBtn.setImageLevel(0);
            mAlbumFragment.getDataSource().setAllSelected(false);
        }
        // Refreshes the fragment's display after the bulk selection change in the data source.
        mAlbumFragment.notifyDataChanged();
    }


    public void onSettingAction(View btnView) {
        startActivity(new Intent(this, AppSettingActivity.class));
        overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);

    }

    public void onStartEditAction(View btnView) {
        // Edit mode is refused while the data source reports zero media, so the edit bar never
        // opens on an empty album.
        if (mAlbumFragment.getDataSource().getMediaCount() > 0) {
            mAlbumFragment.setEditMode(true);
        } else {

            Tools.showShortToast(this, "There is no 360 content to edit.");
        }
    }

    public void onLinkAction(View btnView) {
        Intent intent = new Intent(this, CameraMainActivity.class);
        // The device type is passed as an enum ordinal, so the receiving side has to map it back
        // with the same enum order; reordering DeviceType would change the value sent.
        intent.putExtra("device_type_key", BaseDeviceObject.DeviceType.WIFI_ICATCH_TYPE.ordinal());
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_show, android.R.anim.fade_out);
    }

    private void showMainPageGuide() {

        // Each highlighted view gets a 5-pixel stroked oval in the theme's light colour drawn over
        // its highlight area.
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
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

        // Highlights the settings, edit and connect buttons on one page; alwaysShow(true) leaves
        // the once-only decision to the checks in onResume.
        NewbieGuide.with(this)
                .setLabel("GuideHelper_1_Show")
                .addGuidePage(GuidePage.newInstance()
                                .addHighLightWithOptions(findViewById(R.id.local_setting_btn), HighLight.Shape.OVAL, options)
                                .addHighLightWithOptions(findViewById(R.id.local_start_edit_btn), HighLight.Shape.OVAL, options)
                                .addHighLightWithOptions(findViewById(R.id.local_connect_btn), HighLight.Shape.OVAL, options)
                                .setLayoutRes(R.layout.overlay_main_page, R.id.overlay_main_page_ar_launch,R.id.overlay_main_page_bg)
                                .setEverywhereCancelable(false)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        view.findViewById(R.id.overlay_main_page_ar_launch).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Launches the AR helper app and then removes the
                                                // overlay, so the guide does not stay on screen when
                                                // the user returns.
                                                GuideHelper.startARHelperApp(MainActivity.this);
                                                controller.remove();
                                            }
                                        });
                                        ((CheckBox)view.findViewById(R.id.overlay_main_page_helper_toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                                // The checkbox saves the opt-out under the same key
                                                // that onResume reads, so a ticked box stops the
                                                // main guide in later sessions.
                                                GuideHelper.setValueByKey("GuideHelper_1_Show",checked);
                                            }
                                        });

                                    }
                                })
                ).alwaysShow(true)
                .show();

    }
    /**
     * Mirrors showMainPageGuide for the edit bar, highlighting the cancel, delete and select-all
     * buttons and saving its opt-out under GuideHelper_2_Show.
     */
    private void showEditGuide() {

        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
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

        NewbieGuide.with(this)
                .setLabel("GuideHelper_2_Show")
                .addGuidePage(GuidePage.newInstance()
                                .addHighLightWithOptions(findViewById(R.id.local_cancel_edit_btn), HighLight.Shape.OVAL, options)
                                .addHighLightWithOptions(findViewById(R.id.local_delte_btn), HighLight.Shape.OVAL, options)
                                .addHighLightWithOptions(findViewById(R.id.local_do_batch_btn), HighLight.Shape.OVAL, options)
                                .setLayoutRes(R.layout.overlay_main_edit_page, R.id.overlay_main_edit_ar_launch,R.id.overlay_main_page_edit_bg)
                                .setEverywhereCancelable(false)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        view.findViewById(R.id.overlay_main_edit_ar_launch).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                GuideHelper.startARHelperApp(MainActivity.this);
                                                controller.remove();
                                            }
                                        });
                                        ((CheckBox)view.findViewById(R.id.overlay_main_edit_helper_toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                                GuideHelper.setValueByKey("GuideHelper_2_Show",checked);
                                            }
                                        });
                                    }
                                })
                ).alwaysShow(true)
                .show();

    }


    @Override
    public void onDatasetChanged() {

    }

    @Override
    public void onEditStateChange(boolean isEditMode) {
        if (isEditMode) {
            titleLabel.setText("Edit 360 Photo/Video");
            topLayout.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            doBatchBtn.setImageLevel(0);

            // 进入编辑模式时 显示编辑模式教程
            if (!GuideHelper.getValueByKey("GuideHelper_2_Show")&&(AppBase.getInstance().iHelpFlag&4)==0) {
                // Bit 4 is kept separate from the main guide's bit 2, so each guide is shown at
                // most once per process.
                AppBase.getInstance().iHelpFlag = AppBase.getInstance().iHelpFlag|4;
                showEditGuide();
            }

        } else {
            titleLabel.setText("360Rize-360 Penguin");
            topLayout.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onEditCountChange(int selectedCount, int totalCount) {
        // Level 1 appears only when every item is selected. For example, 3 of 5 gives 0 and 5 of 5
        // gives 1; 0 of 0 also gives 1.
        doBatchBtn.setImageLevel(selectedCount < totalCount ? 0 : 1);
    }


    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; the double-press exit logic only applies outside edit mode.
        if (mAlbumFragment!=null && mAlbumFragment.isEditing()) {
            onCancelEdit(null);
        } else {
            // A second press within 2000 ms exits. For example, presses at t and t+1500 quit,
            // while a press at t+2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis()-firstPressedTime< 2000) {
                super.onBackPressed();
            } else {
                Toast.makeText(this,"Click one more time to quit",Toast.LENGTH_SHORT).show();
                firstPressedTime = System.currentTimeMillis();
            }
        }
    }
}
