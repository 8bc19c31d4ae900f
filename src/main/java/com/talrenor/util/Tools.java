package com.talrenor.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talrenor.wificamera.AppBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: logging, toasts, file-type checks, time formatting and
 * small file operations.
 */
public class Tools {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png"};

    private Tools() {
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the name ends with a video extension; callers pass it lowercased.
     */
    public static boolean isVideoFile(String fileName) {
        return hasExtension(fileName, VIDEO_EXTENSIONS);
    }

    /**
     * True when the name ends with an image extension; callers pass it lowercased.
     */
    public static boolean isImageFile(String fileName) {
        return hasExtension(fileName, IMAGE_EXTENSIONS);
    }

    private static boolean hasExtension(String fileName, String[] extensions) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a millisecond time with the given SimpleDateFormat pattern in the local time zone.
     */
    public static String longTimeFormat(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
     */
    public static String timeFormat(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Width and height of an image file read from its header only; {0, 0} when it cannot be read.
     */
    public static int[] GetPhotoResolution(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /**
     * Duration of a video file in milliseconds, or 0 when it cannot be read.
     */
    public static int getVideoLength(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns false when nothing was there
     * or something could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return deleteRecursively(file);
    }

    private static boolean deleteRecursively(File file) {
        boolean ok = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                ok &= deleteRecursively(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * Copies srcPath to dstPath, creating the target's folder; false when the copy failed.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new, unused path named after the current time (yyyyMMddHHmmss) with the source file's
     * extension, in the app's video folder when isVideo is true, else in its photo folder.
     */
    public static String genarateOutputPath(String srcPath, boolean isVideo) {
        String ext = isVideo ? ".mp4" : ".jpg";
        String srcName = new File(srcPath).getName();
        int dot = srcName.lastIndexOf('.');
        if (dot >= 0) {
            ext = srcName.substring(dot);
        }
        String dir = isVideo ? AppBase.getInstance().getVideoPath() : AppBase.getInstance().getPhotoPath();
        String base = dir + longTimeFormat(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String path = base + ext;
        for (int i = 1; new File(path).exists(); i++) {
            path = base + "_" + i + ext;
        }
        return path;
    }

    public static String[] ArrayListToStringArray(List<String> list) {
        if (list == null) {
            return new String[0];
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Copies an RGBA image of width x height pixels (4 bytes each) into dst with its rows in
     * reverse order.
     */
    public static void rgb32_flip_vertical(byte[] src, byte[] dst, int width, int height) {
        int rowBytes = width * 4;
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, y * rowBytes, dst, (height - 1 - y) * rowBytes, rowBytes);
        }
    }

    /**
     * True only when Play services report SUCCESS.
     */
    public static boolean isGooglePlayServiceAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
