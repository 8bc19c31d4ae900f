/*
 * Records whether each of seven guide hints has been shown, as boolean entries in the app's shared
 * preferences. isGuideHelperShowed is true only when all seven keys are true, and
 * setGuideHelperEnable writes one value to all seven. The key accessors read or write a single
 * entry. startARHelperApp opens a training web page in whichever app handles the link.
 */
package com.talrenor.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.talrenor.wificamera.AppBase;

public final class GuideHelper {
    public static final String GUIDE_HELPER_1_KEY = "GuideHelper_1_Show";
    public static final String GUIDE_HELPER_2_KEY = "GuideHelper_2_Show";
    public static final String GUIDE_HELPER_3_KEY = "GuideHelper_3_Show";
    public static final String GUIDE_HELPER_4_KEY = "GuideHelper_4_Show";
    public static final String GUIDE_HELPER_5_KEY = "GuideHelper_5_Show";
    public static final String GUIDE_HELPER_6_KEY = "GuideHelper_6_Show";
    public static final String GUIDE_HELPER_7_KEY = "GuideHelper_7_Show";

    /**
     * Distinct single bits, one per key, so several can be combined with |; for example hints 1
     * and 3 give 0x2 | 0x8 = 0xA. No method in this class reads them.
     */
    public static final int GUIDE_HELPER_1_FLAG = 0x2;
    public static final int GUIDE_HELPER_2_FLAG = 0x4;
    public static final int GUIDE_HELPER_3_FLAG = 0x8;
    public static final int GUIDE_HELPER_4_FLAG = 0x10;
    public static final int GUIDE_HELPER_5_FLAG = 0x20;
    public static final int GUIDE_HELPER_6_FLAG = 0x40;
    public static final int GUIDE_HELPER_7_FLAG = 0x80;

    /**
     * Read once, when the class is first used, so AppBase must already hold its database by then.
     */
    static SharedPreferences dbContent = AppBase.getInstance().getAppDatabase();

    public static boolean isGuideHelperShowed(){
        // A key that was never written reads as false.
        boolean show_1 = dbContent.getBoolean(GUIDE_HELPER_1_KEY,false);
        boolean show_2 = dbContent.getBoolean(GUIDE_HELPER_2_KEY,false);
        boolean show_3 = dbContent.getBoolean(GUIDE_HELPER_3_KEY,false);
        boolean show_4 = dbContent.getBoolean(GUIDE_HELPER_4_KEY,false);
        boolean show_5 = dbContent.getBoolean(GUIDE_HELPER_5_KEY,false);
        boolean show_6 = dbContent.getBoolean(GUIDE_HELPER_6_KEY,false);
        boolean show_7 = dbContent.getBoolean(GUIDE_HELPER_7_KEY,false);
        return show_1 && show_2 && show_3 && show_4 && show_5  && show_6 && show_7;
    }

    public static void setGuideHelperEnable(boolean isShow){
        // Each key gets its own edit and apply. apply writes to disk later, but reads through
        // dbContent see the new values at once.
        dbContent.edit().putBoolean(GUIDE_HELPER_1_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_2_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_3_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_4_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_5_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_6_KEY,isShow).apply();
        dbContent.edit().putBoolean(GUIDE_HELPER_7_KEY,isShow).apply();
    }

    /**
     * Works with any key string, not only the GUIDE_HELPER_ keys; a missing key reads as false.
     */
    public static boolean getValueByKey(String KEY){
        return dbContent.getBoolean(KEY,false);
    }

    public static void setValueByKey(String KEY,boolean mode){
        dbContent.edit().putBoolean(KEY,mode).apply();
    }

    public static void startARHelperApp(FragmentActivity activity){
        String url = "https://www.vendor.example/camera-training/";
        Uri uri = Uri.parse(url);
        // The intent names no target app, so the system chooses the app that opens the link.
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            activity.startActivity(intent);
        }catch (ActivityNotFoundException e){
            // No app can open the link; ignore
        }
    }
}
