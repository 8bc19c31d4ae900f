/*
 * Holds application-wide state, reachable from anywhere through the static instance that onCreate
 * sets first. It opens one private preferences file, which other screens read and write through
 * getAppDatabase. The display mode, logo and screen orientation choices are all derived from that
 * file. At startup it also initializes the Facebook SDK and the networking library, records the
 * screen size, builds the media folder paths under the public DCIM directory and creates those
 * folders. Low memory clears the shared image cache.
 */
package com.talrenor.wificamera;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.facebook.FacebookSdk;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.util.LruImageCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppBase extends Application
{
    public static final String YOUTUBE_PACKAGE_NAME         = "com.google.android.youtube"; // package of youtube
    public static final String FACEBOOK_PACKAGE_NAME        = "com.facebook.katana";        // package of facebook
    public static final String WECHAT_PACKAGE_NAME          = "com.tencent.mm";             // package of wechat
    public static final String LAST_CONNECTED_CAMERA_UUID   = "last_camera_uuid";           // last connected camera uuid
    public static final String LAST_CONNECTED_CAMERA_NAME   = "last_camera_name";
    public static final String LAST_CONNECTED_CAMERA_MAC    = "last_camera_mac";             // last connected camera mac
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null until onCreate has
     * run.
     */
    private static AppBase mInstance;
    private SharedPreferences mAppSetting;
    private String customLogo ;
    private String snapPath;
    private String tempPath;
    private String tempH264Path;
    private String appPath;
    private String photoPath;
    private String videoPath;
    public float whRatio;
    public int iScreenWidth, iScreenHeight;

    public Long mUpgradeLen;
    public String mCameraVersion;
    public String mUpgradeUrl;

    public int iHelpFlag;
    public String appID;

    public static AppBase getInstance()
    {
        return mInstance;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before any other setup so getInstance works as soon as this callback starts.
        mInstance = this;
        // Single preferences file behind getAppDatabase; every setting this class reads comes from
        // it.
        mAppSetting = getSharedPreferences("wifi_camera_conf", Context.MODE_PRIVATE);
        appID = Integer.toString(14);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AndroidNetworking.initialize(this);
        iScreenWidth = getResources().getDisplayMetrics().widthPixels;
        iScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // The cast comes before the division so the fraction is kept: a 1080 by 1920 screen gives
        // 0.5625 rather than integer 0.
        whRatio = (float) iScreenWidth / iScreenHeight;
        mCameraVersion = null;
        mUpgradeUrl = null;
        iHelpFlag = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Installs a VM policy built with no detections, which replaces the policy that was
            // active for the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        // Root for the photo, video and snapshot folders and the custom logo file. The folder
        // paths end with a slash so file names can be appended directly.
        appPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/360Penguin";
        photoPath = appPath + "/photo/";
        videoPath = appPath + "/video/";
        // Dot-prefixed file in the app folder; getLogoBitmap decodes it when the custom style is
        // chosen and the file exists.
        customLogo = appPath + "/.custom.logo";
        snapPath = appPath + "/snapshot/";
        tempPath = this.getExternalCacheDir().getPath();
        // Fixed file name in the external cache directory, so every caller of getTempH264Path
        // shares one file.
        tempH264Path = tempPath + "/h264.dat";
        initialAppDirs();
    }

    /**
     * Maps the int stored under default_display_mode: 0 planet, 1 dome, 2 fisheye, 3 VR, so a
     * stored 3 returns MODEL_VR_TYPE. Any other value keeps the fisheye default.
     */
    public ModelType getDefaultDisplayMode()
    {
        ModelType mode = ModelType.MODEL_FISHEYE_TYPE;
        int flag = mAppSetting.getInt("default_display_mode", mode.ordinal());
        switch (flag)
        {
            case 0:
                mode = ModelType.MODEL_PLANET_TYPE;
                break;
            case 1:
                mode = ModelType.MODEL_DOME_TYPE;
                break;
            case 2:
                mode = ModelType.MODEL_FISHEYE_TYPE;
                break;
            case 3:
                mode = ModelType.MODEL_VR_TYPE;
                break;
        }
        return mode;
    }

    public Uri getShareUri(File file)
    {
        return FileProvider.getUriForFile(getApplicationContext(), "com.rize360.360penguin.fileProvider", file);
    }

    /**
     * Picks a logo from the need_logo and logo_style settings and decodes it. Returns null when
     * the logo is turned off or loading fails.
     */
    public Bitmap getLogoBitmap()
    {
        // a stored value of 0 means the logo is shown
        boolean isLogo = mAppSetting.getInt("need_logo", 0) == 0;
        if (!isLogo) return null;

        int logo = mAppSetting.getInt("logo_style", 0);
        if(logo == 3)
        {
            // A stored style of 3 is read as style 1, so both produce the same image.
            logo = 1;
        }
        // Uses the stored int as the index into LogoStyle. The switch below turns the style into
        // an asset name, or into a full storage path for the custom style when its file exists.
        BaseGLView.LogoStyle style = BaseGLView.LogoStyle.values()[logo];
        String name = "logo.png";
        switch (style)
        {
            case LogoStyleNone:
                name = "logo_transparent.png";
                break;
            case LogoStyleCustom:
                if((new File(customLogo)).exists())
                {
                    name = customLogo;
                }
                else
                {
                    name = "logo_translucent.png";
                }
                break;
            default:
                name = "logo.png";
                break;
        }

        Bitmap bitmap = null;
        try
        {
            // name holds either an asset name or a storage path, so the custom branch checks for
            // the fallback asset name to decide between assets and decodeFile.
            if (style == BaseGLView.LogoStyle.LogoStyleCustom)
            {
                if(name.equals("logo_translucent.png"))
                {
                    try (InputStream in = getAssets().open(name))
                    {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                else
                {
                    bitmap = BitmapFactory.decodeFile(name);
                }
            }
            else
            {
                try (InputStream in = getAssets().open(name))
                {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        }
        catch (IOException e)
        {
            // A missing asset lands here, and the method returns null.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * mkdirs also creates missing parents, so the app root folder appears along with the first
     * subfolder; folders that already exist are left alone.
     */
    public void initialAppDirs()
    {
        File file = new File(photoPath);
        if (!file.exists()) file.mkdirs();
        file = new File(videoPath);
        if (!file.exists()) file.mkdirs();
        file = new File(snapPath);
        if (!file.exists()) file.mkdirs();
    }

    public String getAppPath()
    {
        return appPath;
    }

    public String getPhotoPath()
    {
        return photoPath;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public String getTempPath(){return tempPath;}

    public String getTempH264Path(){return tempH264Path;}

    public String getSnapPath(){return snapPath;}

    public String getCustomLogoPath(){return customLogo;}

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Drops the in-memory images of the shared cache; BaseActivity does the same for each
        // screen.
        LruImageCache.getInstance().clearMemoryCache();
    }

    public SharedPreferences getAppDatabase()
    {
        return mAppSetting;
    }

    /**
     * NameNotFoundException means the package is absent and becomes false. This works with the
     * package-name constants above.
     */
    public boolean isAppInstalled(String packageName)
    {
        PackageInfo packageInfo;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // The platform calls onTerminate only in emulated process environments, so on a device
        // mInstance normally stays set for the life of the process.
        mInstance = null;
    }

    public Resources getGlobeResource()
    {
        return getApplicationContext().getResources();
    }

    /**
     * Reads the system auto-rotate setting and returns true only when it equals 1. A missing
     * setting or any failure leaves flag at 0 and returns false.
     */
    public boolean screenIsOpenRotate()
    {
        int flag = 0;
        try {
            flag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (flag == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate, so classes in secondary
        // dex files can load during startup.
        MultiDex.install(this);
    }

    public boolean isOrientationReverse()
    {
        // A stored 0 under screen_reversal means reversed, and the default of 1 makes a missing
        // setting mean normal. BaseActivity uses this to choose reverse or normal portrait.
        return mAppSetting.getInt("screen_reversal", 1) == 0;
    }
}
