/*
 * Plays a locally stored video through a GL video view and offers projection modes, snapshots,
 * sharing, deletion and cutting a clip between two range-bar marks. onCreate loads the selected
 * media and prepares the range bar and the cut handler. onResume builds the player and its
 * listeners. When the GL view reports creation, the file's mark data is fetched, and
 * onFetchDataFinish picks the display mode and opens the video, retrying with the other player
 * implementation on error. A main-thread Handler runs 500 ms progress ticks, and onPause stores
 * the position and a paused flag in shared preferences, which onPrepared reads back. Portrait
 * shows the clip editor with playback paused; landscape shows the control bars and plays.
 */
package com.talrenor.wificamera;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.GLVideoView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.device.DeleteOperation;
import com.talrenor.medialibrary.IMediaDataSource;
import com.talrenor.medialibrary.LocalMedia;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.model.FloatMenuView;
import com.talrenor.model.MediaType;
import com.talrenor.model.MediaStuff;
import com.talrenor.playback.IMediaPlayer;
import com.talrenor.util.Tools;

import java.io.File;
import java.util.LinkedList;

import mt.libpanoview.common.NativeObject;
import mt.libpanoview.common.SSMediaHandler;

/**
 * Receives the GL view's callbacks (creation, screenshots, taps, finished data fetch) and the
 * floating menu's actions, so most user and render events end up in this activity.
 */
