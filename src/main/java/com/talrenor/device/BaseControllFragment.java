/*
 * Drives a camera controller screen. It builds the preview layout, hosts an H264PreviewView
 * supplied by a subclass, and maps the shutter to a photo, video, timelapse or live action chosen
 * by mDeviceObject.action and mDeviceObject.isBusy. Subclasses do the device work through the
 * abstract hooks. The protected handlers such as handleActionChanged, handleRecordCompleteByAction
 * and handleTimelapseCompleteByAction update the shared busy flag and redraw the controls. Live
 * streaming gets an RTMP address for the chosen platform, starts it through LivingController and,
 * on success, feeds PushStreamManager with the preview parameters in mPreviewInfo. onAttach must
 * run before onCreateView, because the sound pool, push manager and preview info it creates are
 * handed to the preview view there.
 */
package com.talrenor.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrenor.base.BaseDeviceObject;
import com.talrenor.base.BaseDeviceObject.DeviceAction;
import com.talrenor.base.BaseDeviceObject.DeviceSubAction;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.H264PreviewView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.live.EventData;
import com.talrenor.live.FacebookLiveApi;
import com.talrenor.live.LivePlatformsActivity;
import com.talrenor.live.LivingController;
import com.talrenor.live.OnCustomRequestResult;
import com.talrenor.live.OnLivingEventListener;
import com.talrenor.live.PreviewInfo;
import com.talrenor.live.PushStreamManager;
import com.talrenor.live.SinaLiveApi;
import com.talrenor.live.YouTubeApi;
import com.talrenor.model.CustomButton;
import com.talrenor.util.TimeTools;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.R;

import java.io.IOException;

import mt.libpanoview.common.NativeObject;

/**
 * Implements the GL view listener, so the preview view's taps, events and fetch result come back
 * here; onGLEvent forwards every event unchanged to the subclass hook onGLEventCallback.
 */
