package com.talrenor.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.talrenor.wifiap.ClientScanResult;
import com.talrenor.wifiap.FinishScanListener;
import com.talrenor.wificamera.AppBase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The phone's Wi-Fi over Android's WifiManager: the connected network and the phone's own hotspot.
 * The hotspot calls are not in the public SDK, so they go through reflection and report failure
 * where the platform refuses them.
 */
public class WifiConnector {
    private static final String ARP_TABLE = "/proc/net/arp";
    private static WifiConnector mInstance;

    public static synchronized WifiConnector getInstance() {
        if (mInstance == null) {
            mInstance = new WifiConnector();
        }
        return mInstance;
    }

    private WifiConnector() {
    }

    /**
     * Looked up each time from the running application, so it always belongs to the current one.
     */
    private WifiManager getWifiManager() {
        return (WifiManager) AppBase.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connected network's name as WifiInfo gives it: in double quotes when it is valid UTF-8,
     * "&lt;unknown ssid&gt;" when not connected; "" when there is no connection info at all.
     */
    public String getSSID() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID();
    }

    /**
     * True when Wi-Fi is on and the phone is joined to a network (for this app, the camera's).
     */
    public boolean isDeviceConnected() {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1;
    }

    /**
     * Turns Wi-Fi off, so the phone falls back to its mobile data connection.
     */
    public boolean closeWifi() {
        return getWifiManager().setWifiEnabled(false);
    }

    public boolean isWifiApEnabled() {
        Object result = invoke("isWifiApEnabled", new Class<?>[0]);
        return result instanceof Boolean && (Boolean) result;
    }

    /**
     * The hotspot's saved configuration (SSID and preSharedKey), or null when it cannot be read.
     */
    public WifiConfiguration getWifiApConfiguration() {
        Object result = invoke("getWifiApConfiguration", new Class<?>[0]);
        return result instanceof WifiConfiguration ? (WifiConfiguration) result : null;
    }

    /**
     * Turns the phone's hotspot on with config (Wi-Fi is switched off first, as a phone cannot be
     * client and hotspot at once) or off. Returns whether the platform accepted the request.
     */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        WifiManager wifiManager = getWifiManager();
        if (enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        Object result = invoke("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class},
                config, enabled);
        return result instanceof Boolean && (Boolean) result;
    }

    /**
     * Lists the clients in the phone's ARP table with a complete hardware address, the ones the
     * phone reached, so with onlyReachables there is nothing more to leave out. The scan runs on
     * its own thread and the list is handed to listener on the main thread.
     */
    public void getClientList(final boolean onlyReachables, final FinishScanListener listener) {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ClientScanResult> clients = new ArrayList<>();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(ARP_TABLE));
                    String line = reader.readLine(); // header row
                    while ((line = reader.readLine()) != null) {
                        // IP address, HW type, Flags, HW address, Mask, Device
                        String[] parts = line.trim().split(" +");
                        if (parts.length < 6) {
                            continue;
                        }
                        String mac = parts[3];
                        if (!mac.matches("..:..:..:..:..:..") || mac.equals("00:00:00:00:00:00")) {
                            continue;
                        }
                        clients.add(new ClientScanResult(parts[0], mac, parts[5], true));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinishScan(clients);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Calls a WifiManager method by name; null when it does not exist or fails.
     */
    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = WifiManager.class.getMethod(name, types);
            return method.invoke(getWifiManager(), args);
        } catch (Exception e) {
            Tools.LogE("WifiConnector", name + " failed: " + e);
            return null;
        }
    }
}
