/*
 * Shows one stored photo full screen through a custom GL view, with fading top and bottom bars, a
 * float menu, display-mode switching, deletion and sharing. onCreate builds the views and takes
 * the selected item from the LocalMediaManager data source. Each onResume decodes that item's
 * bitmap on a worker thread and posts it back through mHandler to the GL view. The GL view answers
 * through onFetchDataFinish, which picks the starting display mode and starts rendering, and
 * through onGLEvent once a screenshot is saved. lastModel keeps the last non-VR mode for
 * restoring, and willToShare tells a finished screenshot whether to share it or just report it.
 */
package com.talrenor.medialibrary;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.GLBrowserView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.device.DeleteOperation;
import com.talrenor.model.FloatMenuView;
import com.talrenor.model.MediaStuff;
import com.talrenor.share.ShareValueHolder;
import com.talrenor.util.Constants;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.HorizontalAdjustActivity;
import com.talrenor.wificamera.R;

import java.io.File;
import java.util.LinkedList;

/**
 *
 * Just a browser for local media stuff
 */
public class LocalMediaBrowser extends FragmentActivity implements
		BaseGLView.OnGLViewEventListener, FloatMenuView.OnFloatMenuListener {

	private final static int MSG_AUTO_HIDE_BAR = 0;

	private GLBrowserView glSurfaceView;
	private FrameLayout glPhotoContainer;
	private ProgressBar mLoadingBar;
	private LinearLayout mTopLayout, mBottomLayout;
	private TextView mTitleLabel;
	private ImageView mOperationBtn, mMenuBtn, mFilterBtn, mAdjustBtn;
	private ImageSwitcher mModelSwitcher;
	private CheckBox mSensorSwitcher;

	private IMediaDataSource mDataset;
	private LocalMedia mCurrentFile;

	private ModelType lastModel = ModelType.MODEL_FISHEYE_TYPE;

	private boolean isLoadFinish;
	private boolean isSampleFile;

	private boolean willToShare;
	private FloatMenuView mFloatMenu;
	private boolean isVRModeOpen;

	/**
	 * Built by a field initializer, so it is bound to the looper of the thread that creates the
	 * activity; onResume relies on this to get decoded bitmaps back onto that thread. An auto-hide
	 * message hides both bars.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_AUTO_HIDE_BAR) {
				hideCoverBar(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gl_bowser_layout);
		initialViews();
		initailData();
	}

	private void initialViews() {
		// Thumbnail
		glPhotoContainer = (FrameLayout) findViewById(R.id.bowser_gl_container);
		// The GL view is created in code rather than in the layout and fills the container;
		// registering this activity as listener is what routes onFetchDataFinish, onGLEvent and
		// onSingleTap back here.
		glSurfaceView = new GLBrowserView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		glPhotoContainer.addView(glSurfaceView, params);
		glSurfaceView.setOnGLViewEventListener(this);

		// Loading
		mLoadingBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);

		// Top Cover
		mTopLayout = (LinearLayout) findViewById(R.id.bowser_top_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.bowser_bottom_layout);

		// Title
		mTitleLabel = (TextView) findViewById(R.id.bowser_name_label);

		// Cover function buttons
		mOperationBtn = (ImageView) findViewById(R.id.bowser_operation_btn);
		mOperationBtn.setImageLevel(1);
		mAdjustBtn = (ImageView) findViewById(R.id.bowser_horizontal_adjust_btn);
		mAdjustBtn.setVisibility(View.VISIBLE);
		mMenuBtn = (ImageView) findViewById(R.id.bowser_menu_btn);
		mFilterBtn = (ImageView) findViewById(R.id.bowser_filter_btn);

		mModelSwitcher = (ImageSwitcher) findViewById(R.id.bowser_model_switcher);
		mModelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView iv = new ImageView(LocalMediaBrowser.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setLayoutParams(new ImageSwitcher.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return iv;
			}
		});
		mModelSwitcher.setInAnimation(this, R.anim.bottom_show);
		mModelSwitcher.setOutAnimation(this, R.anim.up_out);

		// Sensor swither
		mSensorSwitcher = (CheckBox) findViewById(R.id.bowser_sensor_switcher);
		// The checkbox only forwards its state to the GL view; onMenuVRModelEnable also unchecks
		// it when VR mode is turned off.
		mSensorSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				glSurfaceView.setSensorEnable(isChecked);
			}
		});

		mFloatMenu = new FloatMenuView(this);
	}

	private void initailData() {
		// Items opened with the "isSample" extra set to true cannot be deleted; see
		// onDeleteAction.
		isSampleFile = getIntent().getBooleanExtra("isSample", false);
		mDataset = LocalMediaManager.getInstance();
		// The data source must already have a selected item, and it must be a LocalMedia, since
		// its name, path, iType and iFile are all used later.
		mCurrentFile = (LocalMedia) mDataset.getSelectedMedia();
		mTitleLabel.setText(mCurrentFile.getName());
	}

    private Bitmap getBitmapFromMedia(MediaStuff mediaFile) {
        Bitmap localBitmap = null;
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        // First pass reads only the image size, without allocating pixels, so the number of spans
        // over the max size can be computed.
        decodeOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaFile.getPath(), decodeOpts);
        int outHeight = decodeOpts.outHeight;
        int outWidth = decodeOpts.outWidth;
        // Spans are rounded up, so an image 2.5 times the max height counts as 3 spans; an image
        // within both limits gives 1 and 1.
        int heightSpans = (int) Math.ceil(outHeight / (float) Constants.MAX_IMAGE_HEIGHT);
        int widthSpans = (int) Math.ceil(outWidth / (float) Constants.MAX_IMAGE_WIDTH);
        int scale = 1;
        if (heightSpans > 1 || widthSpans > 1) {
            // The larger span count wins: 3 height spans and 2 width spans give scale 3.
            scale = heightSpans > widthSpans ? heightSpans : widthSpans;
        } else {
            scale = 1;
        }
        decodeOpts.inJustDecodeBounds = false;
        // The first real decode always samples every second pixel on each axis, whatever scale
        // came to; scale is only used by the retry below.
        decodeOpts.inSampleSize = 2;

        try {
            localBitmap = BitmapFactory.decodeFile(mediaFile.getPath(), decodeOpts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On running out of memory the shared image caches are emptied and a collection
            // requested before one retry at scale + 1, so the 3-span example retries with sample
            // size 4. A second failure is not caught here.
            LruImageCache.getInstance().clearMemoryCache();
            LruImageCache.getInstance().clearRemoteCache();
            System.gc();
            decodeOpts.inSampleSize = scale + 1;
            localBitmap = BitmapFactory.decodeFile(mediaFile.getPath(), decodeOpts);
        }

        return localBitmap;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Called before the load so the bars toggle in the same three-way manner as a user tap on
		// each resume.
		onSingleTap();
		glSurfaceView.onResume();
		mLoadingBar.setVisibility(View.VISIBLE);
		isLoadFinish = false;
		// Decoding runs off the main thread; the result is posted through mHandler so all view
		// updates happen on the handler's thread.
		new Thread() {
			public void run() {
				final Bitmap bitmap = getBitmapFromMedia(mCurrentFile);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// The bitmap is also stored in ShareValueHolder, where other code can
							// reach it. Rendering stops while the GL view fetches the file's mark
							// data for the new size; onFetchDataFinish later hides the loading bar
							// and restarts rendering.
							ShareValueHolder.getInstance().shareBmp = bitmap;
							glSurfaceView
									.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
							glSurfaceView.fetchFileMarkDataOnBack(
									mCurrentFile.getPath(), bitmap.getWidth(),
									bitmap.getHeight(), mCurrentFile.iType);
							glSurfaceView.setBitmap(bitmap);
						} else {
							// On a failed decode no fetch is started, so onFetchDataFinish will
							// not arrive and the loading bar has to be hidden here.
							Tools.showShortToast(LocalMediaBrowser.this,
									getString(R.string.get_image_failed));
							mLoadingBar.setVisibility(View.GONE);
							isLoadFinish = true;
						}
					}
				});
			};
		}.start();
	}

	// ////////////////////////////////////
	// onclick methed
	// ////////////////////////////////////
	public void backAction(View btn) {
		onBackPressed();
	}

	public void onMenuAction(View btn) {
		if (mTopLayout.isShown()) {
			// Outside VR mode both bars are hidden; in VR mode only the top bar.
			hideCoverBar(!isVRModeOpen);
		}
		mFloatMenu.show();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The menu guide shows only in portrait, only if the stored key is false, and at most
			// once per process because the flag bit in AppBase is set before showing it.
			if (!GuideHelper.getValueByKey(GuideHelper.GUIDE_HELPER_3_KEY)
					&& ((AppBase.getInstance().iHelpFlag & GuideHelper.GUIDE_HELPER_3_FLAG) == 0)) {
				AppBase.getInstance().iHelpFlag |= GuideHelper.GUIDE_HELPER_3_FLAG;
				showMenuGuide();
			}
		}
	}

	public void onToAdjustAction(View btn) {
		Intent i = new Intent();
		// Opens the horizontal adjust screen with the file's URI, and only if the file still
		// exists on disk.
		if (mCurrentFile.iFile.exists()) {
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mCurrentFile.iFile));
			i.setComponent(new ComponentName(this,
					HorizontalAdjustActivity.class));
			startActivity(i);
		}
	}

	public void onFilterAction(View btn) {
	}

	public void onModelChangeAction(View btn) {
		// Cycles fisheye, dome, planet, then back to fisheye, updating the switcher icon to match.
		// lastModel is never set to the VR type, so one of these cases always matches.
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
		// Turning VR on locks landscape, forces the sensor on and hides both bars; turning it off
		// returns to any orientation and restores lastModel. Unchecking the switch also fires its
		// listener, which sets the sensor off again.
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
	public void onMenuUpsideDown(boolean upsideDown) {
		glSurfaceView.upsideDownEnable(upsideDown);
	}

	@Override
	public void onMenuClosed() {

	}

	private void onDeleteAction() {
		// Sample files get an information dialog with only a confirm button, and nothing is
		// deleted.
		if (isSampleFile) {
			showAlertDialog(null, getString(R.string.sample_cannot_delete),
					null);
			return;
		}
		final LinkedList<MediaStuff> files = new LinkedList<MediaStuff>();
		files.add(mCurrentFile);
		showAlertDialog(getString(R.string.delete_tips),
				getString(R.string.delete_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteOperation deleteTask = new DeleteOperation(
								LocalMediaBrowser.this, files);
						deleteTask
								.setOnDataOperationListener(new OnDataOperationListener() {
									@Override
									public void onOperationState(int state) {
										// Only state 1 reloads the data source and leaves the
										// browser; any other state keeps the screen open.
										if (state == 1) {
											mDataset.reloadData(true);
											onBackPressed();
										}
									}

									@Override
									public void onOperationCanceled() {
									}
								});
						deleteTask.startDeleteLocal();
					}
				});
	}

	public void onOperationAction(View btn) {
		// Sharing needs a loaded bitmap; before the load finishes or after it fails, the button
		// does nothing.
		if (glSurfaceView.getBitmap() == null) {
			return;
		}
		new AlertDialog.Builder(this).setItems(R.array.share_items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Item 1 shares the original file, if it still exists. Any other item
						// takes a screenshot with willToShare set, and onGLEvent then shares the
						// saved image instead.
						if (i == 1) {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							if (mCurrentFile.iFile.exists()) {
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										AppBase.getInstance().getShareUri(
												mCurrentFile.iFile));
								startActivity(Intent.createChooser(shareIntent,
										getString(R.string.share_to)));
							}
						} else {
							willToShare = true;
							glSurfaceView.takeScreenShot(false);
						}
					}
				}).create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		// Rendering is stopped on pause; the next onResume reloads the bitmap and
		// onFetchDataFinish starts rendering again.
		glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending auto-hide so the handler does not touch views after the activity is
		// gone.
		mHandler.removeMessages(MSG_AUTO_HIDE_BAR);
		super.onDestroy();
	}

	@Override
	public void onSingleTap() {
		// Checked in priority order: an open float menu is closed first, then visible bars are
		// hidden, otherwise bars are shown.
		if (mFloatMenu.isShown()) {
			mFloatMenu.close();
		} else if (mTopLayout.isShown()) {
			hideCoverBar(!isVRModeOpen);
		} else {
			showCoverBar(!isVRModeOpen);
		}
	}

	@Override
	public void onGLEvent(int type, Object extra) {
		// 3: screenshot finished, extra is the saved file
		if (type == GLEvenCode.GL_SCREENSHOT) {
			// willToShare is cleared before the file check, so a failed screenshot during a share
			// neither shares nor shows a toast, and the next screenshot is treated as a normal
			// snapshot.
			if (willToShare) {
				willToShare = false;
				if (extra != null && ((File) extra).exists()) {
					// UI work is wrapped in runOnUiThread so it runs on the main thread whatever
					// thread delivers the event.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									AppBase.getInstance().getShareUri(
											(File) extra));
							startActivity(Intent.createChooser(shareIntent,
									getString(R.string.share_to)));
						}
					});
				}
			} else {
				final boolean resBool = (extra != null && (((File) extra)
						.exists()));
				if (resBool) {
					// Successful snapshots are passed to the media scanner so other apps can index
					// the new file.
					MediaScannerConnection.scanFile(this,
							new String[] { ((File) extra).getPath() }, null,
							null);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (resBool) {
							Tools.showShortToast(LocalMediaBrowser.this,
									getString(R.string.screen_shot_success));
						} else {
							Tools.showShortToast(LocalMediaBrowser.this,
									getString(R.string.screen_shot_failed));
						}
					}
				});
			}
		}
	}

	@Override
	public void onFetchDataFinish(boolean success) {
		mLoadingBar.setVisibility(View.GONE);
		isLoadFinish = true;
		if (success) {
			// The starting mode comes from the app's default display mode. The dome, planet and
			// fisheye cases make it the new lastModel; the VR case keeps the previous lastModel,
			// which VR-off restores, and turns VR on through the float menu.
			ModelType initModel = AppBase.getInstance().getDefaultDisplayMode();
			switch (initModel) {
			case MODEL_DOME_TYPE:
				lastModel = initModel;
				mModelSwitcher.setImageResource(R.drawable.mode_dome);
				glSurfaceView.setDisplayMode(lastModel);
				break;
			case MODEL_PLANET_TYPE:
				lastModel = initModel;
				mModelSwitcher.setImageResource(R.drawable.mode_planet);
				glSurfaceView.setDisplayMode(lastModel);
				break;
			case MODEL_FISHEYE_TYPE:
				lastModel = initModel;
				mModelSwitcher.setImageResource(R.drawable.mode_ball);
				glSurfaceView.setDisplayMode(lastModel);
				break;
			case MODEL_VR_TYPE:
				mModelSwitcher.setImageResource(R.drawable.mode_ball);
				mFloatMenu.initialVROpen(true);
				break;
			default:
				break;
			}
			// Model reset and continuous rendering run for every successful fetch, whichever mode
			// case matched.
			glSurfaceView.resetModel();
			glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);
			Bitmap logo = AppBase.getInstance().getLogoBitmap();
			glSurfaceView.setLogoBitmap(logo);
		} else {
			// A failed fetch offers confirm and cancel; only confirm closes the browser.
			showAlertDialog(getString(R.string.tips),
					getString(R.string.invalid_file),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					});
		}
	}

	/**
	 * With hideBottom false only the top bar is hidden. Any pending auto-hide is always cancelled.
	 */
	protected void hideCoverBar(boolean hideBottom) {
		// One animation instance is shared by both bars, so they fade out together.
		Animation exit = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		mTopLayout.setAnimation(exit);
		mTopLayout.setVisibility(View.GONE);
		if (hideBottom) {
			mBottomLayout.setAnimation(exit);
			mBottomLayout.setVisibility(View.GONE);
		}
		mHandler.removeMessages(MSG_AUTO_HIDE_BAR);
	}

	/**
	 * Unlike hiding, showing leaves any pending auto-hide message in place.
	 */
	protected void showCoverBar(boolean showBottom) {
		Animation enter = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		mTopLayout.setAnimation(enter);
		mTopLayout.setVisibility(View.VISIBLE);
		if (showBottom) {
			mBottomLayout.setAnimation(enter);
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showAlertDialog(String title, String content,
			DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		// With a listener the dialog gets confirm and cancel buttons; without one, a single
		// confirm button that only closes it.
		if (l != null) {
			builder.setPositiveButton(R.string.confirm, l);
			builder.setNegativeButton(R.string.cancel_string, null);
		} else {
			builder.setPositiveButton(R.string.confirm, null);
		}
		builder.create().show();
	}

	private void showMenuGuide() {
		// Highlights the float menu with an overlay that a tap outside cannot dismiss. Its launch
		// button starts the helper app and removes the guide; the checkbox stores its state under
		// GUIDE_HELPER_3_KEY, which onMenuAction reads before showing the guide again.
		NewbieGuide.with(this).setLabel(GuideHelper.GUIDE_HELPER_3_KEY)
				.addGuidePage(
						GuidePage
								.newInstance()
								.addHighLight(
										mFloatMenu
												.getViewById(R.id.float_menu_view))
								.setLayoutRes(R.layout.overlay_local_photo_land,
										R.id.overlay_photo_display_ar_launch,
										R.id.overlay_local_photo_bg)
								.setEverywhereCancelable(false)
								.setOnLayoutInflatedListener(
										new OnLayoutInflatedListener() {
											@Override
											public void onLayoutInflated(
													View view,
													final Controller controller) {
												view.findViewById(
														R.id.overlay_photo_display_ar_launch)
														.setOnClickListener(
																new View.OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		GuideHelper
																				.startARHelperApp(LocalMediaBrowser.this);
																		controller
																				.remove();
																	}
																});
												CheckBox checkBox = (CheckBox) view
														.findViewById(R.id.overlay_photo_display_helper_toggle);
												checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
													@Override
													public void onCheckedChanged(
															CompoundButton buttonView,
															boolean isChecked) {
														GuideHelper
																.setValueByKey(
																		GuideHelper.GUIDE_HELPER_3_KEY,
																		isChecked);
													}
												});
											}
										}))
				.alwaysShow(true)//总是显示
				.show();
	}
}
