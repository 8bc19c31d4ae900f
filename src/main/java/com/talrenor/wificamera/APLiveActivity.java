/*
 * Lets the user enter the Wi-Fi network a camera should join, pick Facebook, YouTube or a custom
 * target and a bitrate, get or type an RTMP address, and then push these settings to a connected
 * camera. All fields are saved in the app-wide SharedPreferences and restored in onResume. For
 * Facebook and YouTube, OnAutoFetching creates the live stream first and writes its RTMP address
 * into the editor. onConfigLive then starts ConfigLiveTask, which sends SSID, password, address
 * and bitrate through the camera SDK session and switches the camera's Wi-Fi mode. Fetch threads,
 * callbacks and back-press handling share iPlatform, iBitrate, mPD and isForceStop.
 */
package com.talrenor.wificamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.lannotix.wifi.WIFISDKSession;
import com.lannotix.wifi.iCatchCMD;
import com.talrenor.live.EventData;
import com.talrenor.live.FacebookLiveApi;
import com.talrenor.live.OnCustomRequestResult;
import com.talrenor.live.YouTubeApi;
import com.talrenor.util.Tools;
import com.talrenor.util.WifiConnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APLiveActivity extends BaseActivity {
    /**
     * Keys into the app-wide SharedPreferences. Platform and bitrate are stored as list indices;
     * SSID and password are stored exactly as typed.
     */
    private static final String KEY_LAST_PLATFORM = "key_platform";
    private static final String KEY_LAST_BITRATE = "key_last_bitrate";
    private static final String KEY_LAST_RTMP = "key_last_rtmp";
    private static final String KEY_SSID = "key_ap_ssid";
    private static final String KEY_PASSWORD = "key_ap_password";
    /**
     * Request code for the Google consent screen; onActivityResult uses it to tell that result
     * apart from Facebook login results.
     */
    private static final int REQUEST_AUTHORIZATION = 100;

    EditText mSSIDEditor;
    EditText mPsdEditor;
    /**
     * A new task is built for every configuration run because an AsyncTask instance can execute
     * only once.
     */
    ConfigLiveTask mConfigTask;
    SharedPreferences mDB;
    /**
     * Loading dialog shown while a stream address is fetched; showLoadingDialog replaces it, and
     * onBackPressed and the fetch callbacks check it.
     */
    private ProgressDialog mPD;
    /**
     * Set by a double back press during a fetch; fetch callbacks and the YouTube thread check it
     * to drop late results.
     */
    private boolean isForceStop;
    /**
     * Time of the last back press while the loading dialog was up, used for the two-press window
     * in onBackPressed.
     */
    private long firstPressedTime;
    View titleLayout;
    EditText mTitleEditor;
    /**
     * Facebook SDK callback hub; onActivityResult forwards results to it so the LoginManager
     * callback registered in OnAutoFetching is called.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        // mDB is assigned after setupViews, which works because the click listeners read it only
        // when a dialog item is chosen, and onResume runs after onCreate returns.
        mDB = AppBase.getInstance().getAppDatabase();
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Inflates the layout, finds the views and wires the platform and bitrate pickers; the labels
     * are looked up after the listeners are set, which is fine because the listeners only run
     * later on a click.
     */
    private void setupViews() {
        setContentView(R.layout.ap_live_layout);
        mSSIDEditor = (EditText) findViewById(R.id.ap_ssid_edittext);
        mPsdEditor = (EditText) findViewById(R.id.ap_password_edittext);
        mTitleEditor = findViewById(R.id.ap_live_title_edittext);
        mRTMPAddrEditor = findViewById(R.id.rtmp_edittext);


        choosePlatformBtn = this.findViewById(R.id.ap_platform_choose_btn);
        choosePlatformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(APLiveActivity.this);
                // Item index is the platform code used everywhere: 0 Facebook, 1 YouTube, 2
                // Custom, matching getPlatformName. The current iPlatform is pre-checked.
                builder.setSingleChoiceItems(new String[]{"Facebook", "YouTube", "Custom"}, iPlatform, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        iPlatform = i;
                        mDB.edit().putInt(KEY_LAST_PLATFORM, i).apply();
                        mPlatformLabel.setText(getPlatformName(iPlatform));
                        // Custom hides the title and auto-fetch controls and is the only case
                        // where the RTMP field can be edited; for the other two the address comes
                        // from auto fetch.
                        titleLayout.setVisibility(iPlatform == 2 ? View.GONE : View.VISIBLE);
                        autoFetchBtn.setVisibility(iPlatform == 2 ? View.GONE : View.VISIBLE);
                        mRTMPAddrEditor.setEnabled(iPlatform == 2);
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        mPlatformLabel = this.findViewById(R.id.ap_live_platform);
        titleLayout = findViewById(R.id.ap_live_title_layout);
        autoFetchBtn = findViewById(R.id.ap_live_auto_fetch_btn);


        chooseBitrateBtn = this.findViewById(R.id.ap_bitrate_choose_btn);
        chooseBitrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(APLiveActivity.this);
                // Index i stands for i+1 Mbps, so choosing item 4 shows "5M" and ConfigLiveTask
                // later sends 5 to the camera.
                builder.setSingleChoiceItems(new String[]{"1M", "2M", "3M", "4M", "5M", "6M", "7M", "8M", "9M", "10M"}, iBitrate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        iBitrate = i;
                        mDB.edit().putInt(KEY_LAST_BITRATE, i).apply();
                        mBitrateLabel.setText((iBitrate + 1) + "M");
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        mBitrateLabel = this.findViewById(R.id.ap_live_bitrate);


    }

    /**
     * Runs on every return to the screen, so editor text is reloaded from storage each time. The
     * RTMP editor is not touched here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String lastSSID = mDB.getString(KEY_SSID, "");
        mSSIDEditor.setText(lastSSID);
        String lastPassword = mDB.getString(KEY_PASSWORD, "");
        mPsdEditor.setText(lastPassword);


        // With nothing stored, both default to index 0: Facebook and 1M.
        iPlatform = mDB.getInt(KEY_LAST_PLATFORM, 0);
        mPlatformLabel.setText(getPlatformName(iPlatform));
        iBitrate = mDB.getInt(KEY_LAST_BITRATE, 0);
        mBitrateLabel.setText((iBitrate + 1) + "M");
        // Same visibility rules as the platform picker, reapplied for the restored platform.
        titleLayout.setVisibility(iPlatform == 2 ? View.GONE : View.VISIBLE);
        autoFetchBtn.setVisibility(iPlatform == 2 ? View.GONE : View.VISIBLE);
        mRTMPAddrEditor.setEnabled(iPlatform == 2);

    }

    View choosePlatformBtn;
    /**
     * Platform code 0, 1 or 2 as described at the picker; read by ConfigLiveTask to choose the
     * success dialog.
     */
    int iPlatform;
    TextView mPlatformLabel;

    View chooseBitrateBtn;
    /**
     * Bitrate index 0 to 9; the camera receives iBitrate + 1.
     */
    int iBitrate;
    TextView mBitrateLabel;
    Button autoFetchBtn;
    EditText mRTMPAddrEditor;

    /**
     * Requires SSID, password and RTMP address to be non-empty, saves the SSID, password and
     * platform, and starts ConfigLiveTask. Facebook first asks for confirmation.
     */
    public void onConfigLive(View v) {
        String ssid = mSSIDEditor.getText().toString();
        String psw = mPsdEditor.getText().toString();
        String rtmpAddr = mRTMPAddrEditor.getText().toString();
        if (ssid.length() <= 0 || psw.length() <= 0 || rtmpAddr.length() <= 0) {
            new android.app.AlertDialog.Builder(this).setMessage("Please fill in all blanks")
                    .setNegativeButton(R.string.confirm, null).create().show();
            return;
        }
        // Values are stored before the task runs, so they are kept even if configuration fails.
        mDB.edit().putString(KEY_SSID, ssid).apply();
        mDB.edit().putString(KEY_PASSWORD, psw).apply();
        mDB.edit().putInt(KEY_LAST_PLATFORM, iPlatform).apply();

        // Describes the Facebook target from FacebookLiveApi's current live-to type: a group or
        // page name, otherwise "timeline".
        if (iPlatform == 0) {
            String myPageName = "timeline";
            if (FacebookLiveApi.getInstance().getCurrentLiveToType() == FacebookLiveApi.LIVE_TO_GROUP) {
                myPageName = String.format("group '%s'", FacebookLiveApi.getInstance()
                        .getCurrentGroup().getName());
            } else if (FacebookLiveApi.getInstance().getCurrentLiveToType() == FacebookLiveApi.LIVE_TO_PAGE) {
                myPageName = String.format("page '%s'", FacebookLiveApi.getInstance().getCurrentPage().getName());
            }
            showConfirmDialog("Facebook Live To",
                    "You will post 360 degree video to your " + myPageName + " from your 360Penguin camera.",
                    new OnDialogFeedback() {
                        @Override
                        public void onClickAction(boolean results) {
                            if (results) {
                                // Task parameters are ordered ssid, password, address;
                                // doInBackground reads them as strings[0], [1] and [2].
                                mConfigTask = new ConfigLiveTask(APLiveActivity.this);
                                mConfigTask.execute(ssid, psw, rtmpAddr);
                            }
                        }
                    }, true);
        } else {
            mConfigTask = new ConfigLiveTask(APLiveActivity.this);
            mConfigTask.execute(ssid, psw, rtmpAddr);
        }
    }

    /**
     * Hands an error from the YouTube fetch thread to the runnable posted to the UI thread; reset
     * at the start of each fetch.
     */
    String globalErrorMessage;

    /**
     * Calls super.onBackPressed directly, so it closes the screen without the loading-dialog check
     * in this class's onBackPressed.
     */
    public void backAction(View v) {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
    }


    /**
     * Returns null when the current access token holds every required permission. Otherwise it
     * returns the whole required list: publish_video, plus manage_pages and publish_pages when the
     * live target is a page.
     */
    private List<String> permissionsNotGranted() {
        List permissions = new ArrayList();
        permissions.add("publish_video");
        if (FacebookLiveApi.getInstance().getCurrentLiveToType() == FacebookLiveApi.LIVE_TO_PAGE) {
            permissions.add("manage_pages");
            permissions.add("publish_pages");
        }

        if (FacebookLiveApi.getInstance().getCurrentAccessToken().getPermissions().containsAll(permissions)) {
            return null;
        }
        return permissions;
    }

    /**
     * Needs a non-empty title. On Facebook it checks login and permissions and then calls
     * facebookFetch. On the other platforms it creates a YouTube event on a worker thread and
     * fills the RTMP editor with its ingestion address.
     */
    public void OnAutoFetching(View v) {
        String title = mTitleEditor.getText().toString();
        if (title != null && title.length() > 0) {
            if (iPlatform == 0) {
                // A null access token means no Facebook account is linked; nothing is fetched.
                final boolean hasLogin = FacebookLiveApi.getInstance().getCurrentAccessToken() != null;
                if (!hasLogin) {
                    showAlertDialog("", "Please bind your facebook account first.",
                            null, true);
                } else {
                    List<String> permissions = permissionsNotGranted();
                    if (permissions == null) {
                        showLoadingDialog();
                        facebookFetch(title);
                        return;
                    }

                    // Requests the permissions; the result comes back through onActivityResult to
                    // callbackManager, which calls the callback registered below and then starts
                    // the fetch.
                    LoginManager.getInstance().logInWithPublishPermissions(APLiveActivity.this, permissions);

                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            showLoadingDialog();
                            facebookFetch(title);
                            Toast.makeText(getApplicationContext(), "Login in Success!!!", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel() {
                            Log.e("facebook Login", "LocalLogin - onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Toast.makeText(getApplicationContext(), "Login in Error: " + exception.getMessage() + "\n " + exception.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // Counts as logged in if the credential has a selected account or a stored YouTube
                // account key exists.
                boolean hasLogin = YouTubeApi.getInstance().getCredential().getSelectedAccountName() != null;
                if (!hasLogin) {
                    hasLogin = AppBase.getInstance().getAppDatabase().getString("YouTubeAccountKey", null) != null;
                }
                if (!hasLogin) {
                    showAlertDialog("", "Please bind your YouTube account first.",
                            null, true);
                }else{
                    showLoadingDialog();
                    // Network calls run off the UI thread; every view and dialog change is posted
                    // back with runOnUiThread.
                    new Thread() {
                        public void run() {
                            super.run();
                            globalErrorMessage = null;
                            String eventId = null;
                            String errorMessage = null;
                            try {
                                // Each event gets a unique name built from the current time, while
                                // the user's title is passed separately.
                                String eventName = "Event - " + new Date().toString();
                                eventId = YouTubeApi.getInstance().createLiveEvent(eventName,title);
                            } catch (UserRecoverableAuthIOException e) {
                                e.printStackTrace();
                                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                                return;
                            } catch (GoogleJsonResponseException e) {
                                System.err.println(
                                        "GoogleJsonResponseException code: " + e.getDetails().getCode() + " : "
                                                + e.getDetails().getMessage());
                                e.printStackTrace();
                                errorMessage = e.getDetails().getMessage();
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorMessage = e.getMessage();
                                // Falls back to the localized message when getMessage returns
                                // null, so the alert has text where possible.
                                if (errorMessage == null) {
                                    errorMessage = e.getLocalizedMessage();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMessage = e.getMessage();
                                if (errorMessage == null) {
                                    errorMessage = e.getLocalizedMessage();
                                }
                            }
                            // If creating the event failed, the lookup step is skipped and the
                            // error is shown.
                            if (errorMessage != null) {
                                globalErrorMessage = errorMessage;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPD.dismiss();
                                        showAlertDialog("", globalErrorMessage,
                                                null, true);
                                    }
                                });
                                return;
                            }

                            // A double back press during creation discards the result without
                            // touching the UI.
                            if (isForceStop) {
                                return;
                            }

                            try {
                                // The fetched event is stored on the shared YouTubeApi instance;
                                // startYoutubeLive reads it later to start the broadcast.
                                YouTubeApi.getInstance().currentEvent = YouTubeApi.getInstance().getLiveEvent(eventId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(e instanceof GoogleJsonResponseException){
                                    errorMessage = ((GoogleJsonResponseException) e).getDetails().getMessage();
                                }else {
                                    errorMessage = e.getLocalizedMessage();
                                    if(errorMessage == null){
                                        errorMessage = e.getMessage();
                                    }
                                }
                            }
                            // Stays null when the lookup succeeded, so the UI runnable shows no
                            // alert.
                            globalErrorMessage = errorMessage;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPD.dismiss();
                                    // The RTMP field is filled from the stored event's ingestion
                                    // address; an error alert appears only when no event is
                                    // stored.
                                    if (YouTubeApi.getInstance().currentEvent != null) {
                                        mRTMPAddrEditor.setText(YouTubeApi.getInstance().currentEvent.getIngestionAddress());
                                    } else {
                                        if (globalErrorMessage != null) {
                                            showAlertDialog("", globalErrorMessage,
                                                    null, true);
                                        }
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        } else {
            new android.app.AlertDialog.Builder(this).setMessage("Live title cannot be blank")
                    .setNegativeButton(R.string.confirm, null).create().show();
        }
    }


    /**
     * Sets empty description, EVERYONE privacy and the given title on the shared FacebookLiveApi
     * before requesting the publish URL. The callback either fills the RTMP editor or shows a
     * toast.
     */
    private void facebookFetch(String sTitle) {
        FacebookLiveApi.getInstance().sDesc = "";
        FacebookLiveApi.getInstance().sPrivacy = "EVERYONE";
        FacebookLiveApi.getInstance().sTitle = sTitle;
        FacebookLiveApi.getInstance().fetchPublishStreamURL(new OnCustomRequestResult() {
            public void onCompleted(String url) {

                // After a forced stop the result is ignored, and the dialog stays dismissed as
                // onBackPressed left it.
                if (!isForceStop) {
                    mPD.dismiss();
                    mRTMPAddrEditor.setText(url);
                }
            }

            public void onError(String message) {
                if (!isForceStop) {
                    mPD.dismiss();
                    Tools.showShortToast(APLiveActivity.this, message);
                }
            }
        });
    }


    /**
     * Replaces any dialog still showing and clears isForceStop, so a cancel from an earlier fetch
     * does not hide this fetch's result.
     */
    private void showLoadingDialog() {
        if (mPD != null && mPD.isShowing()) {
            mPD.dismiss();
            mPD = null;
        }
        isForceStop = false;
        mPD = ProgressDialog.show(this, null, getResources().getText(R.string.creatingEvent), true);
        // The dialog cannot be cancelled on its own; it closes from the fetch result handlers or
        // from onBackPressed.
        mPD.setCancelable(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (mPD != null && mPD.isShowing()) {
                mPD.dismiss();
            }
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a loading dialog up, back presses cancel the fetch as the comment below explains;
     * otherwise it leaves the screen with the same animation as backAction.
     */
    @Override
    public void onBackPressed() {
        if (mPD != null && mPD.isShowing()) {
            // Cancelling needs two presses within 2000 ms while the loading dialog is up. For
            // example, presses at t=0 and t=1500 set isForceStop, while t=0 and t=2500 only rearm
            // the timer. showLoadingDialog clears isForceStop when the next fetch starts.
            if (System.currentTimeMillis() - firstPressedTime < 2000) {
                isForceStop = true;
                mPD.dismiss();
            } else {
                firstPressedTime = System.currentTimeMillis();
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
        }
    }

    /**
     * Any value other than 0 or 1 maps to "Custom", so an out-of-range stored index shows as
     * Custom.
     */
    private String getPlatformName(int platform) {
        switch (platform) {
            case 0:
                return "Facebook";
            case 1:
                return "YouTube";
            default:
                return "Custom";
        }
    }

    /**
     * Runs the camera setup off the UI thread. The result is null on full success, the status code
     * of the step that failed, or -1 when the camera Wi-Fi is not connected.
     */
    private class ConfigLiveTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Steps in run order; each code is both the progress value shown and the failure result
         * returned for that step.
         */
        private static final int CONFIG_STATUS_CONNECTING_DEVICE = 0;
        private static final int CONFIG_STATUS_SET_AP_SSID = 1;
        private static final int CONFIG_STATUS_SET_AP_PASSWORD = 2;
        private static final int CONFIG_STATUS_SET_RTMP_ADDR = 3;
        private static final int CONFIG_STATUS_SET_DEVICE_LIVE_MODE = 4;

        Context mContext;
        /**
         * The task's own progress dialog, separate from the activity's mPD and hiding that field
         * inside this class.
         */
        ProgressDialog mPD;
        int iConfigStatus = -1;

        /**
         * Built on the UI thread because the ProgressDialog needs the activity context.
         */
        public ConfigLiveTask(Context context) {
            super();
            mContext = context;
            mPD = new ProgressDialog(mContext);
            mPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPD.setTitle("Live Mode Configure");
            mPD.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPD.setMessage("Checking Wifi...");
            mPD.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // -1 means the Wi-Fi check failed; codeToMessage maps it to the generic message.
            iConfigStatus = -1;
            /* Check that the camera Wifi is connected */
            if (!WifiConnector.getInstance().isDeviceConnected()) {
                return iConfigStatus;
            }

            /* Configure camera */
            publishProgress(CONFIG_STATUS_CONNECTING_DEVICE);
            iConfigStatus = CONFIG_STATUS_CONNECTING_DEVICE;

            // On a failed session open the session is destroyed before returning, as on every
            // later failure.
            if (!WIFISDKSession.getInstance().prepareSession(true)) {
                WIFISDKSession.getInstance().destroySession(true);
                return CONFIG_STATUS_CONNECTING_DEVICE;
            }
            try {
                // Every successful step is followed by a one-second pause; an interrupt only
                // prints the trace and the sequence goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /* set ssid */
            publishProgress(CONFIG_STATUS_SET_AP_SSID);
            iConfigStatus = CONFIG_STATUS_SET_AP_SSID;

            // strings[0] is the SSID from onConfigLive's execute call.
            if (!WIFISDKSession.getInstance().getCameraProperty().setStringValue(iCatchCMD.CMD_SET_AP_SSID, strings[0])) {

                WIFISDKSession.getInstance().destroySession(true);
                return CONFIG_STATUS_SET_AP_SSID;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /* set password */
            publishProgress(CONFIG_STATUS_SET_AP_PASSWORD);
            iConfigStatus = CONFIG_STATUS_SET_AP_PASSWORD;
            if (!WIFISDKSession.getInstance().getCameraProperty().setStringValue(iCatchCMD.CMD_SET_AP_PASSWORD, strings[1])) {

                WIFISDKSession.getInstance().destroySession(true);
                return CONFIG_STATUS_SET_AP_PASSWORD;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            /* set RTMP stream address */
            publishProgress(CONFIG_STATUS_SET_RTMP_ADDR);
            iConfigStatus = CONFIG_STATUS_SET_RTMP_ADDR;
            if (!WIFISDKSession.getInstance().getCameraProperty().setStringValue(iCatchCMD.CMD_SET_RTMP, strings[2])) {
                WIFISDKSession.getInstance().destroySession(true);
                return CONFIG_STATUS_SET_RTMP_ADDR;
            }
            // Sends the index + 1 in Mbps; a failure is only logged and does not stop the run.
            if (!WIFISDKSession.getInstance().getCameraProperty().setAPLiveBitrate(iBitrate + 1)) {
                Tools.LogE("APLive", "AP Live set bitrate failed!");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /* open live mode */
            publishProgress(CONFIG_STATUS_SET_DEVICE_LIVE_MODE);
            iConfigStatus = CONFIG_STATUS_SET_DEVICE_LIVE_MODE;

            // Both branches close the session. Success returns null; failure falls through to
            // return the live-mode code.
            if (!WIFISDKSession.getInstance().getCameraProperty().setIntegerValue(iCatchCMD.CMD_SET_HTOSPOT_TO_STATION, 1)) {
                WIFISDKSession.getInstance().destroySession(true);

            } else {
                WIFISDKSession.getInstance().destroySession(true);
                return null;
            }


            return CONFIG_STATUS_SET_DEVICE_LIVE_MODE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mPD != null && mPD.isShowing()) {
                mPD.dismiss();
            }
            // a null result means every configuration step succeeded
            boolean success = result == null;
            if (success) {
                WifiConnector.getInstance().closeWifi();
            }
            if (success) {
                // YouTube does not start by itself; "Start Live" calls startYoutubeLive with the
                // event fetched earlier.
                if (iPlatform == 1) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                    builder.setTitle("Config Completed");
                    builder.setMessage("Confirm you mobile phone is connecting to the internet," +
                            "then you need to start live event manual when the camera is publishing stream.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("Start Live", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startYoutubeLive();
                        }
                    }).create().show();
                } else if (iPlatform == 0) {
                    // For Facebook no further call is made here; STOP calls stopLiveStream on the
                    // shared FacebookLiveApi.
                    AlertDialog dialog = new AlertDialog.Builder(APLiveActivity.this).setTitle("FaceBook Live Success")
                            .setMessage("You can stop Facebook live from your web side,or stop it by clicking 'STOP' button.")
                            .setPositiveButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("STOP", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FacebookLiveApi.getInstance().stopLiveStream();
                                }
                            }).setCancelable(false).create();
                    dialog.show();
                } else {
                    // Custom target: confirming calls the activity's onBackPressed, which closes
                    // the screen unless the activity's loading dialog is still showing.
                    showAlertDialog("", "Config completed!", new OnDialogFeedback() {
                        @Override
                        public void onClickAction(boolean results) {
                            onBackPressed();
                        }
                    }, false);
                }
            } else {
                // The result here is non-null, so unboxing for codeToMessage is fine; -1 gives the
                // generic text.
                showAlertDialog("", String.format("Config failed : %s", codeToMessage(result)),
                        null, false);
            }
        }

        /**
         * Takes the event from the shared YouTubeApi at call time, starts it on a worker thread,
         * and on success shows a dialog whose STOP ends that same event.
         */
        private void startYoutubeLive() {
            final EventData liveEvent = YouTubeApi.getInstance().currentEvent;
            new Thread() {
                public void run() {
                    super.run();
                    String errorMessage = null;
                    try {
                        // Passes the event id and 10000 to startEvent; any error is turned into a
                        // message for the alert below.
                        YouTubeApi.getInstance().startEvent(liveEvent.getId(), 10000);
                    } catch (GoogleJsonResponseException e) {
                        e.printStackTrace();
                        errorMessage = e.getDetails().getMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getLocalizedMessage();
                    }
                    // Copied to a final local so the UI runnable can capture it.
                    final String finalErrorMessage = errorMessage;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalErrorMessage != null) {
                                showAlertDialog("", "Start youtube live failed," +
                                        "reason = " + finalErrorMessage, null, false);
                            } else {
                                AlertDialog dialog = new AlertDialog.Builder(APLiveActivity.this).setTitle("YouTube Live Success")
                                        .setMessage("You can stop YouTube live from your web side," +
                                                "or stop it by clicking 'STOP' button.")
                                        .setPositiveButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton("STOP", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // endEvent runs on another worker thread; only an
                                                // IOException is caught, and its message is shown
                                                // through showMessageUIThread.
                                                new Thread() {
                                                    public void run() {
                                                        super.run();
                                                        String errorMessage = null;
                                                        try {
                                                            YouTubeApi.getInstance().endEvent(liveEvent.getId());
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            errorMessage = e.getLocalizedMessage();
                                                        }
                                                        if (errorMessage != null) {
                                                            showMessageUIThread(errorMessage);
                                                        }
                                                    }
                                                }.start();
                                            }
                                        }).setCancelable(false).create();
                                dialog.show();
                            }
                        }
                    });
                }
            }.start();
        }

        /**
         * Posts an alert to the UI thread so worker threads can report errors.
         */
        private void showMessageUIThread(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog("", message, null, true);
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case CONFIG_STATUS_CONNECTING_DEVICE:
                    mPD.setMessage("Connecting device...");
                    break;
                case CONFIG_STATUS_SET_AP_SSID:
                    mPD.setMessage("Setting Wi-Fi station ssid...");
                    break;
                case CONFIG_STATUS_SET_AP_PASSWORD:
                    mPD.setMessage("Setting Wi-Fi station password...");
                    break;
                case CONFIG_STATUS_SET_RTMP_ADDR:
                    mPD.setMessage("Setting RTMP stream address...");
                    break;
                case CONFIG_STATUS_SET_DEVICE_LIVE_MODE:
                    mPD.setMessage("Preparing to live mode...");
                    break;
                default:
                    break;
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Turns a failing step code into user text; -1 and any unknown code get the generic retry
         * message.
         */
        private String codeToMessage(int code) {
            switch (code) {
                case CONFIG_STATUS_CONNECTING_DEVICE:
                    return "Failed to connect camera. Please check network";
                case CONFIG_STATUS_SET_AP_SSID:
                    return "Set Wi-Fi station ssid failed.Please check the camera's state.";
                case CONFIG_STATUS_SET_AP_PASSWORD:
                    return "Set Wi-Fi station password failed.Please check the camera's state.";
                case CONFIG_STATUS_SET_RTMP_ADDR:
                    return "Set RTMP stream address failed.Please check the camera's state.";
                case CONFIG_STATUS_SET_DEVICE_LIVE_MODE:
                    return "Live mode open falied. Please check the camera's state.";
                default:
                    return "Failed to config, please try again.";
            }
        }


    }

}
