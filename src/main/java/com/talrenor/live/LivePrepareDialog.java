/*
 * A non-cancelable progress dialog that, once shown, prepares the camera to stream over the
 * phone's hotspot on a background thread. If the hotspot is off, it connects to the camera, writes
 * the phone hotspot's SSID and key into it, closes that session, and turns the hotspot on with the
 * same credentials. It then polls the hotspot's client list for the camera's IP. Each stage posts
 * a status code to the handler, which updates the text or dismisses with a toast on failure. A
 * found IP is saved as "hotspot_ip" and the SDK clients are initialised.
 */
package com.talrenor.live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.util.Tools;
import com.talrenor.util.WifiConnector;
import com.talrenor.wifiap.ClientScanResult;
import com.talrenor.wifiap.FinishScanListener;
import com.talrenor.wificamera.AppBase;

import java.util.ArrayList;

public class LivePrepareDialog extends ProgressDialog {
	private static final int MSG_PREPARE_LIVE_STATUS = 0;
	
	private static final int LIVE_STATUS_WIFI_CONNECT_SUCCESS = 257;		// 连接相机热点
	private static final int LIVE_STATUS_WIFI_CONNECT_FAILED = 258;
	private static final int LIVE_STATUS_NEED_SET_AP = 259;
	private static final int LIVE_STATUS_DEVICE_SET_AP_SUCCESS = 260;		// 配置相机参数
	private static final int LIVE_STATUS_DEVICE_SET_AP_FAILED = 261;
	private static final int LIVE_STATUS_OPEN_AP_SUCCESS = 262;				// 开启手机热点
	private static final int LIVE_STATUS_OPEN_AP_FAILED = 263;
	private static final int LIVE_STATUS_DEVICE_CONNECT_SUCCESS = 264;		// 设备连接手机热点
	private static final int LIVE_STATUS_DEVICE_CONNECT_TIMEOUT = 265;
	
	/**
	 * Status codes from the worker thread arrive as arg1 of MSG_PREPARE_LIVE_STATUS. This way text
	 * changes and dismissal run on the looper of the thread that built the dialog.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREPARE_LIVE_STATUS:
				handleLiveStatusChange(msg.arg1);
				break;
			}
		}
	};

	/**
	 * The phone's own hotspot configuration, read at construction. Its SSID and key are copied
	 * into the camera and reused when turning the hotspot on.
	 */
	private WifiConfiguration mAPConfig;	// SSID、Password
	private WifiConnector mApMgr;
	/**
	 * Set by mScanListener from the first client in the hotspot client list, and stays null until
	 * a scan finds a client.
	 */
	private String sCameraIP;
	private boolean livePrepared;			// 设备连接到热点后是否读取到IP
	private boolean isIPFetching;			// 防止waifi重复请求ip
	
	// 连接相机之后，开启热点，读取相机ip
	public LivePrepareDialog(Context context) {
		super(context, 0);
		initial();
	}

	public LivePrepareDialog(Context context, int theme) {
		super(context, theme);
		initial();
	}
	
