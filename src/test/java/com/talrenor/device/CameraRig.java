package com.talrenor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.model.SettingObject;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.CamSettingActivity;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The phone on the simulated camera's Wi-Fi, the camera screen opened by MainActivity.onLinkAction. */
final class CameraRig {
    static File card;
    static ActivityController<CameraMainActivity> cam;

    static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setRssi(-40);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    /**
     * A fresh card, the phone joined to the camera's network (SSID property 55356), the connecting screen. With
     * reset, a session of its own first puts the camera back to its default settings in photo mode.
     */
    static CameraMainActivity open(boolean reset) throws Exception {
        card = Files.createTempDirectory("card").toFile();
        System.setProperty("camera.card.dir", card.getPath());
        close();
        joinWifi("CAM360-SIM");
        if (reset) {
            WIFISDKSession s = WIFISDKSession.getInstance();
            s.prepareSession(true);
            s.initialClients();
            s.getCameraProperty().resetCamera();
            s.getCameraControl().changePreviewMode(1);
            s.destroySession(true);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onLinkAction(null);
        cam = Robolectric.buildActivity(CameraMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return cam.get();
    }

    /** Ends the last session, so its listeners leave the camera (tests call it after each test). */
    static void close() throws Exception {
        if (WIFISDKSession.getInstance().isSessionPrepared()) {
            WIFISDKSession.getInstance().destroySession(true);
        }
    }

    static CameraMainActivity open() throws Exception {
        return open(true);
    }

    static iCatchWifiControllFragment connect() throws Exception {
        return connect(true);
    }

    /** open(reset), reconnect, wait for the controller to be ready. */
    static iCatchWifiControllFragment connect(boolean reset) throws Exception {
        CameraMainActivity a = open(reset);
        a.findViewById(R.id.connecting_reconnect_btn).performClick();
        until(() -> controller(a) != null && controller(a).isReady);
        return controller(a);
    }

    static iCatchWifiControllFragment controller(CameraMainActivity a) {
        Object f = a.getSupportFragmentManager().findFragmentById(R.id.device_main_container);
        return f instanceof iCatchWifiControllFragment ? (iCatchWifiControllFragment) f : null;
    }

    /** Runs the main looper (fake time) and lets camera threads work (real time) until done. */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The shutter: a press and release on the take button, after the one-second fast-click window. */
    static void shutter(BaseControllFragment f) throws Exception {
        Thread.sleep(1100);
        f.mTakeButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        f.mTakeButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The mode switcher, then one of the action_*_button views. */
    static void mode(BaseControllFragment f, int button) throws Exception {
        f.mPreviewModeSwitcher.performClick();
        f.getView().findViewById(button).performClick();
        until(() -> f.isReady);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog (its listener runs through the main looper). */
    static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The controller's settings button, then the camera settings screen it starts over the camera screen. */
    static CamSettingActivity settings(BaseControllFragment f) {
        f.mSettingBtn.performClick();
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        cam.pause().stop();
        return Robolectric.buildActivity(CamSettingActivity.class, i).setup().get();
    }

    /** Back from the settings screen to the camera screen, until its preview is ready again. */
    static void leave(CamSettingActivity a) throws Exception {
        a.backAction(null);
        cam.restart().resume();
        until(() -> controller(cam.get()).isReady);
    }

    /** Through the settings screen: each (row title, option index) pair, then back to the camera screen. */
    static void configure(BaseControllFragment f, int... rowsAndOptions) throws Exception {
        CamSettingActivity a = settings(f);
        for (int i = 0; i < rowsAndOptions.length; i += 2) {
            pick(a, rowsAndOptions[i], rowsAndOptions[i + 1]);
        }
        leave(a);
    }

    static iCatchWifiSettingFragment settingFragment(CamSettingActivity a) {
        return (iCatchWifiSettingFragment) a.getSupportFragmentManager().findFragmentById(R.id.camera_setting_container);
    }

    /** The settings row with this title, scrolled into view. */
    static View row(CamSettingActivity a, int title) {
        int i = settingFragment(a).settingList.indexOf(item(a, title));
        settingFragment(a).mRecyclerView.scrollToPosition(i);
        ShadowLooper.idleMainLooper();
        return settingFragment(a).mRecyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    static SettingObject item(CamSettingActivity a, int title) {
        for (SettingObject so : settingFragment(a).settingList) {
            if (a.getString(title).equals(so.title)) {
                return so;
            }
        }
        throw new AssertionError("no row " + a.getString(title));
    }

    static String value(CamSettingActivity a, int title) {
        return ((TextView) row(a, title).findViewById(R.id.setting_value_label)).getText().toString();
    }

    /** Picks the option after the row's current one; the row then shows it. */
    static String pickNext(CamSettingActivity a, int title) {
        SettingObject so = item(a, title);
        int next = (so.currentValueIndex + 1) % so.options.size();
        assertEquals(so.options.get(next), pick(a, title, next));
        return so.options.get(next);
    }

    /** Clicks the row, picks option index in its dialog; returns the row's shown value. */
    static String pick(CamSettingActivity a, int title, int index) {
        row(a, title).performClick();
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
        return value(a, title);
    }
}