public abstract class BaseControllFragment extends BaseFragment
		implements BaseGLView.OnGLViewEventListener {

	/**
	 * Handled by mPreviewHandler: stops the live stream, then shows the offline alert with a
	 * single confirm button.
	 */
	public static final int MSG_LIVE_OFFLINE = 3;
	/**
	 * Handled by mPreviewHandler: adds one second to recordTime, redraws the time label and posts
	 * the next tick.
	 */
	static final int MSG_UPDATE_TIMER = 0;

	ProgressDialog mProgressDlg;
	ProgressBar mLoadingBar;
	/**
	 * Set by onFetchDataFinish on success and by handleActionChanged; until then the album and
	 * settings buttons ignore taps.
	 */
	boolean isReady;
	/// picture buffer and other
	Bitmap originalAlbum;

	/// top layout
	LinearLayout mGLTopLayout;
	TextView mSpaceLeftLabel;
	TextView mResolutionLabel;
	TextView mSubmodeIndicator;
	ImageView mWifiImg;
	ImageView mBattaryImg;
	TextView mTimeLabel;
	CheckBox mSensor;
	CheckBox flipCheckBox;

	FrameLayout mGLContainer;
	H264PreviewView mH264GLView;
	TextView mStateLable;
	/// bottom layout
	FrameLayout mGLBottomLayout;
	ImageView mGLModelIndicator;
	ImageButton mQuitBtn;
	ImageButton mAlbumBtn;
	ImageButton mPreviewModeSwitcher;
	ImageButton mSettingBtn;
	TextView mTakeActionLabel;
	/**
	 * Shutter control; only its press-up event is handled, through OnActionButtonListener.
	 */
	CustomButton mTakeButton;

	FrameLayout mActionChooserView;
	Button mVideoAction;
	Button mCaptureAction;
	Button mTimelapseAction;
	Button mLiveAction;

	CheckBox mAEBtn;
	LinearLayout mAESettingLayout;
	SeekBar mFrontAESeekBar;
	SeekBar mBackAESeekBar;
	TextView mFrontAELabel;
	TextView mBackAELabel;
	TextView mAutoAdjust;
	ImageView mFrontAEAddOne;
	ImageView mFrontAEMinusOne;
	ImageView mBackAEAddOne;
	ImageView mBackAEMinusOne;

	Animation mAlphaAnim;

	/// sound pool
	SoundPool mSoundPool;
	/**
	 * Sample IDs returned by SoundPool.load in onAttach; playSound expects one of these, not a raw
	 * resource ID.
	 */
	int videoCaptureID;
	int photoCaptureID;
	int modeSwitchID;

	/// timer
	int recordTime = 0;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. Message codes other than the two handled here are passed to the
	 * subclass through onHanlderMessage.
	 */
	Handler mPreviewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIMER: {
				recordTime++;
				mTimeLabel.setText(Tools.timeFormat(recordTime));
				// Each tick schedules the next one. The timer therefore runs until something removes
				// MSG_UPDATE_TIMER from the queue.
				this.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
				break;
			}
			case MSG_LIVE_OFFLINE:
				// The stream is stopped before the alert is built; the alert's confirm button has
				// no action of its own.
				stopLivingAction();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.rtmp_offline));
				builder.setPositiveButton(getString(R.string.confirm), null);
				builder.create().show();
				break;
			default:
				onHanlderMessage(msg);
				break;
			}
		}

	};

	/**
	 * Callbacks passed to LivingController.startLiving and stopLiving. Both tell the subclass
	 * first through onLivingEvent, which receives the open state, or -1 on stop.
	 */
	private OnLivingEventListener onLivingListener = new OnLivingEventListener() {

		@Override
		public void onLivingOpen(int state) {
			BaseControllFragment.this.onLivingEvent(state);
			// State 0 is the only success value; any other state is shown to the user as a number
			// inside the network error text.
			if (state == 0) {
				mPushManager.initialAudioStream(44100, 96000);
				// The push stream is configured from the preview size, SPS and PPS held in
				// mPreviewInfo. A live bitrate above 2000000 passes 1 instead of 0, so 2500000
				// gives 1 and exactly 2000000 gives 0.
				int liveBitrate = mLivingControll.getLiveBitrate();
				mPushManager.initialVideoStream("", mPreviewInfo.previewW, mPreviewInfo.previewH,
						mPreviewInfo.previewSPS, mPreviewInfo.previewPPS, 0, liveBitrate > 2000000 ? 1 : 0,
						liveBitrate, 30);
				mPushManager.startPush();
				BaseControllFragment.this.playSound(modeSwitchID);
				// Marking the device busy turns the shutter icon into cancel and hides the quit,
				// album, mode and settings buttons until onLivingStop clears the flag.
				mDeviceObject.isBusy = true;
				BaseControllFragment.this.refreshActionButton();
				BaseControllFragment.this.updateControlUI();
				// A YouTube broadcast event is started on a worker thread because the call does
				// network I/O and can throw IOException.
				if (mLivingControll.iLiveStyle == LivingController.LIVE_YOUTUBE) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							EventData currentEvent = YouTubeApi.getInstance().currentEvent;
							try {
								YouTubeApi.getInstance().startEvent(currentEvent.getId());
							} catch (IOException e) {
								e.printStackTrace();
								// The failure path posts back through mPreviewHandler and undoes
								// the start: the native RTMP client, the push stream and the busy
								// flag are all reset, so the controls return to idle.
								mPreviewHandler.post(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setMessage(String.format(getString(R.string.start_live_network_error),
												403));
										builder.setPositiveButton(getString(R.string.confirm), null);
										builder.create().show();
										NativeObject.getInstance().StopRtmpClient();
										mPushManager.stopPush();
										mLoadingBar.setVisibility(View.GONE);
										mDeviceObject.isBusy = false;
										BaseControllFragment.this.refreshActionButton();
										BaseControllFragment.this.updateControlUI();
									}
								});
							}
						}
					}.start();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(String.format(getString(R.string.start_live_network_error), state));
				builder.setPositiveButton(getString(R.string.confirm), null);
				builder.create().show();
			}
			// Runs on success and on failure, so the spinner and any progress dialog are gone once
			// the open result arrives.
			mLoadingBar.setVisibility(View.GONE);
			BaseControllFragment.this.dismissProgressDialog();
		}

		@Override
		public void onLivingStop() {
			// Busy is cleared before the sound and the UI refresh, so refreshActionButton shows
			// the start icon again.
			BaseControllFragment.this.onLivingEvent(-1);
			mDeviceObject.isBusy = false;
			BaseControllFragment.this.playSound(modeSwitchID);
			mPushManager.stopPush();
			mLoadingBar.setVisibility(View.GONE);
			BaseControllFragment.this.refreshActionButton();
			BaseControllFragment.this.updateControlUI();
		}
	};

	/**
	 * Only the release of the shutter triggers an action; press, move and slide do nothing.
	 */
	private CustomButton.OnSliderButtonListener OnActionButtonListener = new CustomButton.OnSliderButtonListener() {

		@Override
		public void onPressUp() {
			BaseControllFragment.this.onKeyDownAction();
		}

		@Override
		public void onMove() {
		}

		@Override
		public void onPressDown() {
		}

		@Override
		public void onSlide() {
		}
	};

	protected View.OnClickListener onActionSelectedListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Starts as video, so an unknown view ID falls back to video mode. The mode changes
			// only when it differs from the current one, while the chooser panel closes on every
			// tap.
			DeviceAction action = DeviceAction.ACTION_MODE_VIDEO;
			switch (view.getId()) {
			case R.id.action_capture_button:
				action = DeviceAction.ACTION_MODE_PHOTO;
				break;
			case R.id.action_live_button:
				action = DeviceAction.ACTION_MODE_LIVE;
				break;
			case R.id.action_timelapse_button:
				action = DeviceAction.ACTION_MODE_TIMELAPSE;
				break;
			case R.id.action_video_button:
				action = DeviceAction.ACTION_MODE_VIDEO;
				break;
			default:
				break;
			}
			if (action != mDeviceObject.action) {
				changeToActionMode(action);
			}
			setActionChooserPanelVisiable(View.GONE);
		}
	};

	/**
	 * Auto AE sends -1 for both lenses, the same value the step buttons send for the lens they
	 * leave alone, then reloads both bars and labels from mDeviceObject.
	 */
	protected View.OnClickListener mAEEnableAutoAdjust = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AESetAction(-1, -1);
			// Bars hold 240 minus the device AE value and labels show 120 minus it; for
			// iFrontLensAE 100 the bar sits at 140 and the label reads 20.
			mFrontAESeekBar.setProgress(240 - mDeviceObject.iFrontLensAE);
			mFrontAELabel.setText(String.valueOf(120 - mDeviceObject.iFrontLensAE));
			mBackAESeekBar.setProgress(240 - mDeviceObject.iBackLensAE);
			mBackAELabel.setText(String.valueOf(120 - mDeviceObject.iBackLensAE));
		}
	};

	/**
	 * Each arrow moves one bar by one step within 0..240 and sends 240 - progress for that lens,
	 * with -1 for the other. At either end the tap does nothing, so no command is sent.
	 */
	protected View.OnClickListener mAEStepClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == mFrontAEAddOne) {
				int progress = mFrontAESeekBar.getProgress();
				if (progress < 240) {
					progress++;
					mFrontAESeekBar.setProgress(progress);
					// The label equals progress - 120, so it ranges from -120 to 120; progress 121
					// shows 1 and sends 119 to the device.
					mFrontAELabel.setText(String.valueOf(progress - 120));
					AESetAction(240 - progress, -1);
				}
			} else if (view == mFrontAEMinusOne) {
				int progress = mFrontAESeekBar.getProgress();
				if (progress > 0) {
					progress--;
					mFrontAESeekBar.setProgress(progress);
					mFrontAELabel.setText(String.valueOf(progress - 120));
					AESetAction(240 - progress, -1);
				}
			} else if (view == mBackAEAddOne) {
				int progress = mBackAESeekBar.getProgress();
				if (progress < 240) {
					progress++;
					mBackAESeekBar.setProgress(progress);
					mBackAELabel.setText(String.valueOf(progress - 120));
					AESetAction(-1, 240 - progress);
				}
			} else if (view == mBackAEMinusOne) {
				int progress = mBackAESeekBar.getProgress();
				if (progress > 0) {
					progress--;
					mBackAESeekBar.setProgress(progress);
					mBackAELabel.setText(String.valueOf(progress - 120));
					AESetAction(-1, 240 - progress);
				}
			}
		}
	};

	/**
	 * Labels follow the bar while it is dragged, but AESetAction runs only once, when the finger
	 * lifts, using the same 240 - progress mapping as the arrows.
	 */
	protected SeekBar.OnSeekBarChangeListener onAEValueChanged = new SeekBar.OnSeekBarChangeListener() {
		int lastBack;
		int lastFront;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar == mFrontAESeekBar) {
				mFrontAELabel.setText(String.valueOf(progress - 120));
			} else {
				mBackAELabel.setText(String.valueOf(progress - 120));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			lastBack = mBackAESeekBar.getProgress();
			lastFront = mFrontAESeekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			if (seekBar == mFrontAESeekBar) {
				mFrontAELabel.setText(String.valueOf(progress - 120));
				AESetAction(240 - progress, -1);
			} else {
				mBackAELabel.setText(String.valueOf(progress - 120));
				AESetAction(-1, 240 - progress);
			}
		}
	};

	/**
	 * Album taps are ignored until isReady is set.
	 */
	protected View.OnClickListener onOpenAlbumAction = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!isReady) {
				return;
			}
			onAlbumButtonAction();
		}
	};

	protected View.OnClickListener onOpenSettingAction = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (!isReady) {
				return;
			}
			// Settings go to the subclass first; the live platform screen opens only when the
			// subclass returns false while in live mode.
			if (!onSettingsButtonAction() && mDeviceObject.action == DeviceAction.ACTION_MODE_LIVE) {
				onLiveSetting();
			}
		}
	};

	protected View.OnClickListener OnModelIndicatorClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Cycles the indicator level 0, 1, 2, 0 and uses the same number as an index into
			// ModelType.values(), so ModelType needs at least three constants; level 2 wraps to 0.
			int level = (mGLModelIndicator.getDrawable().getLevel() + 1) % 3;
			mGLModelIndicator.setImageLevel(level);
			mH264GLView.setDisplayMode(ModelType.values()[level]);
		}
	};

	protected View.OnClickListener OnQuitAction = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// handleBackAction returns true when it has already dealt with the tap (busy alert or
			// closing the chooser); only otherwise is the disconnect dialog shown.
			if (!handleBackAction()) {
				showDisconnectDialog(getString(R.string.confirm_disconnect_camera));
			}
		}
	};

	/**
	 * The sensor and flip checkboxes only pass their checked state on to the preview view.
	 */
	protected CompoundButton.OnCheckedChangeListener OnSensorChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mH264GLView.setSensorEnable(isChecked);
		}
	};

	protected CompoundButton.OnCheckedChangeListener OnFlipInversionListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mH264GLView.upsideDownEnable(isChecked);
		}
	};

	/**
	 * Panel visibility follows the toggle; onPause unchecks the toggle when it hides the panel, so
	 * the two stay in step.
	 */
	protected CompoundButton.OnCheckedChangeListener OnAESettingToggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mAESettingLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	};

	protected View.OnClickListener onPreviewModeSwitch = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The mode chooser cannot open while a capture, recording, timelapse or live stream is
			// in progress.
			if (!mDeviceObject.isBusy) {
				setActionChooserPanelVisiable(View.VISIBLE);
			}
		}
	};

	///data
	BaseDeviceObject mDeviceObject;
	/**
	 * Created in onAttach and shared with the preview view and the live callbacks.
	 */
	PushStreamManager mPushManager;
	LivingController mLivingControll;
	/**
	 * Handed to the preview view in onCreateView; onLivingOpen reads its width, height, SPS and
	 * PPS to configure the push stream.
	 */
	PreviewInfo mPreviewInfo;

	/**
	 * Receives every mPreviewHandler message whose what is neither MSG_UPDATE_TIMER nor
	 * MSG_LIVE_OFFLINE.
	 */
	abstract void onHanlderMessage(Message msg);
	
	abstract void takeCaptureAction();

	abstract void cancelCaptureAction();

	abstract void startRecordAction();

	abstract void stopRecordAction();

	abstract void startTimelapseAction();

	abstract void stopTimelapseAction();

	abstract void onLivingEvent(int state);

	abstract void OnPreviewEvent(int previewStatus);

	abstract boolean onAlbumButtonAction();

	abstract boolean onSettingsButtonAction();

	/**
	 * Called once in onCreateView; the result must not be null, because its push manager and
	 * preview info are set at once before it joins the GL container.
	 */
	abstract H264PreviewView getSuitablePreviewView();

	/**
	 * Takes one device AE value per lens, computed as 240 minus the bar progress; the step and
	 * drag handlers pass -1 for the lens that is not being changed.
	 */
	abstract boolean AESetAction(int frontAE, int backAE);

	abstract void changeToActionMode(DeviceAction action);

	public abstract boolean connectDevice();

	abstract void onGLEventCallback(int eventType, Object param);

	abstract void onFetchDataSuccess();

	abstract void onFetchDataFailed();


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the screen on while the host window carries this flag.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// API 21 and later build the pool with audio attributes, and older releases use the older
		// constructor; either way at most three sounds play at once on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			mSoundPool = new SoundPool.Builder().setMaxStreams(3)
					.setAudioAttributes(attrBuilder.build()).build();
		} else {
			mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
		}
		// Samples load asynchronously, so a playSound call made before loading ends may play
		// nothing.
		videoCaptureID = mSoundPool.load(activity, R.raw.camera_timer, 1);
		photoCaptureID = mSoundPool.load(activity, R.raw.camera_click, 1);
		modeSwitchID = mSoundPool.load(activity, R.raw.focusbeep, 1);
		mLivingControll = LivingController.getInstance();
		mPushManager = new PushStreamManager(mPreviewHandler);
		mPreviewInfo = new PreviewInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the XML root are not applied by a
		// container.
		View view = inflater.inflate(R.layout.fragment_controller_layout, null);
		mLoadingBar = view.findViewById(com.facebook.R.id.progress_bar);
		mGLContainer = view.findViewById(R.id.preview_gl_container);
		mH264GLView = getSuitablePreviewView();
		mH264GLView.pushManager = mPushManager;
		mH264GLView.previewInfo = mPreviewInfo;
		mH264GLView.setListener(new H264PreviewView.onH264PreviewListener() {

			@Override
			public void previewStatus(int status) {
				// Preview status is moved to the UI thread before any view is touched. A started
				// preview switches the view to continuous rendering and sets the logo.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mLoadingBar.setVisibility(View.GONE);
						if (status == H264PreviewView.PREVIEW_SUCCESS) {
							mH264GLView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
							mH264GLView.setLogoBitmap(AppBase.getInstance().getLogoBitmap());
						}
						OnPreviewEvent(status);
					}
				});
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mGLContainer.addView(mH264GLView, params);
		mH264GLView.setOnGLViewEventListener(this);
		/// top bar
		mGLTopLayout = view.findViewById(R.id.preview_gl_top_layout);
		mSpaceLeftLabel = view.findViewById(R.id.preview_left_space_label);
		mResolutionLabel = view.findViewById(R.id.preview_resolution_flag);
		mSubmodeIndicator = view.findViewById(R.id.preview_submode_flag);
		mWifiImg = view.findViewById(R.id.preview_wifi_indicator);
		mBattaryImg = view.findViewById(R.id.preview_battery_indicator);
		mTimeLabel = view.findViewById(R.id.preview_time_label);
		mSensor = view.findViewById(R.id.preview_sensor_switcher);
		mSensor.setOnCheckedChangeListener(OnSensorChangeListener);

		flipCheckBox = view.findViewById(R.id.preview_flip);
		flipCheckBox.setOnCheckedChangeListener(OnFlipInversionListener);
		/// bottom bar
		mStateLable = (TextView) view.findViewById(R.id.preview_state_label);
		mGLBottomLayout = view.findViewById(R.id.preview_gl_bottom_layout);
		mGLModelIndicator = (ImageView) view.findViewById(R.id.preview_gl_mode_indicator);
		mGLModelIndicator.setOnClickListener(OnModelIndicatorClick);
		mQuitBtn = view.findViewById(R.id.preview_quit_btn);
		mQuitBtn.setOnClickListener(OnQuitAction);
		mAlbumBtn = view.findViewById(R.id.preview_album_btn);
		mAlbumBtn.setOnClickListener(onOpenAlbumAction);
		mPreviewModeSwitcher = view.findViewById(R.id.preview_take_mode_switcher);
		mPreviewModeSwitcher.setOnClickListener(onPreviewModeSwitch);
		mSettingBtn = view.findViewById(R.id.preview_setting_btn);
		mSettingBtn.setOnClickListener(onOpenSettingAction);
		// The indicator starts at the app's default display mode, reduced modulo 3 to the three
		// levels OnModelIndicatorClick cycles through.
		mGLModelIndicator.setImageLevel(AppBase.getInstance().getDefaultDisplayMode().ordinal() % 3);
		mTakeButton = view.findViewById(R.id.preview_taker_btn);
		mTakeButton.setOnSliderButtonListener(OnActionButtonListener);
		mTakeActionLabel = view.findViewById(R.id.preview_take_mode_label);
		/// mode action layout
		mActionChooserView = view.findViewById(R.id.device_action_chooser_layout);
		mVideoAction = view.findViewById(R.id.action_video_button);
		mVideoAction.setOnClickListener(onActionSelectedListener);
		mCaptureAction = view.findViewById(R.id.action_capture_button);
		mCaptureAction.setOnClickListener(onActionSelectedListener);
		mTimelapseAction = view.findViewById(R.id.action_timelapse_button);
		mTimelapseAction.setOnClickListener(onActionSelectedListener);
		mLiveAction = view.findViewById(R.id.action_live_button);
		mLiveAction.setOnClickListener(onActionSelectedListener);
		/// ae
		mAEBtn = view.findViewById(R.id.preview_ae_setting);
		mAEBtn.setOnCheckedChangeListener(OnAESettingToggleListener);
		mAESettingLayout = view.findViewById(R.id.preview_ae_setting_layout);
		mFrontAESeekBar = view.findViewById(R.id.preview_ae_front_seekbar);
		mFrontAESeekBar.setOnSeekBarChangeListener(onAEValueChanged);
		mBackAESeekBar = view.findViewById(R.id.preview_ae_back_seekbar);
		mBackAESeekBar.setOnSeekBarChangeListener(onAEValueChanged);
		mFrontAELabel = view.findViewById(R.id.preview_ae_front_label);
		mBackAELabel = view.findViewById(R.id.preview_ae_back_label);
		mAutoAdjust = view.findViewById(R.id.preview_ae_auto_adjust);
		mAutoAdjust.setOnClickListener(mAEEnableAutoAdjust);
		mFrontAEAddOne = view.findViewById(R.id.preview_ae_front_add);
		mFrontAEAddOne.setOnClickListener(mAEStepClickListener);
		mFrontAEMinusOne = view.findViewById(R.id.preview_ae_front_minus);
		mFrontAEMinusOne.setOnClickListener(mAEStepClickListener);
		mBackAEAddOne = view.findViewById(R.id.preview_ae_back_add);
		mBackAEAddOne.setOnClickListener(mAEStepClickListener);
		mBackAEMinusOne = view.findViewById(R.id.preview_ae_back_minus);
		mBackAEMinusOne.setOnClickListener(mAEStepClickListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		/////////// preview gl view
		mH264GLView.onResume();
		updateUI();
		refreshActionButton();
	}

	/**
	 * After a capture only the remaining-photo counter is refreshed.
	 */
	protected void handleCaptureComplete() {
		mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
	}

	/**
	 * INVISIBLE keeps the buttons' space, so the layout does not shift. While busy, the time label
	 * is shown for video, timelapse video and live; in photo or timelapse photo mode its
	 * visibility is left as it was.
	 */
	protected void updateControlUI() {
		boolean isBusy = mDeviceObject.isBusy;
		if (isBusy) {
			mQuitBtn.setVisibility(View.INVISIBLE);
			mAlbumBtn.setVisibility(View.INVISIBLE);
			mPreviewModeSwitcher.setVisibility(View.INVISIBLE);
			mSettingBtn.setVisibility(View.INVISIBLE);

			if (mDeviceObject.action == DeviceAction.ACTION_MODE_VIDEO
					|| (mDeviceObject.action == DeviceAction.ACTION_MODE_TIMELAPSE
					&& mDeviceObject.subAction == DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO)
					|| mDeviceObject.action == DeviceAction.ACTION_MODE_LIVE) {
				mTimeLabel.setVisibility(View.VISIBLE);
			}
		} else {
			mQuitBtn.setVisibility(View.VISIBLE);
			mAlbumBtn.setVisibility(View.VISIBLE);
			mPreviewModeSwitcher.setVisibility(View.VISIBLE);
			mSettingBtn.setVisibility(View.VISIBLE);
			mTimeLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * isOk true enters the recording state: busy is set and a one-second timer counts on from the
	 * current recordTime. isOk false stops the timer, fades the label out, resets recordTime to 0
	 * and clears busy.
	 */
	protected void handleRecordCompleteByAction(boolean isOk) {
		playSound(videoCaptureID);
		mLoadingBar.setVisibility(View.GONE);

		if (isOk) {
			mTimeLabel.setVisibility(View.VISIBLE);
			mTimeLabel.setText(Tools.timeFormat(recordTime));
			mDeviceObject.isBusy = true;
			refreshActionButton();
			updateControlUI();
			// For WIFI_ICATCH_TYPE any pending tick is removed first, so exactly one tick chain
			// runs from here; other device types post a new tick directly.
			if (mDeviceObject.type == BaseDeviceObject.DeviceType.WIFI_ICATCH_TYPE) {
				mPreviewHandler.removeMessages(MSG_UPDATE_TIMER);
				Message msg = mPreviewHandler.obtainMessage(MSG_UPDATE_TIMER);
				msg.arg1 = 1;
				mPreviewHandler.sendMessageDelayed(msg, 1000);
			} else {
				mPreviewHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 1000);
			}
		} else {
			mPreviewHandler.removeMessages(MSG_UPDATE_TIMER);
			// The label is hidden in onAnimationEnd, after the fade has played, not at once.
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mTimeLabel.setVisibility(View.INVISIBLE);
				}

			});
			mTimeLabel.startAnimation(anim);
			mDeviceObject.isBusy = false;
			recordTime = 0;
			updateControlUI();
			refreshActionButton();
		}
	}

	/**
	 * Works like handleRecordCompleteByAction, but the clock runs only for timelapse video;
	 * timelapse photo goes busy without a visible timer.
	 */
	protected void handleTimelapseCompleteByAction(boolean isOk) {
		playSound(videoCaptureID);
		mLoadingBar.setVisibility(View.GONE);

		if (isOk) {
			mDeviceObject.isBusy = true;
			updateControlUI();
			refreshActionButton();
			if (mDeviceObject.subAction == DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO) {
				mTimeLabel.setVisibility(View.VISIBLE);
				mTimeLabel.setText(Tools.timeFormat(recordTime));
				mPreviewHandler.removeMessages(MSG_UPDATE_TIMER);
				Message msg = mPreviewHandler.obtainMessage(MSG_UPDATE_TIMER);
				msg.arg1 = 1;
				mPreviewHandler.sendMessageDelayed(msg, 1000);
			}
		} else {
			// The fade runs only when the label is on screen; the timer is stopped and recordTime
			// reset in either case.
			if (mTimeLabel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mTimeLabel.setVisibility(View.INVISIBLE);
					}

				});
				mTimeLabel.startAnimation(anim);
			}
			mPreviewHandler.removeMessages(MSG_UPDATE_TIMER);
			mDeviceObject.isBusy = false;
			recordTime = 0;
			updateControlUI();
			refreshActionButton();
		}
	}

	/**
	 * Stores the new mode, derives its sub-mode from the device settings, redraws everything and
	 * then marks the fragment ready.
	 */
	protected void handleActionChanged(DeviceAction action) {
		playSound(modeSwitchID);
		mDeviceObject.action = action;
		mSubmodeIndicator.setVisibility(View.GONE);
		switch (mDeviceObject.action) {
		case ACTION_MODE_PHOTO:
			// iPhotoMode is used as an ordinal into DeviceSubAction, so it must index a valid
			// constant. Video, timelapse and live choose between two sub-modes from a 0/1 setting,
			// where 1 picks the second one.
			mDeviceObject.subAction = DeviceSubAction.values()[mDeviceObject.iPhotoMode];
			break;
		case ACTION_MODE_VIDEO:
			mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_VIDEO_DEFAULT;
			if (mDeviceObject.iVideoMode == 1)
				mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_VIDEO_LOOP;
			break;
		case ACTION_MODE_TIMELAPSE:
			mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO;
			if (mDeviceObject.iTimelapseType == 1)
				mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO;
			break;
		case ACTION_MODE_LIVE:
			mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_LIVE_YOUTUBE;
			if (mDeviceObject.iLivePlatform == 1)
				mDeviceObject.subAction = DeviceSubAction.SUB_ACTION_LIVE_FACEBOOK;
			break;
		default:
			break;
		}
		refreshActionButton();
		updateUI();
		updateControlUI();
		isReady = true;
	}

	/**
	 * Returns true when the back press is consumed: a busy device shows an alert and stays on
	 * screen, and an open chooser panel is closed.
	 */
	public boolean handleBackAction() {
		if (mDeviceObject.isBusy) {
			((BaseActivity) getActivity()).showAlertDialog(null,"Camera is busy",null,true);
			return true;
		} else if (mActionChooserView.isShown()) {
			setActionChooserPanelVisiable(View.GONE);
			return true;
		}
		return false;
	}

	public void onKeyDownAction() {
		// Taps that TimeTools reports as fast clicks are dropped. In each mode isBusy works as a
		// toggle: when idle the action starts, when busy it is stopped or cancelled.
		if (TimeTools.isFastClick()) {
			return;
		}
		if (mDeviceObject.action == DeviceAction.ACTION_MODE_PHOTO) {
			if (!mDeviceObject.isBusy) {
				takeCaptureAction();
			} else {
				cancelCaptureAction();
			}
		} else if (mDeviceObject.action == DeviceAction.ACTION_MODE_VIDEO) {
			if (!mDeviceObject.isBusy) {
				startRecordAction();
			} else {
				stopRecordAction();
			}
		} else if (mDeviceObject.action == DeviceAction.ACTION_MODE_TIMELAPSE) {
			if (!mDeviceObject.isBusy) {
				startTimelapseAction();
			} else {
				stopTimelapseAction();
			}
		} else if (mDeviceObject.action == DeviceAction.ACTION_MODE_LIVE) {
			if (!mDeviceObject.isBusy) {
				startLivingAction();
			} else {
				stopLivingAction();
			}
		}
	}

	/**
	 * Redraws the top and bottom bars for the current mode from mDeviceObject; the battery and AE
	 * controls are refreshed for every mode after the switch.
	 */
	protected void updateUI() {
		switch (mDeviceObject.action) {
		case ACTION_MODE_PHOTO: {
			mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
			mResolutionLabel.setText(mDeviceObject.formatImageSize(mDeviceObject.currentImageSize));
			// The sub-mode badge is hidden only for plain capture; timer, auto and sequence each
			// get an icon and a text.
			mSubmodeIndicator.setVisibility(mDeviceObject.subAction
													== DeviceSubAction.SUB_ACTION_CAPTURE_DEFAULT
													? View.INVISIBLE : View.VISIBLE);
			if (mDeviceObject.subAction != DeviceSubAction.SUB_ACTION_CAPTURE_DEFAULT) {
				String text;
				Drawable drawable = null;
				switch (mDeviceObject.subAction) {
				case SUB_ACTION_PHOTO_TIMER:
					drawable = getResources().getDrawable(R.mipmap.flag_photo_timer);
					// Timer and sequence texts come from the device's option lists, indexed by the
					// stored selection; auto shows its value in seconds, so 5 becomes "5s".
					text = mDeviceObject.supportTimerCapture.get(mDeviceObject.iPhotoTimerValue).showString;
					mSubmodeIndicator.setText(text);
					break;
				case SUB_ACTION_PHOTO_AUTO:
					drawable = getResources().getDrawable(R.drawable.flag_timelapse_capture);
					text = String.format("%ds", mDeviceObject.iPhotoAutoValue);
					mSubmodeIndicator.setText(text);
					break;
				case SUB_ACTION_PHOTO_SEQUENCE:
					drawable = getResources().getDrawable(R.mipmap.flag_photo_sequence);
					text = mDeviceObject.supportSequenceCapture.get(mDeviceObject.iPhotoSequenceValue).showString;
					mSubmodeIndicator.setText(text);
					break;
				default:
					break;
				}
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSubmodeIndicator.setCompoundDrawables(drawable, null, null, null);
			}
			mTakeActionLabel.setText("Photo");
			mPreviewModeSwitcher.setImageResource(R.mipmap.mode_capture);
			break;
		}
		case ACTION_MODE_VIDEO: {
			mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));
			mResolutionLabel.setText(mDeviceObject.formatVideoSize(mDeviceObject.currentVideoSize));
			mSubmodeIndicator.setVisibility(mDeviceObject.subAction == DeviceSubAction.SUB_ACTION_VIDEO_DEFAULT
													? View.INVISIBLE : View.VISIBLE);
			mSubmodeIndicator.setText("");
			if (mDeviceObject.subAction == DeviceSubAction.SUB_ACTION_VIDEO_LOOP) {
				Drawable drawable = getResources().getDrawable(R.mipmap.flag_video_loop);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSubmodeIndicator.setCompoundDrawables(drawable, null, null, null);
				String text = mDeviceObject.supportVideoLoopValues.get(mDeviceObject.iVideoLoopValue).showString;
				mSubmodeIndicator.setText(text);
			}
			mTakeActionLabel.setText("Video");
			mPreviewModeSwitcher.setImageResource(R.mipmap.mode_video);
			break;
		}
		case ACTION_MODE_TIMELAPSE: {
			mSpaceLeftLabel.setText(Tools.timeFormat(mDeviceObject.iVideoLeftSeconds));
			mResolutionLabel.setText(mDeviceObject.formatVideoSize(mDeviceObject.currentVideoSize));
			mSubmodeIndicator.setVisibility(View.VISIBLE);
			// An interval of 0 shows OFF; any other value shows seconds, so 10 shows "10s".
			if (mDeviceObject.iTimeLapseVideoInterval == 0) {
				mSubmodeIndicator.setText("OFF");
			} else {
				String str = String.format("%ds", mDeviceObject.iTimeLapseVideoInterval);
				mSubmodeIndicator.setText(str);
			}
			Drawable drawable = getResources().getDrawable(R.drawable.flag_timelapse_video);
			if (mDeviceObject.subAction == DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO) {
				drawable = getResources().getDrawable(R.drawable.flag_timelapse_capture);
				mSpaceLeftLabel.setText(String.valueOf(mDeviceObject.iPhotoLeftNumber));
				mResolutionLabel.setText(mDeviceObject.formatImageSize(mDeviceObject.currentImageSize));
				// A photo interval of 1 is written back to the device object as 3 before display,
				// so 1 shows "3s"; 0 still shows OFF, and other values pass through unchanged.
				mDeviceObject.iTimeLapsePhotoInterval = mDeviceObject.iTimeLapsePhotoInterval != 1
																? mDeviceObject.iTimeLapsePhotoInterval : 3;
				if (mDeviceObject.iTimeLapsePhotoInterval == 0) {
					mSubmodeIndicator.setText("OFF");
				} else {
					String str = String.format("%ds", mDeviceObject.iTimeLapsePhotoInterval);
					mSubmodeIndicator.setText(str);
				}
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mSubmodeIndicator.setCompoundDrawables(drawable, null, null, null);
			mTakeActionLabel.setText("Timelapse");
			mPreviewModeSwitcher.setImageResource(R.mipmap.mode_timelapse);
			break;
		}
		case ACTION_MODE_LIVE: {
			// Live mode has no storage counter, so the space label is cleared.
			mResolutionLabel.setText(mDeviceObject.currentLiveResolution);
			mSpaceLeftLabel.setText("");
			mSubmodeIndicator.setVisibility(View.INVISIBLE);
			mTakeActionLabel.setText("Live");
			mPreviewModeSwitcher.setImageResource(R.mipmap.mode_live);
			break;
		}
		default:
			break;
		}
		/// update battery level
		mBattaryImg.setImageLevel(Math.min(4, Math.max(mDeviceObject.iBatteryLevel, 0)));
		/// ae layout
		mFrontAESeekBar.setProgress(240 - mDeviceObject.iFrontLensAE);
		mFrontAELabel.setText(String.valueOf(120 - mDeviceObject.iFrontLensAE));
		mBackAESeekBar.setProgress(240 - mDeviceObject.iBackLensAE);
		mBackAELabel.setText(String.valueOf(120 - mDeviceObject.iBackLensAE));
	}

	public void startLivingAction() {
		// The spinner appears at once; each branch either hides it on error or leaves it for the
		// live callbacks to hide.
		mLoadingBar.setVisibility(View.VISIBLE);

		// YouTube uses the current event's ingestion address, Facebook and Sina fetch a URL
		// asynchronously, RTMP uses a URL the user entered, and any other value asks the user to
		// pick a platform.
		switch (mLivingControll.iLiveStyle) {
		case LivingController.LIVE_YOUTUBE: {
			String liveIngestion = null;
			String errorMessage = null;
			// Without a current YouTube event, the error text is passed on and no stream starts.
			if (YouTubeApi.getInstance().currentEvent != null) {
				liveIngestion = YouTubeApi.getInstance().currentEvent.getIngestionAddress();
			} else {
				errorMessage = getString(R.string.no_live_event_tips);
			}
			handleRtmpResult(liveIngestion, errorMessage);
			break;
		}
		// Facebook and Sina reply through OnCustomRequestResult; success and error both end in
		// handleRtmpResult.
		case LivingController.LIVE_FACEBOOK: {
			FacebookLiveApi.getInstance().fetchPublishStreamURL(new OnCustomRequestResult() {
				@Override
				public void onCompleted(String requestResult) {
					handleRtmpResult(requestResult, null);
				}

				@Override
				public void onError(String message) {
					handleRtmpResult(null, message);
				}

			});
			break;
		}
		case LivingController.LIVE_SINA: {
			SinaLiveApi.getInstance().fetchPublishStreamURL(new OnCustomRequestResult() {
				@Override
				public void onCompleted(String requestResult) {
					handleRtmpResult(requestResult, null);
				}

				@Override
				public void onError(String message) {
					handleRtmpResult(null, message);
				}

			});
			break;
		}
		case LivingController.LIVE_RTMP: {
			String liveIngestion = null;
			String errorMessage = null;
			if (mLivingControll.selfRtmpUrl != null) {
				liveIngestion = mLivingControll.selfRtmpUrl;
			} else {
				errorMessage = "No RTMP URL";
			}
			handleRtmpResult(liveIngestion, errorMessage);
			break;
		}
		// Any other iLiveStyle hides the spinner and asks the user to open the live settings.
		default: {
			mLoadingBar.setVisibility(View.GONE);
			((BaseActivity) getActivity()).showConfirmDialog(null,
					getString(R.string.no_live_platform_tips),
					new BaseActivity.OnDialogFeedback() {
						@Override
						public void onClickAction(boolean isOK) {
							if (isOK) {
								onLiveSetting();
							}
						}
					}, true);
			break;
		}
		}
	}

	/**
	 * The only call to startLiving in this class. A null result shows the error with a button that
	 * opens the live settings; a non-null result starts the stream, and onLivingListener handles
	 * what follows.
	 */
	private void handleRtmpResult(String result, String error) {
		if (result == null) {
			mLoadingBar.setVisibility(View.GONE);
			dismissProgressDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(error);
			builder.setPositiveButton(getString(R.string.confirm),
									  new DialogInterface.OnClickListener() {
										  @Override
										  public void onClick(DialogInterface dialog, int which) {
											  onLiveSetting();
										  }
									  });
			builder.setNegativeButton(getString(R.string.cancel_string), null);
			builder.create().show();
		} else {
			mLivingControll.startLiving(getActivity(), result, onLivingListener);
		}

	}

	/**
	 * Platform teardown runs on a worker thread, then stopLiving is called on the UI thread; its
	 * onLivingStop callback clears busy and hides the spinner shown here.
	 */
	public void stopLivingAction() {
		mLoadingBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (mLivingControll.iLiveStyle == LivingController.LIVE_YOUTUBE) {
					String id = YouTubeApi.getInstance().currentEvent.getId();
					try {
						YouTubeApi.getInstance().endEvent(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The event is cleared even when endEvent fails, so the next YouTube start
					// needs a new current event.
					YouTubeApi.getInstance().currentEvent = null;
				} else if (mLivingControll.iLiveStyle == LivingController.LIVE_FACEBOOK) {
					FacebookLiveApi.getInstance().stopLiveStream();
					FacebookLiveApi.getInstance().mCurrentLive = null;
				} else if (mLivingControll.iLiveStyle == LivingController.LIVE_SINA) {
					SinaLiveApi.getInstance().stopLiveStream();
					SinaLiveApi.getInstance().mLiveObj = null;
				}
				// Returns to the UI thread before stopLiving, because its onLivingStop callback
				// updates views.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLivingControll.stopLiving(getActivity(), onLivingListener);
					}
				});

			}
		}.start();
	}

	/**
	 * Opens the live platform screen; it is reached from settings in live mode, from RTMP error
	 * dialogs and from the no-platform prompt.
	 */
	public void onLiveSetting() {
		Intent intent = new Intent(getActivity(), LivePlatformsActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.left_in, android.R.anim.fade_out);
	}

	///// ============ sound operation ==========/
	public void playSound(int resId) {
		// playSound does nothing when the device is muted or before the pool exists.
		if (mDeviceObject.isMute) {
			return;
		}
		if (mSoundPool != null) {
			mSoundPool.play(resId, 1, 1, 0, 0, 1);
		}
	}

	public void refreshActionButton() {
		// Photo mode always shows the capture icon; the other modes show their start icon when
		// idle and the cancel icon while busy.
		switch (mDeviceObject.action) {
		case ACTION_MODE_PHOTO:
			mTakeButton.setImageResource(R.mipmap.action_capture);
			break;
		case ACTION_MODE_VIDEO: {
			int id = !mDeviceObject.isBusy
							 ? R.mipmap.action_record_start : R.mipmap.action_cancel;
			mTakeButton.setImageResource(id);
			break;
		}
		case ACTION_MODE_TIMELAPSE: {
			int id = !mDeviceObject.isBusy
							 ? R.mipmap.action_timelapse : R.mipmap.action_cancel;
			mTakeButton.setImageResource(id);
			break;
		}
		case ACTION_MODE_LIVE: {
			int id = !mDeviceObject.isBusy
							 ? R.mipmap.action_live : R.mipmap.action_cancel;
			mTakeButton.setImageResource(id);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Any earlier dialog is dismissed first. The new one cannot be cancelled by the user, so it
	 * stays until dismissProgressDialog runs.
	 */
	public void showProgressDialog(String msg) {
		dismissProgressDialog();
		mProgressDlg = new ProgressDialog(getContext());
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(msg);
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
	}

	public void dismissProgressDialog() {
		// The reference is cleared only when the dialog was showing.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	/**
	 * Any value other than VISIBLE plays the zoom-out animation, and the visibility is applied
	 * right after the animation starts.
	 */
	protected void setActionChooserPanelVisiable(int visibility) {
		Animation anim;
		if (visibility == View.VISIBLE) {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
			mActionChooserView.startAnimation(anim);
		} else {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
			mActionChooserView.startAnimation(anim);
		}
		mActionChooserView.setVisibility(visibility);
	}

	/////============== create dialog ===============////

	public void showDisconnectDialog(String dialogMsg) {
		// The host must be a CameraMainActivity, or the cast throws ClassCastException; confirming
		// finishes that activity through confirmQuit.
		CameraMainActivity activity = (CameraMainActivity) getActivity();
		activity.showConfirmDialog(getString(R.string.tips),
				dialogMsg, new BaseActivity.OnDialogFeedback() {
					@Override
					public void onClickAction(boolean isOK) {
						if (isOK) {
							confirmQuit();
						}
					}
				}, false);
	}

	/**
	 * Finishes the host activity with a custom exit transition.
	 */
	void confirmQuit() {
		getActivity().finish();
		getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_gone);
	}

	protected void startTakeButtonAnimation() {
		// Each call replaces mAlphaAnim; stopTakeButtonAnimation cancels the latest one, and a
		// second stop does nothing.
		mAlphaAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.infinite_alpha);
		mAlphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Resetting on end returns the animation to its starting values.
				animation.reset();
			}

		});
		mTakeButton.startAnimation(mAlphaAnim);
	}

	protected void stopTakeButtonAnimation() {
		if (mAlphaAnim != null) {
			mAlphaAnim.cancel();
			mAlphaAnim = null;
		}
	}

	@Override
	public void onSingleTap() {

	}

	@Override
	public void onGLEvent(int eventType, Object param) {
		onGLEventCallback(eventType, param);
	}

	@Override
	public void onFetchDataFinish(boolean ok) {
		// A successful fetch marks the fragment ready before the subclass hook runs; a failure
		// offers to disconnect and then notifies the subclass.
		if (ok) {
			isReady = true;
			onFetchDataSuccess();
		} else {
			showDisconnectDialog(getString(R.string.invalid_device));
			onFetchDataFailed();
		}
	}

	////============ ON PAUSE ==============////
	@Override
	public void onPause() {
		super.onPause();
		// Preview stops with the clean-screen state. An open AE panel is closed and its toggle
		// unchecked, so both agree on the next resume.
		mH264GLView.onPause();
		mH264GLView.stopPreview(VoutOpengl.RENDER_STATE_STOPED_AND_CLEANSCREEN);
		if (mAESettingLayout.isShown()) {
			mAESettingLayout.setVisibility(View.GONE);
			mAEBtn.setChecked(false);
		}
		// A live stream is not kept across a pause: the stop is requested and busy is cleared at
		// once, before the asynchronous onLivingStop arrives.
		if (mDeviceObject.isBusy
				&& mDeviceObject.action == DeviceAction.ACTION_MODE_LIVE) {
			stopLivingAction();
			mDeviceObject.isBusy = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		// Releases the pool created in onAttach.
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// A running recording timer would otherwise keep rescheduling itself.
		mPreviewHandler.removeMessages(MSG_UPDATE_TIMER);
		super.onDetach();
	}

}