	private void initial() {
		mApMgr = WifiConnector.getInstance();
		mAPConfig = mApMgr.getWifiApConfiguration();

		// Work starts only once the dialog is visible and runs off the UI thread. The session,
		// camera and hotspot calls block, and the polling loop can sleep for up to 50 seconds.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				new Thread() {
					@Override
					public void run() {
						liveConfig();
					}
				}.start();
			}
		});

		setCancelable(false);
		setMessage("准备中...");
	}

	@SuppressWarnings("ConstantConditions")
	private void liveConfig() {

		String ssid = "", psd = null;

		// When the hotspot is already on, camera setup is skipped and the code goes straight to
		// polling for the IP.
		if (!mApMgr.isWifiApEnabled()) {	// 手机热点没有打开
			boolean connSuccess = WIFISDKSession.getInstance().prepareSession(true);	// 连接相机热点
			Message msg = mainHandler.obtainMessage(MSG_PREPARE_LIVE_STATUS);
			msg.arg1 = (connSuccess ? LIVE_STATUS_WIFI_CONNECT_SUCCESS : LIVE_STATUS_WIFI_CONNECT_FAILED);
			mainHandler.sendMessage(msg);			
			// On a connection failure the session is torn down here. On any later step it has
			// already been destroyed after setApParam.
			if (!connSuccess) {
				WIFISDKSession.getInstance().destroySession(true);
				return;
			}
			
			ssid = mAPConfig.SSID;
			psd = mAPConfig.preSharedKey;
			WIFISDKSession.getInstance().getCameraProperty().getHotspotsSSID();
			WIFISDKSession.getInstance().getCameraProperty().getHotspotsPSD();
			
			Log.e("gkm", "SSID = " + ssid);
			
			boolean apSuccess = WIFISDKSession.getInstance().getCameraProperty().setApParam(ssid, psd);		// 配置相机参数，连接手机热点
			msg = mainHandler.obtainMessage(MSG_PREPARE_LIVE_STATUS);
			msg.arg1 = (apSuccess ? LIVE_STATUS_DEVICE_SET_AP_SUCCESS : LIVE_STATUS_DEVICE_SET_AP_FAILED);
			mainHandler.sendMessage(msg);

			// The camera session is closed whether or not setting the AP parameters succeeded, and
			// before the phone switches its hotspot on.
			WIFISDKSession.getInstance().destroySession(true);
			
			if (!apSuccess) {
				return;
			}
			
			// Built with the same SSID and key just given to the camera, so the camera can join
			// it. It allows WPA and RSN with PSK key management and both CCMP and TKIP ciphers.
			WifiConfiguration mLiveConfig = new WifiConfiguration();
			mLiveConfig.SSID = ssid;							// 开热点
			mLiveConfig.preSharedKey = psd;
			mLiveConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

			mLiveConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			mLiveConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			mLiveConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			mLiveConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			mLiveConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			mLiveConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			mLiveConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			boolean apSucc = mApMgr.setWifiApEnabled(mLiveConfig, true);
			msg = mainHandler.obtainMessage(MSG_PREPARE_LIVE_STATUS);
			msg.arg1 = (apSucc ? LIVE_STATUS_OPEN_AP_SUCCESS : LIVE_STATUS_OPEN_AP_FAILED);
			mainHandler.sendMessage(msg);
			if (!apSucc) {
				return;
			}
		}

		// Polls at most 10 times, 5 s apart. Each pass starts a client scan if none is pending and
		// no IP is known yet. For example, if a scan started in pass 0 finds the IP, pass 1 sees
		// isIPFetching false and the IP set and breaks after about 5 s. If nothing is ever found,
		// the wait is about 50 s.
		for (int i = 0; i < 10; i++) {		// 连接相机热点之后，需要开热点，然后读相机ip
			if (!isIPFetching) {
				if (sCameraIP != null && sCameraIP.length() > 0) {
					break;
				}
				mApMgr.getClientList(true, mScanListener);
				isIPFetching = true;
			}
			
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// If no IP was found, livePrepared stays false and the timeout status is sent.
		if (sCameraIP!=null) {
			Log.e("gkm", "Camera IP = " + sCameraIP);
			livePrepared = sCameraIP.length() > 0;
			if (livePrepared) {
				// Stored so later code can reach the camera at this address.
				AppBase.getInstance().getAppDatabase().edit().putString("hotspot_ip", sCameraIP).apply();
				WIFISDKSession.getInstance().initialClients();
			}
			
			Log.e("gkm", "prepareResult = " + livePrepared);
		}
		
		Message msg = mainHandler.obtainMessage(MSG_PREPARE_LIVE_STATUS);
		msg.arg1 = (livePrepared ? LIVE_STATUS_DEVICE_CONNECT_SUCCESS : LIVE_STATUS_DEVICE_CONNECT_TIMEOUT);
		mainHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the handler's thread. Failure codes dismiss the dialog and toast, intermediate codes
	 * only change the text, and success dismisses and calls startToPreview.
	 */
	private void handleLiveStatusChange(int whatLive) {
		switch (whatLive) {
		case LIVE_STATUS_WIFI_CONNECT_SUCCESS:
			setMessage("连接设备成功，配置参数中...");
			break;
		case LIVE_STATUS_WIFI_CONNECT_FAILED:
			dismiss();
			Tools.showShortToast(getContext(), "连接设备失败");
			break;
		case LIVE_STATUS_DEVICE_SET_AP_SUCCESS:
			setMessage("配置设备成功，开启手机热点...");
			break;
		case LIVE_STATUS_DEVICE_SET_AP_FAILED:
			dismiss();
			Tools.showShortToast(getContext(), "设备配置参数失败");
			break;
		case LIVE_STATUS_OPEN_AP_SUCCESS:
			setMessage("热点打开成功，等待设备连接手机热点...");
			break;
		case LIVE_STATUS_OPEN_AP_FAILED:
			dismiss();
			Tools.showShortToast(getContext(), "打开热点失败");
			break;
		case LIVE_STATUS_DEVICE_CONNECT_TIMEOUT:
			dismiss();
			Tools.showShortToast(getContext(), "等待设备连接超时");
			break;
		case LIVE_STATUS_DEVICE_CONNECT_SUCCESS:
			dismiss();
			startToPreview(true);
			break;
		case LIVE_STATUS_NEED_SET_AP:
			dismiss();
			Tools.showShortToast(getContext(), "需要到设置中配置好热点");
			break;
		}
	}
	
	private void startToPreview(boolean success) {
	}
	
	/**
	 * Takes the first client's address as the camera IP. isIPFetching is cleared even when the
	 * list is empty, so the loop can start a new scan on its next pass.
	 */
	private FinishScanListener mScanListener = new FinishScanListener() {
		@Override
		public void onFinishScan(ArrayList<ClientScanResult> clients) {
			if (clients.size() > 0) {
				sCameraIP = clients.get(0).getIpAddr();
			}
				
			isIPFetching = false;
		}
	};
}