public class LocalPlayerActivity extends FragmentActivity
implements BaseGLView.OnGLViewEventListener, FloatMenuView.OnFloatMenuListener{
	private GLVideoView glSurfaceView;
	private ProgressBar mLoadingBar;
	private ImageView mPlayController, mOperationBtn, mMenuBtn, mAdjustBtn;
	private ImageView mFilterBtn, mBigPlayController;
	private ImageSwitcher mModelSwitcher;
	private TextView mTimeLabel, mTitleLabel;
	private SeekBar mSeekBar;
	private LinearLayout mBottomLayout, mTopLayout;
	private FrameLayout mTipLayout, glContainer;
    private View mEditLayout;
	private FloatMenuView mFloatMenu;
	private CheckBox mSensorSwitcher;
	private SharedPreferences mSettings;
	private IMediaDataSource mDataset;
	private LocalMedia mSelectedMedia;
	
	private boolean willToShare;
	private boolean isTipsShow;
	private boolean isVRModeOpen;
	/**
	 * Chooses which player implementation initialPlayer builds; it starts false and is flipped
	 * each time opening fails.
	 */
	private boolean useCustomPlayer;
	/**
	 * Player duration in milliseconds, used as the seek bar maximum; it stays 0 until
	 * handlePlayerPlaying first runs.
	 */
	private int iTotalTime;
	/**
	 * Formatted total duration, set in handlePlayerPlaying and reused by every time-label update.
	 */
	private String totalTimeStr;
	/**
	 * Message codes for mHandler: AUTO_HIDE hides both bars, and UPDATE_PROGRESS runs one progress
	 * tick.
	 */
	private static final int MSG_AUTO_HIDE_BAR =0;
	private static final int MSG_UPDATE_PROGRESS =1;
	private static final int MSG_PROCESSING_PROGRESS =2;
	/**
	 * Preference keys shared by stopPlayback (writer) and onPrepared (reader).
	 */
	private static final String IS_PAUSED = "is_paused";
	private static final String RESUME_POSITION = "resume_position";
	/**
	 * Last projection chosen outside VR, restored when VR is turned off; only dome, planet and
	 * fisheye are ever assigned to it.
	 */
	private ModelType lastModel = ModelType.MODEL_FISHEYE_TYPE;
	private AlertDialog mAlertDialog;
	/**
	 * Performs the clip cut; its onEnd callback closes the processing dialog and reports the
	 * result.
	 */
	SSMediaHandler mediaHandler;
	private ProgressDialog mLoadingDialog;
	private String sOutputPath;
	private RangeSeekBar mRangeBar;
	/**
	 * Range-bar selection in seconds, updated by onRangeChanged and reset to the full length in
	 * showPortraitLayout.
	 */
	private float startTime, endTime;
	/**
	 * Read from the "isSample" intent extra; when true, deletion is refused.
	 */
	private boolean isSampleFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeObject.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mSettings = AppBase.getInstance().getAppDatabase();
		// Clears the stored pause flag and position, so the first prepare in this instance starts
		// from 0 and does not seek.
		mSettings.edit().putBoolean(IS_PAUSED, false).apply();
		mSettings.edit().putInt(RESUME_POSITION, 0).apply();
		setContentView(R.layout.local_player_layout);
		initialViews();
		
		mDataset = LocalMediaManager.getInstance();
		mOperationBtn.setImageLevel(1);

		// Assumes the manager's selected item is a LocalMedia; any other type throws here.
		mSelectedMedia =(LocalMedia)mDataset.getSelectedMedia();
		isSampleFile = getIntent().getBooleanExtra("isSample", false);
		// Range end in seconds, never below 1.0001 so the bar has a nonzero span: 12345 ms gives
		// 12.345, and 500 ms or 0 ms gives 1.0001. An exception from setRange is only logged.
		float duration = Math.max(1.0001f, mSelectedMedia.vDuration/1000f);
		try{
			mRangeBar.setRange(0, duration, 1);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Indicator labels show whole seconds with an "s" suffix.
		mRangeBar.setIndicatorTextDecimalFormat("0");
		mRangeBar.setIndicatorTextStringFormat("%ss");
		mediaHandler = new SSMediaHandler();
		mediaHandler.setMediaHandleListenser(new SSMediaHandler.OnMediaHandlerListener() {
			
			@Override
			public void onProgress(int arg0, int arg1) {
			}
			
			@Override
			public void onInfo(String info) {
				
			}
			
			// A status of 0 counts as success; the dialog work is posted to the UI thread before
			// it touches views.
			@Override
			public void onEnd(final int status, String info) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(mLoadingDialog != null && mLoadingDialog.isShowing()){
							mLoadingDialog.dismiss();
						}
						String sTips = status == 0 ? "New video has been saved!": "Failed!";
						Tools.showShortToast(LocalPlayerActivity.this, sTips);
					}
				});
			}
			
			@Override
			public void onBegin() {
				
			}
		});
	}
	private IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sar_num, int sar_den) {
		}
	};
	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
		}
	};
	/**
	 * Marks the view prepared and starts playback. It seeks only when stopPlayback stored a paused
	 * state and a nonzero position: for example, pausing at 42000 ms stores true and 42000, and
	 * the next prepare seeks to 42000.
	 */
	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(IMediaPlayer mp) {
			glSurfaceView.mCurrentState = GLVideoView.STATE_PREPARED;
			glSurfaceView.start();
			
			if(mSettings.getBoolean(IS_PAUSED, false)){
				int resumePosition = mSettings.getInt(RESUME_POSITION, 0);
				if(resumePosition != 0){
					glSurfaceView.seekTo(resumePosition);
				}
			}
			handlePlayerPlaying();
		}
	};
	
	/**
	 * End of playback resets the controls exactly as a stop does.
	 */
	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(IMediaPlayer mp) {
			glSurfaceView.mCurrentState = GLVideoView.STATE_PLAYBACK_COMPLETED;
			handlePlayerEndReached();
		}
	};
	/**
	 * Reports every info event as handled.
	 */
	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
			return true;
		}
	};
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
			// Every error flips useCustomPlayer again, so repeated errors alternate between the
			// two implementations. -1 is the value the check below tests for failure.
			glSurfaceView.mCurrentState = GLVideoView.STATE_ERROR;
			// retry with the other player implementation
			useCustomPlayer = ! useCustomPlayer;
			// Rebuilds the player for the same path, then reattaches the surface and listeners
			// before openVideo, the same order that onFetchDataFinish uses.
			glSurfaceView.initialPlayer(mSelectedMedia.getPath(),useCustomPlayer, true);
			glSurfaceView.setPlayerSurface();
	        addPlayerListeners();
	        glSurfaceView.openVideo();
			if(glSurfaceView.mCurrentState == GLVideoView.STATE_ERROR){
				// Confirm leaves the activity; cancel only resets the controls to the stopped
				// state.
				AlertDialog.Builder builder=new AlertDialog.Builder(LocalPlayerActivity.this);
		        builder.setMessage(getString(R.string.player_account_error));
		        builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	onBackPressed();
                }
		        })
		        .setNegativeButton(getString(R.string.cancel_string),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlePlayerStop();
                    }
                }).create().show();
				
				return true;
			}
			return true;
		}
	};
	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mSeekBar.setSecondaryProgress(percent);
		}
	};
	/**
	 * Attaches all seven listeners to the current player; it is called after each initialPlayer
	 * call (onResume and both fallback paths).
	 */
	private void addPlayerListeners(){
		glSurfaceView.setOnPreparedListener(mPreparedListener);
        glSurfaceView.setOnCompletionListener(mCompletionListener);
        glSurfaceView.setOnErrorListener(mErrorListener);
        glSurfaceView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        glSurfaceView.setOnBufferingUpdateListener(mBufferingUpdateListener);
        glSurfaceView.setOnInfoListener(mInfoListener);
        glSurfaceView.setOnVideoSizeChangedListener(mSizeChangedListener);
	}
	/**
	 * Chooses the layout for the current orientation, keeps rendering stopped and builds the
	 * player. Rendering and opening the video wait for onFetchDataFinish, and the loading bar
	 * stays visible until handlePlayerPlaying hides it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLandscapeLayout();
		}else{
			showPortraitLayout();
		}
		// The adjust button is looked up and hidden on every resume.
		mAdjustBtn = (ImageView)findViewById(R.id.player_horizontal_adjust_btn);
		mAdjustBtn.setVisibility(View.GONE);
		glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
		glSurfaceView.initialPlayer(mSelectedMedia.getPath(), useCustomPlayer, true);
		addPlayerListeners();
		setParams(); 
		mLoadingBar.setVisibility(View.VISIBLE);
		glSurfaceView.onResume();
	}
	/**
	 * Hands the file's Uri to the horizontal adjust screen, but only when the file exists;
	 * otherwise the tap does nothing.
	 */
	public void onToAdjustAction(View v){
		Intent intent = new Intent();
		if(mSelectedMedia.iFile.exists()){
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mSelectedMedia.iFile));
			intent.setComponent(new ComponentName(this, HorizontalAdjustActivity.class));
			startActivity(intent);
		}
	}
	/**
	 * Creates the GL view in code, adds it to the container at full size, registers this activity
	 * as its event listener, and wires the seek bar, sensor box and range bar.
	 */
	private void initialViews(){
		glContainer = (FrameLayout)findViewById(R.id.gl_container);
		glSurfaceView = new GLVideoView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		glContainer.addView(glSurfaceView, layoutParams);
		glSurfaceView.setOnGLViewEventListener(this);
		
		mLoadingBar = (ProgressBar)findViewById(R.id.progress_bar);
		mPlayController = (ImageView)findViewById(R.id.player_controller);
		mBigPlayController = (ImageView)findViewById(R.id.player_controller_big);
		mSeekBar = (SeekBar)findViewById(R.id.player_seekbar);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mTopLayout = (LinearLayout)findViewById(R.id.player_top_layout);
		mBottomLayout = (LinearLayout)findViewById(R.id.player_bottom_layout);
		mTitleLabel = (TextView)findViewById(R.id.player_name_label);
		mOperationBtn = (ImageView)findViewById(R.id.player_operation_btn);
		mOperationBtn.setImageLevel(1);
		mTimeLabel = (TextView)findViewById(R.id.player_time_label);
		mMenuBtn = (ImageView)findViewById(R.id.player_menu_btn);
		mFilterBtn = (ImageView)findViewById(R.id.player_filter_btn);
		mModelSwitcher = (ImageSwitcher)findViewById(R.id.player_model_switcher);
		// Supplies the centred image views that the mode switcher animates between when the mode
		// icon changes.
		mModelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				ImageView imgView = new ImageView(LocalPlayerActivity.this);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return imgView;
			}
		});
		mModelSwitcher.setInAnimation(this, R.anim.bottom_show);
		mModelSwitcher.setOutAnimation(this, R.anim.up_out);
		
		mSensorSwitcher = (CheckBox)findViewById(R.id.player_sensor_switcher);
		mSensorSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				glSurfaceView.setSensorEnable(isChecked);
			}
		});
		mFloatMenu = new FloatMenuView(this);
		mTipLayout = (FrameLayout)findViewById(R.id.player_portait_toptip);
        mEditLayout = findViewById(R.id.player_edit_layout);
		mRangeBar = (RangeSeekBar)findViewById(R.id.player_range_seekbar);
		// Releasing a thumb seeks to that thumb's time in milliseconds; onRangeChanged keeps both
		// bounds in seconds for the cut.
		mRangeBar.setOnRangeChangedListener(new OnRangeChangedListener() {
			
			@Override
			public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
				
			}
			
			@Override
			public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
				if(isLeft){
					glSurfaceView.seekTo((int)startTime*1000);
				}else{
					glSurfaceView.seekTo((int)endTime*1000);
				}
			}
			
			@Override
			public void onRangeChanged(RangeSeekBar view, float min, float max,
					boolean isFromUser) {
				startTime = min;
				endTime = max;
			}
		});
	}
	
	/**
	 * Runs at each resume, before the duration is known on first entry; iTotalTime is then 0, and
	 * Math.max keeps the shown total at least one second.
	 */
	private void setParams(){
		mTitleLabel.setText(mSelectedMedia.getName());
		
		mSeekBar.setMax(iTotalTime);
		mTimeLabel.setText(String.format("%s/%s", Tools.timeFormat(0), Tools.timeFormat(Math.max(1, iTotalTime/1000))));
	}
	
	private void playLoop(){
		glSurfaceView.reset();
		glSurfaceView.openVideo();
	}
	/**
	 * Resumes playback and starts progress ticks immediately rather than after 500 ms.
	 */
	public void pauseToPlay(View view){
		glSurfaceView.start();
		mPlayController.setImageLevel(1);
		mBigPlayController.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
	}
    /**
     * Ignores taps while a cut is running. The dialog cannot be cancelled, and only onEnd
     * dismisses it.
     */
    public void onVideoEditAction(View view){
    	if(mLoadingDialog != null && mLoadingDialog.isShowing()){
    		return;
    	}
    	mLoadingDialog = new ProgressDialog(this);
    	mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mLoadingDialog.setCancelable(false);
    	mLoadingDialog.setMessage("Processing...");
    	mLoadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The cut starts in onShow, so the spinner is visible before the handler begins
				// work.
				sOutputPath = Tools.genarateOutputPath(mSelectedMedia.getPath(), true);
				// Clip length is rounded to whole seconds, with at least 1: start 3.2 and end 7.9
				// gives 5, and start 2 and end 2.4 gives 1.
				float duration = Math.max(1,Math.round(endTime - startTime));
				mediaHandler.cutVideo(mSelectedMedia.getPath(), startTime, duration, sOutputPath);
			}
		});
    	mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
    	mLoadingDialog.show();
    }
	/**
	 * Toggles between playing and paused, keeping the icon, the big play button and the progress
	 * ticks in step.
	 */
	public void playControlAction(View view){
		if(glSurfaceView.isPlaying()){
			glSurfaceView.pause();
			handlePlayerPaused();
		}else{
			glSurfaceView.start();
			mPlayController.setImageLevel(1);
			mBigPlayController.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		}
	}
	
	/**
	 * Cancels both pending message types and always stores the current position, before the player
	 * is stopped.
	 */
	private void stopPlayback(){
		mHandler.removeMessages(MSG_AUTO_HIDE_BAR);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		mSettings.edit().putInt(RESUME_POSITION, glSurfaceView.getCurrentPosition()).apply();
		if(glSurfaceView.isPlaying()){
			// Counts as paused only if more than 2 ms remain. With duration 60000 and position
			// 59999, 59999 < 59998 is false, so the next prepare starts from 0 instead of seeking
			// to the end. IS_PAUSED is only rewritten while playing or paused by the user;
			// otherwise the earlier value stays.
			boolean isPaused = (glSurfaceView.getCurrentPosition() < glSurfaceView.getDuration() - 2);
			mSettings.edit().putBoolean(IS_PAUSED, isPaused).apply();
			glSurfaceView.stopPlayback();
		}else if(glSurfaceView.mCurrentState == GLVideoView.STATE_PAUSED){
			mSettings.edit().putBoolean(IS_PAUSED, true).apply();
		}
	}
	/**
	 * Item 1 shares the video file; any other item sets willToShare and takes a screenshot, which
	 * onGLEvent then shares instead of saving.
	 */
	public void onOperationAction(View view){
		mAlertDialog = new AlertDialog.Builder(this).setItems(R.array.share_items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 1){
					onShareAction();
				}else{
					willToShare = true;
					glSurfaceView.takeScreenShot(false);
				}
			}
		}).create();
		mAlertDialog.show();
	}
	public void backAction(View view){
		onBackPressed();
	}
	/**
	 * Hides the top bar (and the bottom bar unless VR is on) before showing the floating menu.
	 */
	public void onMenuAction(View view){
		if(mTopLayout.isShown()){
			hideCoverBar(!isVRModeOpen);
		}
		mFloatMenu.show();
	}
	
	/**
	 * Cycles fisheye to dome to planet and back to fisheye, updating the icon and then the view's
	 * display mode.
	 */
	public void onModelChangeAction(View view){
		switch(lastModel){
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
	public void onMenuVRModelEnable(boolean enable) {
		isVRModeOpen = enable;
		if(enable){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			glSurfaceView.setDisplayMode(ModelType.MODEL_VR_TYPE);
			glSurfaceView.setSensorEnable(true);
			hideCoverBar(true);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			glSurfaceView.setDisplayMode(lastModel);
			glSurfaceView.setSensorEnable(false);
			mSensorSwitcher.setChecked(false);
		}
	}
	@Override
	public void onMenuUpsideDown(boolean enableUpsideDown) {
		glSurfaceView.upsideDownEnable(enableUpsideDown);
	}
	@Override
	public void onMenuClosed() {
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		stopPlayback();
	}
	
	/**
	 * Both bars share one fade animation; the top bar always hides, and the bottom bar hides only
	 * when asked.
	 */
	protected void hideCoverBar(boolean withBottom){
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		mTopLayout.setAnimation(anim);
		mTopLayout.setVisibility(View.GONE);
		if(withBottom){
			mBottomLayout.setAnimation(anim);
			mBottomLayout.setVisibility(View.GONE);
		}
	}
	protected void showCoverBar(boolean withBottom){
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		
		mTopLayout.setAnimation(anim);
		mTopLayout.setVisibility(View.VISIBLE);
		if(withBottom){
			mBottomLayout.setAnimation(anim);
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shares the video through a FileProvider content Uri in a chooser; nothing happens when the
	 * file is missing.
	 */
	private void onShareAction(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		if(mSelectedMedia.iFile.exists()){
			Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.rize360.360penguin.fileProvider", mSelectedMedia.iFile);
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
		}
	}
	/**
	 * Sample files only get a notice. Otherwise, confirming deletes this single item, and a state
	 * of 1 reloads the media list and leaves the player.
	 */
	private void onDeleteAction(){
		if(isSampleFile){
			showAlertDialog(null, getString(R.string.sample_cannot_delete), null);
			return;
		}
		final LinkedList<MediaStuff> singleArray = new LinkedList<>();
		singleArray.add(mSelectedMedia);
		showAlertDialog(getString(R.string.delete_tips), getString(R.string.delete_confirm), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteOperation operation = new DeleteOperation(LocalPlayerActivity.this, singleArray);
				operation.setOnDataOperationListener(new OnDataOperationListener() {

					@Override
					public void onOperationState(int state) {
						if(state == 1){
							mDataset.reloadData(true);
							onBackPressed();
						}
					}

					@Override
					public void onOperationCanceled() {
						
					}
				});
				operation.startDeleteLocal();
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mAlertDialog != null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			showPortraitLayout();
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLandscapeLayout();
		}
	}
	/**
	 * Shows the editor, hides both bars and resets the range to the whole video, for example 12600
	 * ms gives 0 to 13. Playback is paused if it is running.
	 */
	private void showPortraitLayout(){
        mTipLayout.setVisibility(View.VISIBLE);
        hideCoverBar(true);
        mEditLayout.setVisibility(View.VISIBLE);
        mBigPlayController.setVisibility(View.GONE);
        startTime = 0;
        endTime = Math.round(mSelectedMedia.vDuration/1000f);
    	try{
    		mRangeBar.setValue(startTime, endTime);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        if(glSurfaceView.isPlaying()){
        	glSurfaceView.pause();
        }
	}
	/**
	 * Hides the editor, shows both bars and starts playback.
	 */
	private void showLandscapeLayout(){
		mTipLayout.setVisibility(View.GONE);
        mEditLayout.setVisibility(View.GONE);
        showCoverBar(true);
        glSurfaceView.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs once the player is prepared. It turns continuous rendering on, takes the duration
	 * (95000 ms gives seek bar max 95000 and a total of 95 s), enables the controls and schedules
	 * the first tick after 500 ms.
	 */
	protected void handlePlayerPlaying(){
		glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
		iTotalTime = glSurfaceView.getDuration();
		mSeekBar.setMax(iTotalTime);
		totalTimeStr = Tools.timeFormat(Math.max(1, iTotalTime/1000));
		mTimeLabel.setText(String.format("%s/%s", Tools.timeFormat(0),totalTimeStr));
		mLoadingBar.setVisibility(View.GONE);
		mPlayController.setImageLevel(1);
		mPlayController.setClickable(true);
		mBigPlayController.setVisibility(View.GONE);
		mSeekBar.setClickable(true);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
	}
	/**
	 * Shows the big play button with a fade and stops the progress ticks.
	 */
	protected void handlePlayerPaused(){
		mPlayController.setImageLevel(0);
		mPlayController.invalidate();
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		mBigPlayController.setAnimation(anim);
		mBigPlayController.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
	}

	/**
	 * Stops ticks and rewinds the seek bar and label to 0; in landscape the bars are shown again
	 * if hidden.
	 */
	protected void handlePlayerStop(){
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		mSeekBar.setProgress(0);
		mTimeLabel.setText(String.format("%s/%s",Tools.timeFormat(0), totalTimeStr));
		mPlayController.setImageLevel(0);
		if(!mTopLayout.isShown() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			showCoverBar(true);
		}
	}
	protected void handlePlayerEndReached(){
		handlePlayerStop();
	}
	/**
	 * While playing, copies the position to the seek bar and label; in portrait it also pauses, so
	 * playback there stops within one tick. It always reschedules itself, so the loop ends only
	 * through removeMessages.
	 */
	protected void handlePlayerPositionChange(){
		if(glSurfaceView.isPlaying()){
			int currentPosition = glSurfaceView.getCurrentPosition();
			mSeekBar.setProgress(currentPosition);
			String currentTimeStr = Tools.timeFormat(currentPosition/1000);
			mTimeLabel.setText(String.format("%s/%s", currentTimeStr,totalTimeStr));
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				glSurfaceView.pause();
			}
		}
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
	}
	/**
	 * Created during field initialisation with the no-argument constructor, so it runs its
	 * messages on the UI thread's looper.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_AUTO_HIDE_BAR:
				hideCoverBar(true);
				break;
			case MSG_UPDATE_PROGRESS:
				handlePlayerPositionChange();
				break;
			// Switches the dialog to a determinate state and shows arg1 as a percentage; nothing
			// happens when no dialog is showing.
			case MSG_PROCESSING_PROGRESS:
				if(mLoadingDialog == null || !mLoadingDialog.isShowing()){
					break;
				}
				if(mLoadingDialog.isIndeterminate()){
					mLoadingDialog.setIndeterminate(false);
				}
				mLoadingDialog.setMessage(String.format("%d%%",msg.arg1));
				mLoadingDialog.setProgress(msg.arg1);
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Replaces any visible alert. With a listener, confirm runs it and cancel just closes; without
	 * one, a single confirm button closes it.
	 */
	private void showAlertDialog(String title, String msg,
            DialogInterface.OnClickListener listener){
		if(mAlertDialog != null && mAlertDialog.isShowing()){
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		if(listener != null){
			builder.setPositiveButton(R.string.confirm, listener);
			builder.setNegativeButton(R.string.cancel_string, null);
		}else{
			builder.setPositiveButton(R.string.confirm, null);
		}
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	@Override
	public void onSingleTap() {
		if(mFloatMenu.isShown()){
			mFloatMenu.close();
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(mTopLayout.isShown()){
				hideCoverBar(!isVRModeOpen);
			}else{
				showCoverBar(!isVRModeOpen);
			}
		}
	}
	@Override
	public void onGLEvent(int type, Object object) {
		// 0: view ready, 3: screenshot taken
		if(type == GLEvenCode.GL_CREATED){
			// Fetches mark data for the file at its stored size; the result arrives in
			// onFetchDataFinish, which opens the video.
			glSurfaceView.fetchFileMarkDataOnBack(mSelectedMedia.getPath(),mSelectedMedia.iWidth, mSelectedMedia.iHeight,
					MediaType.LOCAL_VIDEO);
		}else if(type == GLEvenCode.GL_SCREENSHOT){
			if(type != GLEvenCode.GL_SCREENSHOT){
				return;
			}
			// The flag is cleared at once, so only the shot requested from the share dialog is
			// shared.
			if(willToShare){
				willToShare = false;
				if(object != null && ((File)object).exists()){
					final File shareFile = (File)object;
					// Starting the share activity is posted to the UI thread.
					runOnUiThread(new Runnable() {
						
						public void run() {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/*");
							Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.rize360.360penguin.fileProvider", shareFile);
							intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
						}
					});
				}
			}else{
			
				boolean isSuccess = false;
				if(object != null){
					File shotFile = (File)object;
					if(shotFile.exists()){
						String path = shotFile.getPath();
						// Asks the media scanner to index the new image so other apps can list it.
						MediaScannerConnection.scanFile(this, new String[]{path},
								null, null);
		        	 	isSuccess = true;
					}
				}
				// Copied to a final local so the posted Runnable can read it.
				final boolean ret = isSuccess;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(ret){
							Tools.showShortToast(LocalPlayerActivity.this, 
					        		getString(R.string.screen_shot_success));
						}else{
							Tools.showShortToast(LocalPlayerActivity.this, 
					        		getString(R.string.screen_shot_failed));
						}
					}
				});
			}
		}
	}
	@Override
	public void onFetchDataFinish(boolean isSucc) {
		if(isSucc){
			glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
			glSurfaceView.setLogoBitmap(AppBase.getInstance().getLogoBitmap());
			ModelType defaultModel = AppBase.getInstance().getDefaultDisplayMode();
			switch(defaultModel){
			case MODEL_DOME_TYPE:
				lastModel = defaultModel;
				mModelSwitcher.setImageResource(R.drawable.mode_dome);
				glSurfaceView.setDisplayMode(lastModel);
				break;
			case MODEL_PLANET_TYPE:
				lastModel = defaultModel;
				mModelSwitcher.setImageResource(R.drawable.mode_planet);
				glSurfaceView.setDisplayMode(lastModel);
				break;
			case MODEL_FISHEYE_TYPE:
				lastModel = defaultModel;
				mModelSwitcher.setImageResource(R.drawable.mode_ball);
				glSurfaceView.setDisplayMode(lastModel); 
				break;
			// VR leaves lastModel unchanged and marks VR as on in the floating menu; the VR
			// display mode itself is applied only after the video opens successfully.
			case MODEL_VR_TYPE:
				mModelSwitcher.setImageResource(R.drawable.mode_ball);
				mFloatMenu.initialVROpen(true);
				break;
			default:
				break;
			}
			// Surface and model must be set before openVideo.
			glSurfaceView.setPlayerSurface();
			glSurfaceView.resetModel();
			glSurfaceView.openVideo();
	        // If the first open leaves state -1, it retries once with the other implementation. If
	        // that also fails, the user chooses between leaving and stopping. useCustomPlayer
	        // keeps the last tried value, so later onResume calls use it.
	        if(glSurfaceView.mCurrentState == GLVideoView.STATE_ERROR){
				useCustomPlayer = !useCustomPlayer;
				glSurfaceView.initialPlayer(mSelectedMedia.getPath(),useCustomPlayer, true);
				glSurfaceView.setPlayerSurface();
				addPlayerListeners();
				glSurfaceView.openVideo();
				if(glSurfaceView.mCurrentState == GLVideoView.STATE_ERROR){
					AlertDialog.Builder builder=new AlertDialog.Builder(LocalPlayerActivity.this);
					builder.setMessage(getString(R.string.player_account_error));
					builder.setPositiveButton(getString(R.string.confirm),
              			  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								onBackPressed();
								}
							})
							.setNegativeButton(getString(R.string.cancel_string),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										handlePlayerStop();
									}
							}).create().show();
	        	}
	        }else{
	        	if(AppBase.getInstance().getDefaultDisplayMode() == ModelType.MODEL_VR_TYPE){
		        	glSurfaceView.setDisplayMode(ModelType.MODEL_VR_TYPE);
	        	}
	        }
		}
	}
	public void onFilterAction(View view){
		
	}

	/**
	 * Starting a drag stops the ticks so they do not move the thumb. Releasing seeks to the
	 * thumb's millisecond value and restarts the ticks at once.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			glSurfaceView.seekTo(seekBar.getProgress());
			mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is in milliseconds, so 61500 shows as 61 seconds.
			int currentPosition = seekBar.getProgress()/1000;
			String currentTimeStr = Tools.timeFormat(currentPosition);
			mTimeLabel.setText(String.format("%s/%s", currentTimeStr,totalTimeStr));
		}
	};
}
