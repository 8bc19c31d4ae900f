/*
 * Hosts the camera and phone album fragments in one container and switches between them with two
 * tabs, keeping the visible one in mCurrentAlbum. Toolbar buttons act on the current album and its
 * data source: edit mode, select-all, delete and download all go through it, and the album reports
 * back through the listener callbacks so the title, panels and select-all icon can follow. A
 * camera disconnect event arrives through the handler and sends the user back to the main screen.
 * One-time guide overlays appear on resume and on first entry to edit mode.
 */
package com.talrenor.medialibrary;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.lannotix.wifi.SDKEventListener;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

public class MediaSetLibrary extends BaseActivity implements BaseAlbumFragment.OnAlbumEventListener{
    /**
     * Passed in the intent under ALBUM_TYPE_KEY; any value other than the camera constant (1)
     * builds the phone album alone.
     */
    public static final int LOCAL_MEDIA_LIBRARY = 0;
    public static final int ICATCH_MEDIA_LIBRARY = 1;
    public static final String ALBUM_TYPE_KEY = "album_type_key";

    private View topMainLayout, editPanel, unEditPanel;
    private TextView titleLabel;
    private Button mTabCamera, mTabMobile;
    private ImageView tabBackgroud, downloadBtn, doBatchBtn;

    private FrameLayout mAlbumContainer;
    /**
     * mCurrentAlbum always points at the visible fragment; mCameraAlbum stays null for the local
     * type, which the tab and transaction code checks.
     */
    private BaseAlbumFragment mCurrentAlbum, mCameraAlbum, mMobileAlbum;

    /**
     * Defaults to the camera type when the intent carries no extra.
     */
    private int iMediaSetType = ICATCH_MEDIA_LIBRARY;
    private SDKEventListener disconnectListener;// 相机断开事件监听

    /*
    定义数据处理的Handler
     */
    private Handler mFileHandler = new Handler() {
        // Messages come from the SDKEventListener built with this handler in onCreate; codes other
        // than the one below are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 相机断开连接
                case 4104:
                    handleCameraDisconnect();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, and the screen is kept on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.media_set_library);

