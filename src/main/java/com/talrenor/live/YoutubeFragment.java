/*
 * Screen for setting up YouTube live streaming. It binds a Google account, creates or deletes the
 * single live event kept in YouTubeApi's currentEvent, shares its watch link and hands off to live
 * mode. Account choice goes through the credential's account-picker intent and comes back in
 * onActivityResult, which saves the name to the app database that onCreate reads on the next
 * creation. Network calls run in AsyncTask subclasses whose onPostExecute updates the shared
 * currentEvent, LivingController's isAutoLive flag, the event row and the start button. onUpdate
 * redraws the same views from that shared state, and account and create taps first check
 * hasGoogleService.
 */
package com.talrenor.live;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

import java.io.IOException;
import java.util.Date;

public class YoutubeFragment extends BaseFragment {
    public static final String TAG = "YoutubeFragment";
    /**
     * Key under which saveAccount stores the chosen account name and onCreate reads it back.
     */
    public static final String YOUTUBE_ACCOUNT_KEY = "YouTubeAccountKey";

    private String mChosenAccountName;
    /**
     * Set once in onCreate, so a later change in Play services status is not seen until the
     * fragment is created again.
     */
    private boolean hasGoogleService;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    private static final int REQUEST_GMS_ERROR_DIALOG = 1;
    private static final int REQUEST_ACCOUNT_PICKER = 2;         // 账号
    private static final int REQUEST_AUTHORIZATION = 3;          // 授权

    // 事件
    private TextView mEventTitleLabel;  // 直播事件标题
    /**
     * Row holding the current event's title and delete button, visible only while YouTubeApi holds
     * a currentEvent.
     */
    private LinearLayout mEventItemLayout;
    private TextView mAccountLabel;// 账号

    /**
     * Shown and hidden together with the event row, so live mode can only be started once an event
     * exists.
     */
    private Button startBtn;// 开始直播

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog here; the dialog appears later, when the user taps an account or create action
        // while this is false.
        hasGoogleService = checkGooglePlayServicesAvailable(false);
        // The account chosen earlier, as saveAccount stored it.
        mChosenAccountName = AppBase.getInstance().getAppDatabase().getString(YOUTUBE_ACCOUNT_KEY, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.youtube_fragment, null);

        (mView.findViewById(R.id.youtube_create_event)).setOnClickListener(onCreateEventListener);
        mAccountLabel = (TextView) mView.findViewById(R.id.youtube_account);
        mAccountLabel.setOnClickListener(onAccountClick);

