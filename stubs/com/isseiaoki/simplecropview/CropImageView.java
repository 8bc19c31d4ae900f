// Stand-in for SimpleCropView's CropImageView: a plain square-frame cropper (only what the app calls).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.Callback;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image loaded from a Uri with a square crop frame, centred and as large as the image
 * allows. startCrop cuts the frame out, scales it down to the
 * output max size and saves it (PNG, or JPEG when the save path ends in .jpg/.jpeg). Loading,
 * cropping and saving run on a background thread; callbacks come on the main thread.
 */
public class CropImageView extends ImageView {
    private static final int MAX_LOAD_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private Bitmap source;
    private int outputMaxWidth;
    private int outputMaxHeight;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0xbb000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Caps the cropped bitmap's size; a larger crop is scaled down keeping its aspect ratio.
     */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    /**
     * Decodes the image behind the Uri (down-sampled to at most 2048 px a side), shows it and resets
     * the frame to the centred square.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread("CropImageView-load") {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            source = bitmap;
                            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                            float left = (bitmap.getWidth() - side) / 2f;
                            float top = (bitmap.getHeight() - side) / 2f;
                            frame.set(left, top, left + side, top + side);
                            setImageBitmap(bitmap);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no image uri");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_LOAD_SIZE || options.outHeight / sample > MAX_LOAD_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("cannot decode image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Crops the frame, reports the bitmap to cropCallback, then writes it to saveUri through the
     * ContentResolver and reports to saveCallback. Without a loaded image cropCallback gets an
     * error.
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap bitmap = source;
        final RectF area = new RectF(frame);
        if (bitmap == null) {
            if (cropCallback != null) {
                cropCallback.onError(new IllegalStateException("no image loaded"));
            }
            return;
        }
        new Thread("CropImageView-crop") {
            @Override
            public void run() {
                final Bitmap cropped;
                try {
                    cropped = crop(bitmap, area);
                } catch (final Exception e) {
                    postError(cropCallback, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropCallback != null) {
                            cropCallback.onSuccess(cropped);
                        }
                    }
                });
                if (saveUri == null) {
                    return;
                }
                try {
                    save(cropped, saveUri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveCallback != null) {
                                saveCallback.onSuccess(saveUri);
                            }
                        }
                    });
                } catch (final Exception e) {
                    postError(saveCallback, e);
                }
            }
        }.start();
    }

    private void postError(final Callback callback, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    private Bitmap crop(Bitmap bitmap, RectF area) {
        int x = Math.max(0, Math.round(area.left));
        int y = Math.max(0, Math.round(area.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(area.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(area.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        if (outputMaxWidth > 0 && outputMaxHeight > 0 && (w > outputMaxWidth || h > outputMaxHeight)) {
            float scale = Math.min(outputMaxWidth / (float) w, outputMaxHeight / (float) h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return cropped;
    }

    private void save(Bitmap bitmap, Uri uri) throws IOException {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        // The stub picks JPEG or PNG from the save path's extension. SimpleCropView instead uses
        // the format set with setCompressFormat, which is PNG by default, whatever the path.
        Bitmap.CompressFormat format = path.endsWith(".jpg") || path.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("cannot encode the cropped image");
            }
        } finally {
            out.close();
        }
    }

    /** Maps the frame from bitmap pixels to view coordinates. */
    private RectF frameInView() {
        RectF rect = new RectF(frame);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    /**
     * The view draws only the dimmed surround and the frame outline and handles no touch input, so
     * the frame stays the centred square set on load. SimpleCropView instead lets the user drag
     * and resize the crop frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null) {
            return;
        }
        RectF rect = frameInView();
        canvas.drawRect(0, 0, getWidth(), rect.top, dimPaint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, dimPaint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, dimPaint);
        canvas.drawRect(rect, framePaint);
    }
}
