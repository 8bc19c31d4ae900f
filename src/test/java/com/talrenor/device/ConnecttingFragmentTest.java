/*
 * Tests the connecting screen on the simulated camera. Each test opens the camera screen with the
 * phone joined to a network, then presses reconnect or cancel and checks what follows: a ready
 * controller, an error message, or a finished activity.
 */
package com.talrenor.device;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connecting screen's reconnect and cancel, on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class ConnecttingFragmentTest {
    @After
    public void close() throws Exception {
        // Ends any prepared session, so that its listeners do not stay on the simulated camera
        // into the next test.
        CameraRig.close();
    }

    @Test
    public void reconnectBringsTheControllerWithTheCameraState() throws Exception {
        iCatchWifiControllFragment f = CameraRig.connect();
        assertTrue(WIFISDKSession.getInstance().checkWifiConnection());
        // The SSID arrives in double quotes, the form WifiInfo reports it in.
        assertEquals("\"CAM360-SIM\"", f.mDeviceObject.SSID);
        // The MAC comes from the camera, not from the BSSID that joinWifi sets.
        assertEquals("02:00:00:36:0a:01", f.mDeviceObject.sMACAddr);
        assertTrue(f.mDeviceObject.hasSDCard);
        assertTrue(f.mDeviceObject.iPhotoLeftNumber > 0);
    }

    @Test
    public void onAnotherNetworkReconnectShowsTheConnectError() throws Exception {
        CameraMainActivity a = CameraRig.open();
        // The network is switched after the screen opens, so it is the reconnect that finds the
        // wrong SSID.
        CameraRig.joinWifi("Cafe-Guest-5G");
        a.findViewById(R.id.connecting_reconnect_btn).performClick();
        // The button is enabled again only once the attempt has ended, so this wait covers the
        // failure.
        CameraRig.until(() -> a.findViewById(R.id.connecting_reconnect_btn).isEnabled());
        assertEquals(a.getString(R.string.connect_camera_error),
                ((TextView) a.findViewById(R.id.connectting_info_label)).getText().toString());
        assertNull(CameraRig.controller(a));
    }

    @Test
    public void cancelLeavesTheCameraScreen() throws Exception {
        CameraMainActivity a = CameraRig.open();
        a.findViewById(R.id.connecting_cancel_btn).performClick();
        // Cancel finishes the camera screen straight away, with no need to wait.
        assertTrue(a.isFinishing());
    }
}