        mView.findViewById(R.id.youtube_share_watch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null watch URI makes the tap do nothing; otherwise the link is sent as plain
                // text through an ACTION_SEND intent.
                String watch = YouTubeApi.getInstance().currentEvent.getWatchUri();
                if (watch != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, watch);
                    startActivity(shareIntent);
                }
            }
        });

        mEventItemLayout = (LinearLayout) mView.findViewById(R.id.youtube_event_layout);
        mEventTitleLabel = (TextView) mView.findViewById(R.id.youtube_event_title);
        mView.findViewById(R.id.youtube_event_delete_btn).setOnClickListener(onEventDelete);

        startBtn = (Button) mView.findViewById(R.id.start_youtube_live);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks YouTube as the live style and asks for auto start, then leaves this screen
                // with a back press.
                LivingController.getInstance().iLiveStyle = LivingController.LIVE_YOUTUBE;
                LivingController.getInstance().isAutoLive = true;
                getActivity().onBackPressed();
            }
        });
        return mView;
    }

    /**
     * Asks for confirmation, then deletes the current event with DeleteEventTask(false), so no
     * title dialog follows a successful delete.
     */
    private View.OnClickListener onEventDelete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.delete_youtube_event));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    (new DeleteEventTask(false)).execute(new String[]{YouTubeApi.getInstance().currentEvent.getId()});
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_string), null);
            builder.create().show();
        }
    };
    /**
     * 设置账号
     */
    private View.OnClickListener onAccountClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without Play services the tap only shows the error dialog and never opens the
            // account picker.
            if (!hasGoogleService) {
                showGooglePlayServicesAvailabilityErrorDialog(REQUEST_GMS_ERROR_DIALOG);
                return;
            }
            chooseAccount();
        }
    };

    /**
     * 创建直播
     */
    private View.OnClickListener onCreateEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!hasGoogleService) {
                showGooglePlayServicesAvailabilityErrorDialog(REQUEST_GMS_ERROR_DIALOG);
                return;
            }

            // With no account yet, the tap only opens the account picker; the user taps again
            // after choosing one to create an event.
            if (mChosenAccountName == null || mChosenAccountName.length() == 0) {
                chooseAccount();

            } else {
                // Only one event is kept. An existing one must be deleted first, and
                // DeleteEventTask(true) reopens the title dialog when it succeeds.
                if (YouTubeApi.getInstance().currentEvent != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.tips));
                    builder.setMessage(getString(R.string.create_and_stop_event));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            (new DeleteEventTask(true)).execute(new String[]{YouTubeApi.getInstance().currentEvent.getId()});
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_string), null);
                    builder.create().show();
                } else {
                    showCreateEventDialog();
                }
            }
        }
    };

    /**
     * Asks for the live title. The typed text goes to CreateLiveEventTask, which builds a second,
     * date-based title on its own.
     */
    private void showCreateEventDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        builder.setTitle(R.string.input_live_title);
        builder.setView(input);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard through the input's window token before the dialog
                // closes.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
                String title = input.getText().toString();
                // An empty title does nothing and creates no event; the dialog still closes.
                if (title.length() > 0) {
                    (new CreateLiveEventTask(title)).execute();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_string, null);
        builder.create().show();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        if (mChosenAccountName != null && mChosenAccountName.length() >= 1) {
            mAccountLabel.setText(mChosenAccountName);
        }else{
            mAccountLabel.setText(getString(R.string.bind_google_account));
        }
        //更新直播事件
        EventData event = YouTubeApi.getInstance().currentEvent;
        if (event != null) {
            mEventTitleLabel.setText(event.getTitle());
            mEventItemLayout.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.VISIBLE);
        } else {
            mEventItemLayout.setVisibility(View.GONE);
            startBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the account picker and authorization screens arrive here, keyed by the
        // request code they were started with.
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    // Checks again, this time with the error dialog if the problem is
                    // user-recoverable.
                    checkGooglePlayServicesAvailable(true);
                }
                break;
            case REQUEST_AUTHORIZATION:
                // If the user declines the authorization screen, the account picker opens again so
                // another account can be chosen.
                if (resultCode != Activity.RESULT_OK) {
                    chooseAccount();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A picker result without an account name is ignored, and the previous account
                // stays in place.
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Picking an account sets it on the shared credential and saves it. It
                        // also drops the current event and the auto-live flag, hiding the event
                        // row and start button until a new event is created.
                        mChosenAccountName = accountName;
                        mAccountLabel.setText(accountName);
                        YouTubeApi.getInstance().getCredential().setSelectedAccountName(accountName);
                        saveAccount();
                        YouTubeApi.getInstance().currentEvent = null;
                        LivingController.getInstance().isAutoLive = false;
                        mEventItemLayout.setVisibility(View.GONE);
                        startBtn.setVisibility(View.GONE);
                    }
                }
                break;

        }
    }

    /**
     * Check that Google Play services APK is installed and up to date. If
     * isPopupDialog is set, shows an error dialog when it is not.
     *
     * @return true if Google Play Services is available and up to date on this
     * device; false otherwise.
     */
    private boolean checkGooglePlayServicesAvailable(boolean isPopupDialog) {
        // Only user-recoverable status codes show the dialog. Any code but success returns false.
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // A recoverable code, such as Play services being missing or out of date, returns false
        // and shows a dialog only when isPopupDialog is true. A non-recoverable failure falls
        // through to the comparison below and also returns false.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            if (isPopupDialog) {
                showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            }
            return false;
        }
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Display an error dialog showing that Google Play Services is missing or
     * out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        // Posts the dialog to the UI thread, so the method can be called from a background thread
        // as well.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.no_google_service_title);
                builder.setMessage(R.string.no_google_service_msg);
                builder.setPositiveButton(getString(R.string.cancel_string), null);
                builder.create().show();
            }
        });
    }

    /**
     * Opens the picker only when the shared credential has no selected account yet.
     */
    private void haveGooglePlayServices() {
        // check if there is already an account selected
        if (YouTubeApi.getInstance().getCredential().getSelectedAccountName() == null) {
            // ask user to choose account
            chooseAccount();
        }
    }

    private void chooseAccount() {
        // The chosen account comes back through onActivityResult under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(YouTubeApi.getInstance().getCredential().newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    private void saveAccount() {
        // Writes under YOUTUBE_ACCOUNT_KEY, the same key onCreate reads when the fragment is
        // created again.
        AppBase.getInstance().getAppDatabase().edit().putString(YOUTUBE_ACCOUNT_KEY, mChosenAccountName).apply();
    }

    /**
     * Creates an event, fetches it back by id in the background, then on the UI thread sets
     * currentEvent and the auto-live flag or reports the failure.
     */
    private class CreateLiveEventTask extends AsyncTask<Void, Integer, EventData> {
        /**
         * Only value passed to publishProgress; it switches the progress text from creating to
         * fetching events.
         */
        private static final int CREATE_EVENT_SUCCESS = 0;

        /**
         * Holds the message of the latest Google JSON or fetch error; onPostExecute shows it when
         * no event comes back.
         */
        String errorMessage;
        private ProgressDialog progressDialog;
        private String mEventTitle;

        public CreateLiveEventTask(String eventTitle) {
            mEventTitle = eventTitle;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getResources().getText(R.string.creatingEvent), true);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected EventData doInBackground(Void... v) {

            EventData event = null;
            String eventID = null;

            try {
                // The first title is "Event - " followed by Date.toString() of the current time,
                // and the typed title goes in as the second argument.
                String nowString = (new Date()).toString();
                String title = "Event - " + nowString;
                eventID = YouTubeApi.getInstance().createLiveEvent(title, mEventTitle);

                Tools.LogD(TAG, "createLiveEvent title=" + mEventTitle + "eventID=" + eventID);
                publishProgress(CREATE_EVENT_SUCCESS);

            } catch (final GoogleJsonResponseException e) {
                System.err.println("GoogleJsonResponseException code: " + e.getDetails().getCode()
                        + " : " + e.getDetails().getMessage());
                e.printStackTrace();
                errorMessage = e.getDetails().getMessage();
                Tools.LogD(TAG, String.format("Creating event: GoogleJsonResponseException err='%s'.", errorMessage));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // A missing or expired grant starts the consent screen. Its result comes back as
                // REQUEST_AUTHORIZATION, where a refusal reopens the account picker.
                YoutubeFragment.this.startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
                userRecoverableException.printStackTrace();
                Tools.LogD(TAG, String.format("Creating event: UserRecoverableAuthIOException err='%s'.", userRecoverableException.getMessage()));
            } catch (IOException e) {
                // Handles other I/O errors. UserRecoverableAuthIOException and
                // GoogleJsonResponseException also extend IOException, which is why they must be
                // caught before this clause.
                e.printStackTrace();
                Tools.LogD(TAG, String.format("Creating event: IOException err='%s'.", e.getMessage()));
            }

            // Runs even when creation failed, with eventID still null. Any error here overwrites
            // errorMessage, which then decides between the dialog and the toast.
            try {
                event = YouTubeApi.getInstance().getLiveEvent(eventID);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof GoogleJsonResponseException) {
                    errorMessage = ((GoogleJsonResponseException) e).getDetails().getMessage();
                } else {
                    errorMessage = e.getLocalizedMessage();
                }
                Tools.LogD(TAG, String.format("getLiveEvents: Exception err='%s'.", e.getMessage()));
            }

            return event;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            super.onProgressUpdate(params);
            progressDialog.setMessage(getString(R.string.get_youtube_live_events));
        }

        @Override
        protected void onPostExecute(EventData event) {
            // On success this event becomes the shared currentEvent and auto start is requested,
            // matching what onUpdate shows.
            if (event != null) {
                mEventItemLayout.setVisibility(View.VISIBLE);
                mEventTitleLabel.setText(event.getTitle());
                YouTubeApi.getInstance().currentEvent = event;
                LivingController.getInstance().isAutoLive = true;
                startBtn.setVisibility(View.VISIBLE);
            } else {
                // A stored error message is shown in a dialog. A failure that set no message, such
                // as an authorization prompt or plain I/O error, gets the generic toast.
                if (this.errorMessage != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.tips);
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(R.string.confirm, null);
                    builder.create().show();
                } else {
                    Tools.showShortToast(getActivity(), getString(R.string.create_youtube_event_failed));
                }
                LivingController.getInstance().isAutoLive = false;
            }

            progressDialog.dismiss();
        }
    }

    /**
     * 停止event
     */
    private class EndEventTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Shown from onPreExecute and dismissed in onPostExecute, which then clears the local
         * event.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getResources().getText(R.string.endingEvent), true);
        }

        @Override
        protected Boolean doInBackground(String... eventId) {

            try {
                // Ends only the first id passed; an empty argument list makes no API call.
                if (eventId.length >= 1) {
                    YouTubeApi.getInstance().endEvent(eventId[0]);
                }
            } catch (UserRecoverableAuthIOException e) {
                YoutubeFragment.this.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                Tools.LogE(TAG, "EndEventTask" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The local event is cleared and the event row hidden whatever success holds; the
            // start button's visibility is not changed here.
            progressDialog.dismiss();

            YouTubeApi.getInstance().currentEvent = null;
            mEventItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 删除直播事件
     */
    private class DeleteEventTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * True when the delete came from the create button, so the title dialog opens after a
         * successful delete.
         */
        private boolean needShowCreateDialog;

        public DeleteEventTask(boolean showCreateDialog) {
            needShowCreateDialog = showCreateDialog;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getResources().getText(R.string.deletingEvent), true);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // An empty argument list makes no API call and returns true.
                if (params.length >= 1) {
                    YouTubeApi.getInstance().deleteEvent(params[0]);
                }
            } catch (UserRecoverableAuthIOException e) {
                // Starts the consent screen and returns false, so onPostExecute keeps the local
                // event.
                YoutubeFragment.this.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                return false;
            } catch (IOException e) {
                Tools.LogE(TAG, "DeleteEventTask" + e.getMessage());
                return false;
            }

            return true;
        }

        /**
         * A failed delete keeps the local event, which still exists on the server. After a
         * success the create dialog only starts its task after the user confirms, so clearing
         * below still happens first.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            progressDialog.dismiss();
            if (!success) {
                return;
            }

            if (needShowCreateDialog) {
                showCreateEventDialog();
            }
            YouTubeApi.getInstance().currentEvent = null;
            LivingController.getInstance().isAutoLive = false;
            mEventItemLayout.setVisibility(View.GONE);
            startBtn.setVisibility(View.GONE);
        }
    }

}
