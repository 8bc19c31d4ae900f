/*
 * Keeps decoded bitmaps in two byte-bounded in-memory LRU caches, one for local images and one for
 * device thumbnails, plus JPEG copies on disk under the video and image subfolders of the app
 * cache directory. The single shared instance is created lazily. initialCache must run before any
 * cache or bitmap-tracking method, because it creates both LRU caches and the tracking map. Local
 * lookups check memory first and can fall back to the disk copy, which is then put back into
 * memory. A separate map holds bitmaps by key so they can be recycled one at a time or all at
 * once.
 */
package com.talrenor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.collection.LruCache;

import com.talrenor.wificamera.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class LruImageCache {
    /**
     * Bounded by total bitmap bytes rather than entry count; filled by addImageToCache and by disk
     * reads in cacheFromDisk.
     */
    private LruCache<String, Bitmap> mMemCache;
    /**
     * Has its own budget of the same size, so device thumbnails never evict local images and local
     * images never evict thumbnails.
     */
    private LruCache<String, Bitmap> mRemoteCache;
    private static LruImageCache mInstance;

    private String diskCacheDir;
    /**
     * Entries nulled by recycleBitmap stay as keys, which lets saveBitmap store a new bitmap under
     * that key.
     */
    private Map<String, Bitmap> mRemoteBitmaps; // 用于回收

    private LruImageCache() {

        // Uses the external app cache when external storage is mounted or not removable, and
        // internal cache storage otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            diskCacheDir = AppBase.getInstance().getExternalCacheDir().getPath();
        } else {
            diskCacheDir = AppBase.getInstance().getCacheDir().getPath();
        }

        // Disk-cache paths built later append to these two subfolders.
        File f = new File(diskCacheDir + "/video/");
        if (!f.exists()) {
            f.mkdir();
        }

        File fp = new File(diskCacheDir + "/image/");
        if (!fp.exists()) {
            fp.mkdir();
        }

    }

    /**
     * Lazily creates the single instance; the constructor only sets up directories, so
     * initialCache is still required.
     */
    public static LruImageCache getInstance() {
        if (mInstance == null) {
            mInstance = new LruImageCache();
        }
        return mInstance;
    }

    public void initialCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // Memory class is in megabytes; a class of 64 gives 1024*1024*64/5 = 13,421,772 bytes for
        // each of the two caches.
        final int cacheSize = 1024 * 1024 * memClass / 5;

        mMemCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weight is the pixel byte count; a 1920x1080 ARGB_8888 bitmap has 7680 row bytes,
                // so it counts as 8,294,400.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        mRemoteCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        mRemoteBitmaps = new HashMap<String, Bitmap>();
    }

    public String getDiskCacheDirVideo() {
        return diskCacheDir + "/video/";
    }

    public String getDiskCacheDirPhoto() {
        return diskCacheDir + "/image/";
    }

    /**
     * Null keys or bitmaps are ignored. The first non-null bitmap under a key is kept, and a later
     * call only replaces it once recycleBitmap has set that entry to null.
     */
    public void saveBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (!mRemoteBitmaps.containsKey(key)) {
            mRemoteBitmaps.put(key, bitmap);
        } else {
            Bitmap oldBitmap = mRemoteBitmaps.get(key);
            if (oldBitmap == null)
                mRemoteBitmaps.put(key, bitmap);
        }
    }

    /**
     * Recycles the tracked bitmap but leaves the key mapped to null, so saveBitmap can store a
     * fresh one there.
     */
    public void recycleBitmap(String path) {
        if (!mRemoteBitmaps.isEmpty() && mRemoteBitmaps.containsKey(path)) {
            Bitmap temp = mRemoteBitmaps.get(path);
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
            mRemoteBitmaps.put(path, null);
        }
    }

    /**
     * Recycles every tracked bitmap not already recycled, then drops all keys.
     */
    public void clearBitmaps() {
        if (mRemoteBitmaps.isEmpty()) {
            return;
        }
        Iterator<Entry<String, Bitmap>> it = mRemoteBitmaps.entrySet().iterator();
        Bitmap temp = null;
        while (it.hasNext()) {
            temp = it.next().getValue();
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
        }
        mRemoteBitmaps.clear();
    }

    /**
     * Disk is read only on a memory miss and only when inDisk is true; a disk hit is also placed
     * back into memory.
     */
    public Bitmap getImageFromCache(String path, boolean inDisk) {
        if (path == null) {
            return null;
        } else {
            Bitmap bitmap = mMemCache.get(path);
            if (bitmap == null && inDisk) {
                return cacheFromDisk(path);
            }
            return bitmap;
        }
    }

    public void addImageToCache(String path, Bitmap bitmap, boolean inDisk) {
        if (bitmap != null) {
            mMemCache.remove(path);
            mMemCache.put(path, bitmap);
            if (inDisk) {
                addToDiskCache(path, bitmap);
            }
        }
    }

    public void removeImageFromCache(String path) {
        if (mMemCache.get(path) != null) {
            mMemCache.remove(path);
        }
        // Same mapping as the disk read and write: a path that Tools treats as video, such as
        // /DCIM/clip.mp4, becomes <cache>/video/clip.jpg, while an image path such as
        // /DCIM/pic.png keeps its name as <cache>/image/pic.png.
        StringBuffer sb = new StringBuffer(diskCacheDir);
        if (Tools.isVideoFile(path.toLowerCase())) {
            sb.append("/video")
                    .append(path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")))
                    .append(".jpg");
        } else if (Tools.isImageFile(path.toLowerCase())) {
            sb.append("/image")
                    .append(path.substring(path.lastIndexOf("/")));
        }

        File savefile = new File(sb.toString());
        if (savefile.exists()) {
            savefile.delete();
        }
    }

    private Bitmap cacheFromDisk(String path) {
        StringBuffer sb = new StringBuffer(diskCacheDir);
        if (Tools.isVideoFile(path.toLowerCase())) {
            sb.append("/video")
                    .append(path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")))
                    .append(".jpg");
        } else if (Tools.isImageFile(path.toLowerCase())) {
            sb.append("/image")
                    .append(path.substring(path.lastIndexOf("/")));
        }
        File savefile = new File(sb.toString());
        // No disk copy is a plain miss.
        if (!savefile.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // When the decoder runs out of memory, both in-memory caches are emptied and null is
            // returned, so the caller just sees a miss.
            bitmap = BitmapFactory.decodeFile(sb.toString());
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            getInstance().clearRemoteCache();
            getInstance().clearMemoryCache();
        }
        if (bitmap != null) {
            // Passing false keeps the file that was just read from being written back to disk.
            addImageToCache(path, bitmap, false);
        }
        return bitmap;
    }

    private void addToDiskCache(String path, Bitmap bitmap) {
        StringBuffer sb = new StringBuffer(diskCacheDir);
        if (Tools.isVideoFile(path.toLowerCase())) {
            sb.append("/video")
                    .append(path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")))
                    .append(".jpg");
        } else if (Tools.isImageFile(path.toLowerCase())) {
            sb.append("/image")
                    .append(path.substring(path.lastIndexOf("/")));
        }
        File f = new File(sb.toString());
        // An existing file is overwritten by the stream below.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try (FileOutputStream out = new FileOutputStream(f)) {
            // Always written as quality-100 JPEG, so image copies keep their original extension
            // but hold JPEG data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * thumbs for the device
     */
    public Bitmap getRemoteBitmapFromCache(String path) {
        // Thumbnails have no disk fallback; a miss returns null.
        if (path == null) {
            return null;
        } else {
            return mRemoteCache.get(path);
        }
    }

    public void addRemoteBitmapToCache(String path, Bitmap bitmap) {
        if (bitmap != null) {
            mRemoteCache.remove(path);
            mRemoteCache.put(path, bitmap);
        }
    }

    /**
     * Unlike removeImageFromCache, this recycles the bitmap, so no holder may draw it afterwards.
     */
    public void removeRemoteFromCache(String path) {
        Bitmap bitmap = mRemoteCache.get(path);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            mRemoteCache.remove(path);
        }
    }

    /**
     * evictAll drops entries without recycling them; the null check allows calls before
     * initialCache.
     */
    synchronized public void clearMemoryCache() {
        if (mMemCache != null) {
            mMemCache.evictAll();
        }
    }

    synchronized public void clearRemoteCache() {
        if (mRemoteCache != null) {
            mRemoteCache.evictAll();
        }
    }

    /**
     * Deletes files one level down, in video, image and any other subfolder, but keeps the folders
     * and any files directly in the cache root.
     */
    synchronized public void clearDiskCache() {
        File cacheDir = new File(diskCacheDir);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            for (File f : cacheDir.listFiles()) {
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File cacheFile : files) {
                        cacheFile.delete();
                    }
                }
            }
        }
    }
}
