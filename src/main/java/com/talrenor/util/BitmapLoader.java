/*
 * Fills image views with thumbnails on a shared pool of three threads, from local photos, local
 * videos and camera-side media fetched through WIFISDKSession. loadBitmap and loadRemoteBitmap
 * each set a placeholder, tag the view with the media path and serve from LruImageCache when they
 * can. Otherwise they decode on the pool, cache the result, and post it back through mHandler only
 * if the view still carries the same tag. Once shutDownLoader has shut the pool, loads return
 * without work until prepareForLoader makes a new one. Out-of-memory errors while decoding clear
 * the caches and yield null.
 */
package com.talrenor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.talrenor.medialibrary.iCatchMedia;
import com.talrenor.model.AsyncImageView;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {
    /**
     * Bound to the looper of the thread that creates the singleton; decoded bitmaps are set on
     * views from that thread.
     */
    private final Handler mHandler = new Handler();

    private static BitmapLoader mInstance;
    public static BitmapLoader getInstance(){
        if(mInstance == null){
            mInstance = new BitmapLoader();
        }
        return mInstance;
    }

    private static final String TAG = "bitmapLoader";
    private static final int THREAD_COUNT = 3;
    /**
     * At most three thumbnails decode at once; further loads wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(THREAD_COUNT);

    public void prepareForLoader(){
        Tools.LogD(TAG, "IN prepareForLoader");
        synchronized(this) {
            // Only a shut pool is replaced, so calling this while the pool is running keeps every
            // queued load.
            if (executorService.isShutdown()) {
                executorService = Executors.newFixedThreadPool(THREAD_COUNT);
            }
        }
    }

    public synchronized void shutDownLoader(){
        Tools.LogD(TAG, "IN shutDownLoader");
        // On a pool that is already shut this returns at once, so repeated calls start no extra
        // waiting threads.
        if(executorService.isShutdown()){
            return;
        }else{
            // The pool is shut at once, so a prepareForLoader that follows makes a new one; the
            // wait of up to 30 seconds for its running tasks is on a thread of its own.
            final ExecutorService pool = executorService;
            pool.shutdown();
            new Thread((new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits up to 15 seconds for running tasks. If they have not finished,
                        // shutdownNow interrupts them and the thread waits 15 more seconds before
                        // interrupting once again.
                        if (!pool.awaitTermination(15, TimeUnit.SECONDS)) {
                            pool.shutdownNow();
                            if (!pool.awaitTermination(15, TimeUnit.SECONDS)) {
                                pool.shutdownNow();
                            }
                        }
                    } catch (InterruptedException ie) {
                        pool.shutdownNow();
                        // Catching InterruptedException cleared the flag, so it is set again here.
                        Thread.currentThread().interrupt();
                    }
                }
            })).start();
        }
    }

    public void loadBitmap(final ImageView img, final MediaStuff media, boolean isCacheOnly) {
        // The placeholder goes in before the cache check, so a reused view never keeps showing the
        // previous media's bitmap while the new one loads.
        img.setImageResource(R.drawable.noimage);
        // The view remembers the media it now shows; a late load for another media is not set.
        img.setTag(media.getPath());
        final Bitmap cacheBmp = LruImageCache.getInstance().getImageFromCache(media.getPath(),true);
        if (cacheBmp != null) {
            img.setImageBitmap(cacheBmp);
            return;
        } else {
            // With isCacheOnly set, a miss leaves the placeholder and starts no decode.
            if(isCacheOnly)
                return;
            // Loads after shutDownLoader are dropped, not queued. The check also keeps submit from
            // running on a shut pool, which would reject the task with an exception.
            if(executorService.isShutdown()){
                return;
            }else{
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread. A null result, from a failed decode or an
                        // unreadable file, leaves the placeholder and caches nothing.
                        final Bitmap bmp = getThumnail(media);
                        if (bmp != null) {
                            // The bitmap is cached before the tag check, so this path hits the
                            // cache next time even if the view has moved on.
                            LruImageCache.getInstance().addImageToCache(media.getPath(), bmp,true);
                              mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!media.getPath().equals(img.getTag()))
                                                return;
                                            img.setImageBitmap(bmp);
                                            img.invalidate();
                                            // Only local videos fade in; photos appear at once.
                                            if (media.iType == MediaType.LOCAL_VIDEO) {
                                                Animation animation = AnimationUtils.loadAnimation(AppBase.getInstance().getBaseContext(), android.R.anim.fade_in);
                                                img.setAnimation(animation);
                                                animation.start();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }
    /**
     * The 800 by 400 box used to choose how far a thumbnail is sampled down.
     */
    private static final int THUMBNAIL_HEIGHT = 400;
    private static final int THUMBNAIL_WIDTH = 800;

    private Bitmap getThumnail(MediaStuff media){
        Bitmap targetBmp = null;
        if(media.iType == MediaType.LOCAL_VIDEO) {
            int retryCount = 0;
            // Video thumbnails may fail transiently; try up to five times
            do {
                targetBmp = ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                if(targetBmp != null)
                    break;
                retryCount++;
            }while(targetBmp == null && retryCount < 5);
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight and allocates no pixels. The
            // second decodes for real with the chosen sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(media.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = getSampleSize(options);
            try {
                targetBmp = BitmapFactory.decodeFile(media.getPath(), options);
            }catch (OutOfMemoryError error){
                error.printStackTrace();
                LruImageCache.getInstance().clearMemoryCache();
            }
        }
        return targetBmp;
    }

    /**
     * Sampling starts only when both sides exceed the box. A 1600x900 file gives width ratio 2 and
     * height ratio 3, so the result is 3. A 4000x300 file gives width ratio 5 but height ratio 1,
     * so the result stays 1 and the image decodes at full size. If the bounds decode failed, both
     * outer sizes are -1, both ratios are 0, and the result is 1. The decoder rounds the sample
     * size down to a power of two, so 3 acts as 2.
     */
    private int getSampleSize(BitmapFactory.Options options){
        int height = options.outHeight;
        int width = options.outWidth;

        int heightRatio = (int) Math.ceil((float) height / (float) THUMBNAIL_HEIGHT);
        int widthRatio = (int) Math.ceil((float) width / (float) THUMBNAIL_WIDTH);

        int inSampleSize = 1;
        if (heightRatio > 1 && widthRatio > 1) {
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    /**
     * An empty path returns null. Otherwise the file is decoded into the thumbnail box or the 4096
     * limit; the file itself is left in place.
     */
    private Bitmap loadBitmapFromPath(String localPath,boolean isThumbnail){
        if(localPath.isEmpty())
            return null;
        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);

        int heightRatio = (int) Math.ceil((float) options.outHeight / (float) (isThumbnail ? THUMBNAIL_HEIGHT : Constants.MAX_IMAGE_HEIGHT));
        int widthRatio = (int) Math.ceil((float) options.outWidth / (float) (isThumbnail ? THUMBNAIL_WIDTH : Constants.MAX_IMAGE_WIDTH));

        int inSampleSize = 1;
        // Here one side over its bound is enough. A 4000x300 thumbnail gives width ratio 5, which
        // the decoder rounds down to 4. A 5000x3000 full image gives ratios 2 and 1, so it is
        // sampled by 2.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        //Decode it for real
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        try {
            bmp = BitmapFactory.decodeFile(localPath, options);
        }catch (OutOfMemoryError error){
            // This branch clears both the memory cache and the remote cache before returning null.
            error.printStackTrace();
            LruImageCache.getInstance().clearMemoryCache();
            LruImageCache.getInstance().clearRemoteCache();
        }

        return bmp;
    }

    /**
     * Fetches the address with a 3-second connect timeout, a 10-second read timeout and no
     * caching, asking for identity encoding so the bytes are saved as sent. An existing target
     * file is deleted first, then the body is copied in 1 KiB chunks, and true is returned once
     * the copy ends. Any IOException, including a status of 400 or above from getInputStream,
     * yields false.
     */
    private boolean downloadFileFromHttp(String photoUrl,String target){
        URL url = null;
        try {
            url = new URL(photoUrl);
            url.getHost();
            HttpURLConnection  conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            InputStream stream = conn.getInputStream();

            File file = new File(target);
            if(file.exists())
                file.delete();
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len = 0;
            try {
                while ((len = stream.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } finally  {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for media types not listed.
     */
    public Bitmap getBitmapFromMedia(MediaStuff media,boolean isThumbnail) {
        Bitmap bmp = null;
        // isThumbnail matters for only two types. Local photos are bounded by the thumbnail box or
        // by the 4096 limit. Camera photos try a full download first only when it is false. Both
        // video types always give a thumbnail.
        if (media.iType == MediaType.LOCAL_PHOTO) {
            bmp = loadBitmapFromPath(media.getPath(),isThumbnail);
        } else if (media.iType == MediaType.LOCAL_VIDEO) {
            bmp = ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        } else if (media.iType == MediaType.ICATCH_PHOTO) {
            ICatchFrameBuffer iBuffer = null;
            // Full images are downloaded whole first. Thumbnails skip straight to the quickview
            // and then the small thumbnail, each tried only when the previous buffer is null or
            // empty.
            if(!isThumbnail){
                // The cast requires media of the camera types to be iCatchMedia objects; any other
                // MediaStuff carrying this type throws ClassCastException.
                iBuffer = WIFISDKSession.getInstance().getImageOperation().downloadFile(((iCatchMedia)media).iFile);
            }
            if (iBuffer == null || iBuffer.getFrameSize() <= 0) {
                iBuffer = WIFISDKSession.getInstance().getImageOperation().getQuickview(((iCatchMedia)media).iFile);
            }
            if (iBuffer == null || iBuffer.getFrameSize() <= 0) {
                iBuffer = WIFISDKSession.getInstance().getImageOperation().getThumbnail(((iCatchMedia)media).iFile);
            }
            bmp = getiCatchThumbnail(iBuffer, MediaType.ICATCH_PHOTO);
        } else if (media.iType == MediaType.ICATCH_VIDEO) {
            ICatchFrameBuffer iBuffer = WIFISDKSession.getInstance().getImageOperation().getThumbnail(((iCatchMedia)media).iFile);
            bmp = getiCatchThumbnail(iBuffer,MediaType.ICATCH_PHOTO);
        }
        return bmp;
    }

    /**
     * Returns null when the buffer is null, cannot be decoded, or decoding runs out of memory, so
     * a failed fetch is neither cached nor shown as the image. Only the first getFrameSize bytes
     * are decoded.
     */
    private Bitmap getiCatchThumbnail(ICatchFrameBuffer iBuffer,MediaType type){
        Bitmap bmp = null;
        if (iBuffer != null) {
            try {
                bmp = BitmapFactory.decodeByteArray(iBuffer.getBuffer(), 0, iBuffer.getFrameSize());
            }catch (OutOfMemoryError error){
                error.printStackTrace();
                LruImageCache.getInstance().clearMemoryCache();
                LruImageCache.getInstance().clearRemoteCache();
            }
        }
        return bmp;
    }

    /**
     * Follows the same flow as loadBitmap, with four differences. It uses the remote cache and
     * fetches thumbnail-sized images through getBitmapFromMedia. It wraps the whole fetch in an
     * out-of-memory catch that clears both caches. It fades in every image and passes the media
     * name to setAsyncImage with the bitmap.
     */
    public void loadRemoteBitmap(final AsyncImageView img, final MediaStuff cameraMedia, boolean iscacheOnly) {
        img.setImageResource(R.drawable.noimage);
        img.setTag(cameraMedia.getPath());
        final Bitmap cacheBmp = LruImageCache.getInstance().getRemoteBitmapFromCache(cameraMedia.getPath());
        if (cacheBmp != null) {
            img.setImageBitmap(cacheBmp);
            return;
        } else {
            img.setImageResource(R.drawable.noimage);
            if(iscacheOnly) {
                return;
            }else{
                if(executorService.isShutdown()){
                    return;
                }else{
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passing true keeps camera photos to the quickview or thumbnail
                                // on this pool; it never starts a full download.
                                final Bitmap bitmap = getBitmapFromMedia(cameraMedia, true);
                                if (bitmap != null) {
                                    LruImageCache.getInstance().addRemoteBitmapToCache(cameraMedia.getPath(), bitmap);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!cameraMedia.getPath().equals(img.getTag()))
                                                return;
                                            img.setAsyncImage(bitmap, cameraMedia.getName());
                                            Animation animation = AnimationUtils.loadAnimation(AppBase.getInstance().getBaseContext(), android.R.anim.fade_in);
                                            img.setAnimation(animation);
                                            animation.start();
                                        }
                                    });
                                }
                            }catch (OutOfMemoryError error){
                                error.printStackTrace();
                                LruImageCache.getInstance().clearMemoryCache();
                                LruImageCache.getInstance().clearRemoteCache();
                            }
                        }
                    });
                }
            }
        }
    }

}
