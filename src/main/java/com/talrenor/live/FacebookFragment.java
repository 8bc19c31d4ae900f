/*
 * Lets the user link a Facebook account and set the description and privacy for a Facebook live
 * stream. Tapping the account label either starts a login asking for video publishing permission
 * or, after a confirmation, logs out. Login results arrive through onActivityResult into the
 * callback manager, and login success, logout and profile changes all refresh the screen through
 * onUpdate. onUpdate fills the fields from stored preferences and shows the live settings only
 * when both a token and a profile are present. The start button hands the chosen values to
 * FacebookLiveApi and LivingController and then leaves the screen.
 */
package com.talrenor.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

import java.util.Arrays;

public class FacebookFragment extends BaseFragment {
    private static final String TAG = "FaceBookFragment";
    private static final String FACEBOOK_DESC_KEY = "facebook_des_key";
    private static final String FACEBOOK_PRIVACY_KEY = "facebook_privacy_key";
    private ProfileTracker profileTracker;
    private TextView mAccountLabel;
    private String mChosenAccountName;
    private LinearLayout mFacebookParamLayout;
    private EditText mDescField;
    /**
     * Created in onCreate; onActivityResult forwards each result to it, so the login callback
     * registered on the account tap can fire.
     */
    private CallbackManager callbackManager;
    private TextView mPrivacyLabel;
    /**
     * Loaded in onCreate and indexed by the stored privacy choice, so the stored index has to stay
     * within its length.
     */
    private String[] privacyArray;

    private View.OnClickListener onAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (FacebookLiveApi.getInstance().getCurrentAccessToken() == null) {
                // The callback registered just below receives the login result once
                // onActivityResult passes it to callbackManager.
                LoginManager.getInstance().logInWithPublishPermissions(FacebookFragment.this, Arrays.asList("publish_video"));
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG, "LocalLogin - onSuccess --------" + loginResult.getAccessToken());
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Login in Success!!!", Toast.LENGTH_LONG).show();
                        // Success only triggers a refresh; onUpdate reads the token and profile
                        // again itself.
                        onUpdate();
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "LocalLogin - onCancel");
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Login in Cancel!!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "LocalLogin - onError: " + exception.getMessage() + "\n " + exception.toString());
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Login in Error: " + exception.getMessage() + "\n " + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.logout_facebook_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Logging out clears the token, so the onUpdate that follows hides the
                        // live settings.
                        LoginManager.getInstance().logOut();
                        onUpdate();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_string), null);
                builder.create().show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // Any change of the current profile, including one that arrives after login, runs onUpdate
        // again.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                onUpdate();
            }
        };
        // Tracking started here is stopped in onDetach.
        profileTracker.startTracking();
        privacyArray = getResources().getStringArray(R.array.facebook_privacy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.facebook_fragment, null);
        mAccountLabel = (TextView) contentView.findViewById(R.id.facebook_account);
        mAccountLabel.setOnClickListener(onAccountClick);
        contentView.findViewById(R.id.start_facebook_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description goes both to FacebookLiveApi and to preferences, while privacy
                // is passed as the label's text, not its index.
                FacebookLiveApi.getInstance().sDesc = mDescField.getText().toString();
                // Stored so onUpdate shows it again instead of the built-in text.
                AppBase.getInstance().getAppDatabase().edit().putString(FACEBOOK_DESC_KEY, FacebookLiveApi.getInstance().sDesc).apply();
                FacebookLiveApi.getInstance().sPrivacy = mPrivacyLabel.getText().toString();
                // Facebook is chosen as the live target with auto-start set, and the fragment then
                // leaves through a back press.
                LivingController.getInstance().iLiveStyle = LivingController.LIVE_FACEBOOK;
                LivingController.getInstance().isAutoLive = true;
                getActivity().onBackPressed();
            }
        });
        mFacebookParamLayout = (LinearLayout) contentView.findViewById(R.id.facebook_param_layout);
        mDescField = (EditText) contentView.findViewById(R.id.facebook_desc_field);
        mPrivacyLabel = (TextView) contentView.findViewById(R.id.facebook_privacy_value);
        mPrivacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog opens with the stored choice checked, or 0 when nothing is stored.
                int iSavePrivacyIndex = AppBase.getInstance().getAppDatabase().getInt(FACEBOOK_PRIVACY_KEY, 0);
                builder.setSingleChoiceItems(privacyArray, iSavePrivacyIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is stored and the label shows its text, so both a
                                // reopened dialog and onUpdate show the same choice.
                                AppBase.getInstance().getAppDatabase().edit().putInt(FACEBOOK_PRIVACY_KEY, which).apply();
                                mPrivacyLabel.setText(privacyArray[which]);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        return contentView;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // A stored description takes the place of the built-in default, and the cursor is placed
        // after its last character.
        String savePreDesStr = AppBase.getInstance().getAppDatabase().getString(FACEBOOK_DESC_KEY, "Have fun with 360Penguin live");
        mDescField.setText(savePreDesStr);
        mDescField.setSelection(savePreDesStr.length());
        int iSavePrivacyIndex = AppBase.getInstance().getAppDatabase().getInt(FACEBOOK_PRIVACY_KEY, 0);
        // With nothing stored, index 0 shows the first privacy entry.
        mPrivacyLabel.setText(privacyArray[iSavePrivacyIndex]);
        AccessToken currentToken = FacebookLiveApi.getInstance().getCurrentAccessToken();
        mChosenAccountName = null;
        if (currentToken != null) {
            // If no current profile is available yet, the code below shows the signed-out state,
            // and the profile tracker runs onUpdate again when the profile changes.
            Profile.fetchProfileForCurrentAccessToken();//By this call in Profile Class method variable initial.
            Profile currentProfile = FacebookLiveApi.getInstance().getCurrentProfile();
            if (currentProfile != null) {
                Log.e("gkm", currentProfile.toString() +
                        "\n成功以后的获取ID---->:" + currentProfile.getId() +
                        "\n成功后的获取信息：" + currentProfile.getLastName() + currentProfile.getFirstName() +
                        "\nname = " + currentProfile.getName());
                mChosenAccountName = currentProfile.getName();
                mFacebookParamLayout.setVisibility(View.VISIBLE);
                mAccountLabel.setText(mChosenAccountName);
                // Returning here keeps the settings visible; the lines below run only when there
                // is no token or no profile.
                return;
            }
        }
        mAccountLabel.setText(getString(R.string.bind_google_account));
        mFacebookParamLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login callback would never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        profileTracker.stopTracking();
    }
}