        // Read before setupAblumByType, which decides from it whether a camera album exists.
        iMediaSetType = getIntent().getIntExtra(ALBUM_TYPE_KEY, iMediaSetType);
        initialViews();
        // Prepared before the fragments are added; onResume prepares it again after onPause shuts
        // it down.
        BitmapLoader.getInstance().prepareForLoader();
        setupAblumByType(iMediaSetType);
        // Only created here; it starts receiving events when onResume binds it and stops when
        // onPause unbinds it.
        disconnectListener = new SDKEventListener(mFileHandler);
    }

    private void initialViews() {
        topMainLayout = findViewById(R.id.media_set_main_top);
        titleLabel = (TextView) findViewById(R.id.media_set_title_label);
        titleLabel.setText("File Manager");

        editPanel = findViewById(R.id.media_set_edit_layout);
        doBatchBtn = (ImageView) findViewById(R.id.media_set_chooser);

        unEditPanel = findViewById(R.id.media_set_unedit_layout);
        downloadBtn = (ImageView) findViewById(R.id.album_download_btn);

        tabBackgroud = (ImageView) findViewById(R.id.media_set_tab_bg);
        mTabCamera = (Button) findViewById(R.id.media_set_camera_tap);
        mTabMobile = (Button) findViewById(R.id.media_set_mobile_tap);
        mAlbumContainer = (FrameLayout) findViewById(R.id.media_set_album_container);

    }

    /**
     * Both albums are added once and afterwards only shown or hidden, so each keeps its state
     * while the other tab is visible. The camera album starts as the current one; the local type
     * has no camera album and shows the phone album alone.
     */
    public void setupAblumByType(int albumType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (albumType == ICATCH_MEDIA_LIBRARY) {
            mCameraAlbum = new iCatchAlbumFragment();
            mCameraAlbum.setOnAlbumEventListener(MediaSetLibrary.this);
            mCameraAlbum.setDataSource(iCatchMediaManager.getInstance());
        }

        mMobileAlbum = new PhoneAlbumFragment();
        mMobileAlbum.setOnAlbumEventListener(MediaSetLibrary.this);
        mMobileAlbum.setDataSource(LocalMediaManager.getInstance());

        if (mCameraAlbum != null)
            transaction.add(R.id.media_set_album_container, mCameraAlbum, "Camera");
        transaction.add(R.id.media_set_album_container, mMobileAlbum, "Mobile");

        // Without a camera album nothing is hidden, so the phone album stays visible as added.
        if (mCameraAlbum != null)
            transaction.hide(mMobileAlbum).show(mCameraAlbum);
        transaction.commit();
        mCurrentAlbum = (mCameraAlbum != null) ? mCameraAlbum : mMobileAlbum;
    }

    private void handleCameraDisconnect() {
        showAlertDialog(getString(R.string.tips), getString(R.string.camera_disconnect), new OnDialogFeedback() {
            @Override
            public void onClickAction(boolean isConfirm) {
                Tools.deleteFile("");
                Intent intent = new Intent(MediaSetLibrary.this, MainActivity.class);
                // CLEAR_TOP brings back an existing main screen and closes the screens above it;
                // finish() closes this one in any case.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_gone);
            }
        }, false);
    }

    private void showAlbum(BaseAlbumFragment showAlbum) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // mCurrentAlbum is still the old fragment here, so it is updated only after the
        // transaction; it must already have been set by setupAblumByType.
        transaction.hide(mCurrentAlbum).show(showAlbum);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

        mCurrentAlbum = showAlbum;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a back press outside edit mode leaves the screen.
        if (mCurrentAlbum.isEditing()) {
            mCurrentAlbum.setEditMode(false);
        } else {
            toPreviewAction(null);
        }
    }

    @Override
    public void onDatasetChanged() {
    }

    @Override
    public void onEditStateChange(boolean inEditMode) {

        if (inEditMode) {
            titleLabel.setText("File Manager Edit");
            unEditPanel.setVisibility(View.GONE);
            editPanel.setVisibility(View.VISIBLE);
            doBatchBtn.setImageLevel(0);
            // Tabs are locked while editing so the selection stays tied to the album it was made
            // in.
            mTabMobile.setEnabled(false);
            mTabCamera.setEnabled(false);
            boolean isCameraAlbum = (mCurrentAlbum == mCameraAlbum);
            // Download applies only to camera files; INVISIBLE rather than GONE keeps the edit
            // panel's layout the same for both albums.
            downloadBtn.setVisibility(isCameraAlbum ? View.VISIBLE : View.INVISIBLE);
        } else {
            titleLabel.setText("File Manager");
            unEditPanel.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.GONE);
            mTabMobile.setEnabled(true);
            mTabCamera.setEnabled(true);
        }

    }

    @Override
    public void onEditCountChange(int selectedCount, int totalCount) {
        // Level 1 shows the all-selected state: 5 of 5 gives 1, 3 of 5 gives 0; onBatchOperation
        // reads this same level to decide its next action.
        if (selectedCount < totalCount) {
            doBatchBtn.setImageLevel(0);
        } else {
            doBatchBtn.setImageLevel(1);
        }
    }

    /*
    取消编辑
     */
    public void onCancelEdit(View v) {
        mCurrentAlbum.setEditMode(false);
    }

    /*
    开始编辑
     */
    public void onStartEditAction(View v) {

        mCurrentAlbum.setEditMode(true);
        // Shown only while the stored key is false and the session bit is unset; the bit is set
        // before showing, so the guide appears at most once per process even if the key is never
        // stored.
        if(!GuideHelper.getValueByKey(GuideHelper.GUIDE_HELPER_6_KEY) &&
                (AppBase.getInstance().iHelpFlag & GuideHelper.GUIDE_HELPER_6_FLAG) == 0) {
            AppBase.getInstance().iHelpFlag |= GuideHelper.GUIDE_HELPER_6_FLAG;
            showAlbumEditGuide();
        }
    }

    /*
    回到上一个页面
     */
    public void toPreviewAction(View v) {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.left_out);
    }

    /*
    选择相机、本地
     */
    public void onTabChanged(View vTab) {
        if (vTab.getId() == R.id.media_set_camera_tap) { // 选择相机
            // Ignored when there is no camera album or it is already in view, so the header colors
            // change only on a real switch.
            if (mCameraAlbum != null && mCurrentAlbum != mCameraAlbum) {
                showAlbum(mCameraAlbum);

                topMainLayout.setBackgroundColor(getResources().getColor(R.color.camera_tab_color));
                tabBackgroud.setImageResource(R.mipmap.camera_tab_bg);
            }
        } else { // 选择本地
            if (mCurrentAlbum != mMobileAlbum) {
                showAlbum(mMobileAlbum);

                topMainLayout.setBackgroundColor(getResources().getColor(R.color.local_tab_color));
                tabBackgroud.setImageResource(R.mipmap.mobile_tab_bg);
                // The phone album is refreshed on every switch to it; the camera album is not
                // refreshed here.
                mMobileAlbum.onRefreshData();
            }
        }
    }

    /*
    选择全选、全不选
     */
    public void onBatchOperation(View v) {
        // The icon's level doubles as the toggle state: 0 means select all next, 1 means clear
        // all.
        if (doBatchBtn.getDrawable().getLevel() == 0) {
            doBatchBtn.setImageLevel(1);
            mCurrentAlbum.getDataSource().setAllSelected(true);
        } else {
            doBatchBtn.setImageLevel(0);
            mCurrentAlbum.getDataSource().setAllSelected(false);
        }
        // setAllSelected notifies its own listener; this call also redraws the album fragment.
        mCurrentAlbum.notifyDataChanged();
    }

    /*
    删除本地、相机的文件
     */
    public void onDeleteAction(View v) {
    		// 如果集合里面没有数据，就提示要选择文件
        if (isEditListEmpty()) return;
        mCurrentAlbum.handleDeleteAction(getString(R.string.confirm_delete_format_str));
    }

    /*
    下载相机的文件
     */
    public void onDownloadAction(View v){
        if (isEditListEmpty()) return;
        mCurrentAlbum.handleDownloadAction(getString(R.string.confirm_download_format_str));
    }

    /*
    判断集合中是否有数据，进行提示
     */
    private boolean isEditListEmpty() {
        // Checks the pool of the current album's data source only, so picks made in the other tab
        // do not count.
        if (mCurrentAlbum.getDataSource().getEditPool().isEmpty()) {
            // 请选择文件
            showAlertDialog("", getString(R.string.please_choose_files), null, true);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it does not outlive the window, then cached bitmaps are
        // cleared.
        dismissAlertDialog();
        LruImageCache.getInstance().clearBitmaps();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnect events and image loading are only active between onResume and onPause.
        disconnectListener.unbindDisconnectEvent();
        BitmapLoader.getInstance().shutDownLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        disconnectListener.bindDisconnectEvent();
        // The current album is refreshed each time the screen returns to the front.
        mCurrentAlbum.onRefreshData();
        BitmapLoader.getInstance().prepareForLoader();

        // Same gating as the edit guide: the stored key and the session bit must both allow it.
        if(!GuideHelper.getValueByKey(GuideHelper.GUIDE_HELPER_5_KEY) &&
                (AppBase.getInstance().iHelpFlag & GuideHelper.GUIDE_HELPER_5_FLAG) == 0) {
            AppBase.getInstance().iHelpFlag |= GuideHelper.GUIDE_HELPER_5_FLAG;
            showAlbumGuide();
        }
    }

    private void showAlbumGuide() {
        // Draws a 5-pixel oval outline in the theme color around each highlighted button.
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        Paint paint = new Paint();
                        paint.setStrokeWidth(5);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(getResources().getColor(R.color.main_theme_light_color));
                        canvas.drawOval(rectF,paint);
                    }
                })
                .build();
        // The label matches the key the checkbox below writes; alwaysShow(true) leaves the
        // once-only decision to the checks in onResume rather than to the guide library's own
        // record.
        NewbieGuide.with(this)
                .setLabel(GuideHelper.GUIDE_HELPER_5_KEY)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.album_start_edit_btn), HighLight.Shape.OVAL, options)
                        .addHighLightWithOptions(findViewById(R.id.album_to_preview_btn), HighLight.Shape.OVAL, options)
                        .setLayoutRes(R.layout.overlay_camera_album, R.id.overlay_album_ar_launch, R.id.overlay_camera_album_bg)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                view.findViewById(R.id.overlay_album_ar_launch).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GuideHelper.startARHelperApp(MediaSetLibrary.this);
                                        // Removes the overlay after launching the helper app,
                                        // since it cannot be dismissed by tapping elsewhere.
                                        controller.remove();
                                    }
                                });

                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.overlay_album_helper_toggle);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Checking stores the key as true, which stops this guide
                                        // on later resumes.
                                        GuideHelper.setValueByKey(GuideHelper.GUIDE_HELPER_5_KEY, isChecked);
                                    }
                                });
                            }
                        })
                )
                .alwaysShow(true)
                .show();
    }

    /**
     * Same overlay style as showAlbumGuide, highlighting the four edit-mode buttons and keyed to
     * the edit guide's flag.
     */
    private void showAlbumEditGuide() {
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        Paint paint = new Paint();
                        paint.setStrokeWidth(5);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(getResources().getColor(R.color.main_theme_light_color));
                        canvas.drawOval(rectF,paint);
                    }
                })
                .build();
        NewbieGuide.with(this)
                .setLabel(GuideHelper.GUIDE_HELPER_6_KEY)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(findViewById(R.id.media_set_back), HighLight.Shape.OVAL, options)
                        .addHighLightWithOptions(findViewById(R.id.media_set_chooser), HighLight.Shape.OVAL, options)
                        .addHighLightWithOptions(findViewById(R.id.album_download_btn), HighLight.Shape.OVAL, options)
                        .addHighLightWithOptions(findViewById(R.id.media_set_delete), HighLight.Shape.OVAL, options)
                        .setLayoutRes(R.layout.overlay_camera_album_edit, R.id.overlay_album_edit_ar_launch, R.id.overlay_camera_album_edit_bg)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                view.findViewById(R.id.overlay_album_edit_ar_launch).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GuideHelper.startARHelperApp(MediaSetLibrary.this);
                                        controller.remove();
                                    }
                                });

                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.overlay_album_edit_helper_toggle);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        GuideHelper.setValueByKey(GuideHelper.GUIDE_HELPER_6_KEY, isChecked);
                                    }
                                });
                            }
                        })
                )
                .alwaysShow(true)
                .show();
    }
}
