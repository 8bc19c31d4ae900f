/*
 * Lets the user change a photo's orientation on three axes and saves the rendered result as a new
 * JPEG. The photo path comes from the launching intent. onResume decodes a downsampled copy on a
 * worker thread and hands it to a GLWorldMapView, and rendering starts in planet mode when the
 * view calls onFetchDataFinish. Seek bars and plus/minus buttons feed the three angles to the view
 * through one shared listener. Saving requests a screenshot; the GL_SCREENSHOT event copies the
 * file into the photo folder and posts a message to a main-thread handler that shows the success
 * dialog.
 */
package com.talrenor.wificamera;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.GLWorldMapView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.model.MediaType;
import com.talrenor.util.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HorizontalAdjustActivity extends FragmentActivity implements BaseGLView.OnGLViewEventListener {
    private FrameLayout glPhotoContainer;
    private GLWorldMapView glSurfaceView;
    private String filePath;
    private Bitmap imageRef;
    private SeekBar mXSeekBar;
    private SeekBar mYSeekBar;
    private SeekBar mZSeekBar;
    private TextView xValueLabel;
    private TextView yValueLabel;
    private TextView zValueLabel;
    protected ProgressDialog mProgressDlg;

    /**
     * Created in onCreate, so it is bound to the main looper and its messages run on the UI thread
     * whichever thread posts them.
     */
    private CustomHandler mHandler;
    private String sOutputPath;

    /**
     * One listener serves all three seek bars and tells them apart by identity; the plus/minus
     * buttons also call its stop-tracking method directly with null, which works because that
     * method never reads its argument.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == mXSeekBar)
                xValueLabel.setText(String.valueOf(progress));
            else if (seekBar == mYSeekBar)
                yValueLabel.setText(String.valueOf(progress));
            else if (seekBar == mZSeekBar)
                zValueLabel.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Angles are read only when a drag ends, so the view is not updated on every step; the
            // view takes them in y, x, z order.
            float yPara = mYSeekBar.getProgress();
            float xPara = mXSeekBar.getProgress();
            float zPara = mZSeekBar.getProgress();
            glSurfaceView.changeHorizontalParam(yPara, xPara, zPara);
        }
    };

    private int[] resolution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, and the screen stays on while the activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.horizontal_adjust_layout);

        // Only the Uri's path component is kept, and it is later opened as a file path.
        Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        filePath = imageUri.getPath();

        mHandler = new CustomHandler();
        initialViews();
    }

    private void initialViews() {
        glPhotoContainer = (FrameLayout) findViewById(R.id.horizontal_adjust_gl_container);
        glSurfaceView = new GLWorldMapView(this);
        // The view's height is half the screen width plus 20 pixels; on a screen 1080 pixels wide
        // that is 560.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppBase.getInstance().iScreenWidth / 2 + 20);
        glPhotoContainer.addView(glSurfaceView, params);
        glSurfaceView.setOnGLViewEventListener(this);

        mXSeekBar = (SeekBar) findViewById(R.id.horizontal_adjust_x_seekbar);
        mXSeekBar.setOnSeekBarChangeListener(mSeekBarChanged);
        xValueLabel = (TextView) findViewById(R.id.horizontal_adjust_x_value_label);

        mYSeekBar = (SeekBar) findViewById(R.id.horizontal_adjust_y_seekbar);
        mYSeekBar.setOnSeekBarChangeListener(mSeekBarChanged);
        yValueLabel = (TextView) findViewById(R.id.horizontal_adjust_y_value_label);

        mZSeekBar = (SeekBar) findViewById(R.id.horizontal_adjust_z_seekbar);
        mZSeekBar.setOnSeekBarChangeListener(mSeekBarChanged);
        zValueLabel = (TextView) findViewById(R.id.horizontal_adjust_z_value_label);
    }

    @Override
    protected void onResume() {
        super.onResume();

        glSurfaceView.onResume();

        // The photo is decoded again on every resume, on a worker thread; rendering stays stopped
        // until the view's fetch finishes.
        new Thread() {
            @Override
            public void run() {
                super.run();
                imageRef = getBitmapFromPath(filePath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, from a missing file or an out-of-memory decode, leaves
                        // the view empty.
                        if (imageRef != null) {
                            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
                            glSurfaceView.fetchFileMarkDataOnBack(filePath,
                                    imageRef.getWidth(), imageRef.getHeight(), MediaType.LOCAL_PHOTO);
                            glSurfaceView.setBitmap(imageRef);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap getBitmapFromPath(String path) {
        Bitmap bitmap = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;
        // Each side is divided by its target (640 wide, 320 high) and rounded up, and the larger
        // ratio becomes the sample size: a 5376 by 2688 photo gives ceil(8.4) = 9 on both sides,
        // so inSampleSize is 9, which the decoder may lower to a power of two. If the bounds pass
        // fails, both dimensions are -1, both ratios round to 0, and the size stays 1.
        int h = (int) Math.ceil(height / 320f);
        int w = (int) Math.ceil(width / 640f);
        int sampleSize = 1;
        if (h > 1 || w > 1)
            sampleSize = h > w ? h : w;

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void backAction(View view) {
        onBackPressed();
    }

    /**
     * Each minus button lowers its own axis by one without going below 0; the angles are sent to
     * the view only if a value changed.
     */
    public void OnMinusAction(View view) {
        int id = view.getId();
        boolean adjusted = false;
        if (id == R.id.horizontal_adjust_x_minus) {
            int xPara = mXSeekBar.getProgress();
            if (xPara > 0) {
                adjusted = true;
                xPara--;
                mXSeekBar.setProgress(xPara);
                xValueLabel.setText(String.valueOf(xPara));
            }
        } else if (id == R.id.horizontal_adjust_y_minus) {
            int yPara = mYSeekBar.getProgress();
            if (yPara > 0) {
                adjusted = true;
                yPara--;
                mYSeekBar.setProgress(yPara);
                yValueLabel.setText(String.valueOf(yPara));
            }
        } else if (id == R.id.horizontal_adjust_z_minus) {
            int zPara = mZSeekBar.getProgress();
            if (zPara > 0) {
                adjusted = true;
                zPara--;
                mZSeekBar.setProgress(zPara);
                zValueLabel.setText(String.valueOf(zPara));
            }
        }
        if (adjusted) {
            mSeekBarChanged.onStopTrackingTouch(null);
        }
    }

    /**
     * Works like OnMinusAction but raises the axis by one, stopping at 360.
     */
    public void OnAddAction(View view) {
        int id = view.getId();
        boolean adjusted = false;
        if (id == R.id.horizontal_adjust_x_add) {
            int xPara = mXSeekBar.getProgress();
            if (xPara < 360) {
                adjusted = true;
                xPara++;
                mXSeekBar.setProgress(xPara);
                xValueLabel.setText(String.valueOf(xPara));
            }
        } else if (id == R.id.horizontal_adjust_y_add) {
            int yPara = mYSeekBar.getProgress();
            if (yPara < 360) {
                adjusted = true;
                yPara++;
                mYSeekBar.setProgress(yPara);
                yValueLabel.setText(String.valueOf(yPara));
            }
        } else if (id == R.id.horizontal_adjust_z_add) {
            int zPara = mZSeekBar.getProgress();
            if (zPara < 360) {
                adjusted = true;
                zPara++;
                mZSeekBar.setProgress(zPara);
                zValueLabel.setText(String.valueOf(zPara));
            }
        }
        if (adjusted) {
            mSeekBarChanged.onStopTrackingTouch(null);
        }
    }

    public void OnAdjustAction(View view) {
        float yPara = mYSeekBar.getProgress();
        float xPara = mXSeekBar.getProgress();
        float zPara = mZSeekBar.getProgress();
        // When all three angles are 0 nothing is saved; otherwise the screenshot arrives later in
        // onGLEvent.
        if (yPara == 0 && xPara == 0 && zPara == 0) {
            showAlertDialog("", "There is no change.", null);
        } else {
            glSurfaceView.takeScreenShot(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
        // Rendering is stopped after the view pauses; onFetchDataFinish restarts it after the next
        // load.
        glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_STOPED);
    }

    @Override
    public void onGLEvent(int code, Object object) {
        switch (code) {
            // screenshot file ready
            case GLEvenCode.GL_SCREENSHOT:
                if (object != null) {
                    File screenShotFile = (File) object;
                    if (screenShotFile.exists()) {
                        // The file name has one-second resolution, so two saves within the same
                        // second get the same name.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String filenameString = sdf.format(new Date());
                        sOutputPath = AppBase.getInstance().getPhotoPath() + filenameString + ".jpg";
                        // The screenshot is copied into the photo folder and the temporary file is
                        // deleted; the copy is registered with the media scanner so galleries can
                        // find it.
                        Tools.copyFile(screenShotFile.getPath(), sOutputPath);
                        screenShotFile.delete();
                        MediaScannerConnection.scanFile(HorizontalAdjustActivity.this, new String[]{sOutputPath}, null, null);
                        // The success dialog goes through the handler so that it opens on the UI
                        // thread.
                        mHandler.sendEmptyMessage(CustomHandler.MSG_ADJUST_SUCCESS);
                    }
                }
                break;
        }
    }

    @Override
    public void onSingleTap() {

    }

    @Override
    public void onFetchDataFinish(boolean success) {
        // On failure the view keeps the stopped render state set in onResume.
        if (success) {
            glSurfaceView.setDisplayMode(ModelType.MODEL_PLANET_TYPE);
            glSurfaceView.setRenderState(VoutOpengl.RENDER_STATE_CONTINUE);

            glSurfaceView.setLogoBitmap(AppBase.getInstance().getLogoBitmap());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a handler the dialog has confirm and cancel buttons; without one it has a single
     * confirm button that only closes it.
     */
    private void showAlertDialog(String title, String content, DialogInterface.OnClickListener handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HorizontalAdjustActivity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        if (handler != null) {
            builder.setPositiveButton(R.string.confirm, handler);
            builder.setNegativeButton(R.string.cancel_string, null);
        } else {
            builder.setPositiveButton(R.string.confirm, null);
        }
        builder.create().show();
    }

    protected class CustomHandler extends Handler {
        public static final int MSG_UPDATE_PROGRESS = 0;
        public static final int MSG_ADJUST_SUCCESS = 1;
        public CustomHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        // Progress is clamped to 0..100, so 150 shows as 100 and -5 as 0; when no
                        // dialog is showing, pending progress messages are dropped instead.
                        int progress = Math.min(Math.max(0, msg.arg1), 100);
                        mProgressDlg.setProgress(progress);
                    } else {
                        removeMessages(MSG_UPDATE_PROGRESS);
                    }
                    break;
                case MSG_ADJUST_SUCCESS:
                    showAlertDialog("Success", "New file has been saved!", null);
                    break;
                default:
                    break;
            }
        }
    }
}
