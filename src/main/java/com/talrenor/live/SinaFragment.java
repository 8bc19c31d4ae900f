/*
 * Settings screen for a SinaLiveApi live session: description text, a privacy choice and a replay
 * choice. Each value is saved in the app database and copied into fields of the SinaLiveApi
 * singleton. The privacy and replay choices are picked from single-choice dialogs and stored as
 * list indexes, where index 0 means true. onUpdate reloads the saved values and shows the
 * parameter layout only while the session is valid; otherwise the account label shows a bind
 * prompt. The start button saves the description, sets LIVE_SINA mode and auto-live in
 * LivingController, and goes back.
 */
package com.talrenor.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

/**
 * 新浪直播配置界面
 */

public class SinaFragment extends BaseFragment {
    public SinaFragment() {
        // Required empty public constructor
    }

    private TextView mAccountLabel;
    private LinearLayout mSinaParamLayout;
    private EditText mDescField;
    private TextView mPrivacyLabel;
    private TextView mReplayLabel;
    private String[] privacyArray;
    private String[] replayArray;
    private String mChosenAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists, because the dialogs and onUpdate index these arrays with
        // the stored positions; a stored index past the end would throw.
        privacyArray = getResources().getStringArray(R.array.sina_live_privacy);
        replayArray = getResources().getStringArray(R.array.yes_no);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sina_fragment, null);
        mAccountLabel = (TextView) view.findViewById(R.id.sina_account);
        mAccountLabel.setOnClickListener(onAccountClick);

        View startButton = view.findViewById(R.id.start_sina_live);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The description is taken raw from the field and also kept on the singleton, so
                // later reads of sDesc see this text.
                SinaLiveApi.getInstance().sDesc = mDescField.getText().toString();
                // Stored so onUpdate shows it again instead of the built-in text.
                AppBase.getInstance().getAppDatabase().edit().putString(SINA_DESC_KEY, SinaLiveApi.getInstance().sDesc).apply();
                LivingController.getInstance().iLiveStyle = LivingController.LIVE_SINA;
                LivingController.getInstance().isAutoLive = true;
                getActivity().onBackPressed();
            }
        });

        mSinaParamLayout = (LinearLayout) view.findViewById(R.id.sina_param_layout);
        mDescField = (EditText) view.findViewById(R.id.sina_desc_field);
        mPrivacyLabel = (TextView) view.findViewById(R.id.sina_privacy_value);
        mPrivacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                // Preselects the saved entry, or the first one when nothing has been stored yet.
                int rememberIndex = AppBase.getInstance().getAppDatabase().getInt(SINA_PRIVACY_KEY, 0);
                alert.setSingleChoiceItems(privacyArray, rememberIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The position is stored, not the text, so reordering the
                        // sina_live_privacy array changes what a saved value means.
                        AppBase.getInstance().getAppDatabase().edit().putInt(SINA_PRIVACY_KEY, i).apply();
                        // Only index 0 publishes. In a three-item list, picking item 1 or 2 sets
                        // isPublished to false.
                        SinaLiveApi.getInstance().isPublished = (i == 0);
                        mPrivacyLabel.setText(privacyArray[i]);
                        // Closes on the first tap, because the dialog has no confirm button.
                        dialogInterface.dismiss();
                    }
                });
                alert.create().show();
            }
        });

        mReplayLabel = (TextView) view.findViewById(R.id.sina_replay_value);
        mReplayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                int rememberIndex = AppBase.getInstance().getAppDatabase().getInt(SINA_LIVE_REPLAY_KEY, 0);
                alert.setSingleChoiceItems(replayArray, rememberIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppBase.getInstance().getAppDatabase().edit().putInt(SINA_LIVE_REPLAY_KEY, i).apply();
                        // Index 0 of the yes_no array means replay on; any other index turns it
                        // off.
                        SinaLiveApi.getInstance().needReplay = (i == 0);
                        mReplayLabel.setText(replayArray[i]);
                        dialogInterface.dismiss();
                    }
                });
                alert.create().show();
            }
        });
        return view;
    }

    private static final String SINA_PRIVACY_KEY = "sina_privacy_key";
    private static final String SINA_LIVE_REPLAY_KEY = "sina_live_replay_key";
    private static final String SINA_DESC_KEY = "sina_des_key";
    private static final String SINA_USER_KEY = "sina_user_key";

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The given text is used until a description has been saved; the cursor is then placed
        // after the last character.
        String sDesc = AppBase.getInstance().getAppDatabase().getString(SINA_DESC_KEY, "Have fun with 360Penguin live");
        mDescField.setText(sDesc);
        mDescField.setSelection(sDesc.length());

        int rememberIndex = AppBase.getInstance().getAppDatabase().getInt(SINA_PRIVACY_KEY, 0);
        mPrivacyLabel.setText(privacyArray[rememberIndex]);
        // The stored choices are copied into the singleton on each refresh, so its flags match
        // storage even if no dialog is opened.
        SinaLiveApi.getInstance().isPublished = (rememberIndex == 0);

        rememberIndex = AppBase.getInstance().getAppDatabase().getInt(SINA_LIVE_REPLAY_KEY, 0);
        mReplayLabel.setText(replayArray[rememberIndex]);
        SinaLiveApi.getInstance().needReplay = (rememberIndex == 0);

        // Cleared on each refresh so that a name from a session that is no longer valid is not
        // kept.
        mChosenAccountName = null;
        if (SinaLiveApi.getInstance().isSessionValid()) {
            // The saved user name, or "" when none was stored; the label then shows that text.
            mChosenAccountName = AppBase.getInstance().getAppDatabase().getString(SINA_USER_KEY, "");
            mSinaParamLayout.setVisibility(View.VISIBLE);
            mAccountLabel.setText(mChosenAccountName);
        } else {
            // Without a valid session the description, privacy and replay controls are hidden and
            // only the account label stays visible.
            mAccountLabel.setText(getString(R.string.bind_google_account));
            mSinaParamLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A click does nothing without a valid session; with one, it asks for confirmation before
     * logging out.
     */
    private View.OnClickListener onAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SinaLiveApi.getInstance().isSessionValid()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.logout_sina_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SinaLiveApi.getInstance().logout();
                        // Redraws the screen so it shows the state that logout leaves behind.
                        onUpdate();
                    }
                });
                // A null listener lets the negative button just close the dialog.
                builder.setNegativeButton(getString(R.string.cancel_string), null);
                builder.create().show();
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
