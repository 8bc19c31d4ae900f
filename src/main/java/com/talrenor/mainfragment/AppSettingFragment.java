/*
 * Builds the app-level settings list as SettingObject rows and attaches a click handler to each
 * row. Rows for Facebook, YouTube, logo, display mode and the guide helper change either
 * SharedPreferences, the singleton FacebookLiveApi or GuideHelper, and then refresh the list. Some
 * changes only notify the adapter; others post MSG_RELOAD_DATA because the rows that
 * putSettingItems adds depend on the Facebook login state and live-to choice. The firmware check
 * fetches a listing page from AppBase's upgrade URL on a worker thread and parses a file name out
 * of it. If that name does not contain the camera version, it downloads the file into the temp
 * folder and reports the result back on the UI thread.
 */
package com.talrenor.mainfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.device.BaseSettingFragment;
import com.talrenor.live.FacebookGroup;
import com.talrenor.live.FacebookLiveApi;
import com.talrenor.live.FacebookPage;
import com.talrenor.live.LivePrepareDialog;
import com.talrenor.model.SettingObject;
import com.talrenor.publish.WebViewActivity;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.APLiveActivity;
import com.talrenor.wificamera.AboutActivity;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.AppSettingActivity;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.ChangeLogoActivity;
import com.talrenor.wificamera.CommonProblemActivity;
import com.talrenor.wificamera.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class AppSettingFragment extends BaseSettingFragment {
    /**
     * Version file name parsed from the server listing, such as "burn.ius_V1.2". getUpgradeVersion
     * writes it and the update-check thread reads it right afterwards.
     */
    private String mUpgradeVersion;

    /**
     * The row's value doubles as its state: if it equals the R.string.unbound text, a tap offers
     * login; any other value counts as a bound account and a tap offers logout.
     */
    private SettingObject.OnSettingItemClick onFacebookAccount = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            if(so.value.equals(getString(R.string.unbound))){
                AppSettingActivity activity = (AppSettingActivity) getActivity();
                activity.showConfirmDialog("Bind With Your Facebook Account",
                        "Login with Facebook so you can share your 360 degree live video with your friends.",
                        new BaseActivity.OnDialogFeedback() {
                            @Override
                            public void onClickAction(boolean btnYes) {
                                // Only a Yes answer starts the bind; if the bind fails, onError
                                // leaves the row unchanged.
                                if (btnYes) {
                                    // request Facebook login
                                    ((AppSettingActivity) getActivity()).facebookBind(new AppSettingActivity.OnPlatformBindListener() {
                                        @Override
                                        public void onSuccess(int requestCode, String account) {
                                            // The account name replaces the "unbound" text.
                                            // MSG_RELOAD_DATA is posted because a bound account
                                            // makes putSettingItems add the "Facebook Live To"
                                            // row.
                                            so.value = account;
                                            mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                                        }

                                        @Override
                                        public void onError(int requestCode, Exception e) {

                                        }
                                    });
                                }
                            }
                        }, true);
            } else {
                AppSettingActivity activity = (AppSettingActivity) getActivity();
                activity.showConfirmDialog("", "Do you want to unbind current account?", new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean btnYes) {
                        if (btnYes) {
                            // request Facebook logout
                            ((AppSettingActivity) getActivity()).facebookLogout();
                            // Resetting the value to the unbound text makes the next tap offer
                            // login again. The reload removes the live-to rows.
                            so.value = getString(R.string.unbound);
                            mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                        }
                    }
                },true);
            }
        }
    };

    /**
     * YouTube binding needs Google Play services. Without them a dialog with a single cancel
     * button is shown and no bind is tried.
     */
    private SettingObject.OnSettingItemClick onYouTubeAccount = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            if (Tools.isGooglePlayServiceAvailable(getContext())) {
                AppSettingActivity activity = (AppSettingActivity) getActivity();
                activity.youtubeBind(new AppSettingActivity.OnPlatformBindListener() {
                    @Override
                    public void onSuccess(int requestCode, String account) {
                        // No other row depends on YouTube state, so notifying the adapter is
                        // enough and no reload is needed.
                        so.value = account;
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int requestCode, Exception e) {
                        AppSettingActivity activity = (AppSettingActivity) getActivity();
                        activity.showAlertDialog("", "YouTube login failed.",
                                null, true);
                    }
                });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.no_google_service_title);
                builder.setMessage(R.string.no_google_service_msg);

                builder.setPositiveButton(getString(R.string.cancel_string), null);

                builder.create().show();
            }
        }
    };

    /**
     * Opens the logo editor. The same right_in / fade_out transition is used by every screen this
     * fragment launches.
     */
    private SettingObject.OnSettingItemClick onChangeLogo = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            Intent intent = new Intent(getActivity(), ChangeLogoActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
        }
    };

    private SettingObject.OnSettingItemClick onLiveConfigAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            // The dialog is built from the context alone, so this row does not change any state in
            // this fragment.
            LivePrepareDialog liveConfigDialog = new LivePrepareDialog(getContext());
            liveConfigDialog.show();
        }
    };

    private SettingObject.OnSettingItemClick onAPLiveAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            Intent intent = new Intent(getActivity(), APLiveActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
        }
    };

    /**
     * The chosen index is stored as-is under "need_logo". Its meaning follows the order of
     * R.array.yes_no, which putSettingItems also uses to read it back.
     */
    private SettingObject.OnSettingItemClick onAddLogoAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject setItem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setSingleChoiceItems(setItem.options.toArray(new String[0]),
                    setItem.currentValueIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row's index is updated in memory as well as in preferences, so
                            // notifyDataSetChanged shows the new choice without rebuilding the
                            // list.
                            setItem.currentValueIndex = which;
                            mSettingPref.edit().putInt("need_logo", which).apply();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    private SettingObject.OnSettingItemClick onChangeFacebookGroup = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            showFBGroups(object);
        }
    };

    private SettingObject.OnSettingItemClick onChangeFacebookPage = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            showFBPages(object);
        }
    };

    /**
     * Index 1 of the live-to options is treated as Page. Any other index resets the target to the
     * user's own timeline and clears both the current group and the current page.
     */
    private SettingObject.OnSettingItemClick onChangeFacebookLiveTo = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(object.title);
            builder.setNegativeButton(R.string.cancel_string, null);
            builder.setSingleChoiceItems(object.options.toArray(new String[0]),
                    object.currentValueIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the page flow starts, because that
                            // flow may open its own progress dialog and page picker.
                            if (which == 1) {
                                // Live To Page
                                dialog.dismiss();
                                liveToFBPageSelected();
                            } else {
                                // Group and page are both set to null so a stale target can't stay
                                // selected after switching back. The reload then drops the
                                // "Facebook Page" sub-row.
                                FacebookLiveApi.getInstance().setLiveToType(FacebookLiveApi.LIVE_TO_ME);
                                FacebookLiveApi.getInstance().setCurrentGroup(null);
                                FacebookLiveApi.getInstance().setCurrentPage(null);
                                mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    };

    /**
     * The stored index under "default_display_mode" follows the order of R.array.display_mode.
     * putSettingItems reads it back with the fisheye model's ordinal as the default.
     */
    private SettingObject.OnSettingItemClick onDisplayModeAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject setItem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setSingleChoiceItems(setItem.options.toArray(new String[0]),
                    setItem.currentValueIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setItem.currentValueIndex = which;
                            mSettingPref.edit().putInt("default_display_mode", which).apply();
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Index 0 turns the guide helper off and any other index turns it on. putSettingItems maps the
     * current state back with isGuideHelperShowed: true gives 1, false gives 0.
     */
    private SettingObject.OnSettingItemClick onHelperGuideShow = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject setItem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setSingleChoiceItems(setItem.options.toArray(new String[0]),
                    setItem.currentValueIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setItem.currentValueIndex = which;
                            // Example: picking index 0 calls setGuideHelperEnable(false); picking
                            // 1 calls setGuideHelperEnable(true).
                            GuideHelper.setGuideHelperEnable(!(which == 0));
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    private SettingObject.OnSettingItemClick onCommonissueAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            Intent intent = new Intent(getActivity(), CommonProblemActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
        }
    };

    /**
     * Both image caches are cleared on a background thread while a progress dialog blocks the
     * screen. The toast is shown back on the UI thread.
     */
    private SettingObject.OnSettingItemClick onClearAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            final ProgressDialog pd = ProgressDialog.show(getContext(), null, getString(R.string.cache_clearing));
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Clear cache image
                    LruImageCache.getInstance().clearMemoryCache();
                    LruImageCache.getInstance().clearDiskCache();

                    try {
                        // The one-second pause keeps the progress dialog on screen for at least a
                        // second after the clearing ends.
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Dialogs and toasts must be touched on the UI thread, so the worker hands the
                    // dismissal back through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Tools.showShortToast(getActivity(), "Cache Cleared");
                        }
                    });
                }
            };

            t.start();
        }
    };

    private SettingObject.OnSettingItemClick onAboutAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
        }
    };

    /**
     * Starts the firmware check. No row built in putSettingItems uses this handler.
     */
    private SettingObject.OnSettingItemClick onUpdateFirmwareAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject object) {
            handleCheckUpdate();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Fills settingList in display order under three group headers. Some rows appear only when
     * their conditions hold, so the list can differ from one reload to the next.
     */
    @Override
    public void putSettingItems() {

        addGroupItem("Social Media and Live Stream Config");

        // FACEBOOK account
        String fbLoginStatus = ((AppSettingActivity) getActivity()).isFacebookLogin();

        SettingObject fbAccount = new SettingObject("Facebook", SettingObject.TYPE_VALUE);
        // isFacebookLogin returns the account name, or null when no account is logged in. Null
        // shows the unbound text, which the click handler then uses as its state.
        fbAccount.value = (fbLoginStatus != null) ? fbLoginStatus : getString(R.string.unbound);
        fbAccount.setClickAction(onFacebookAccount);
        settingList.add(fbAccount);

        // FACEBOOK live to
        if (fbLoginStatus != null) {
            // These rows are added only while Facebook is logged in.
            SettingObject fbPage = new SettingObject("Facebook Live To", SettingObject.TYPE_VALUE);
            fbPage.hasOptions = true;
            fbPage.options = Arrays.asList(getResources().getStringArray(R.array.fb_live_to));
            // The live-to type is used directly as an index into R.array.fb_live_to, both for the
            // checked item and for the shown value. So its values must line up with that array's
            // order.
            int liveTpType = FacebookLiveApi.getInstance().getCurrentLiveToType();
            fbPage.currentValueIndex = liveTpType;
            fbPage.value = fbPage.options.get(liveTpType);
            fbPage.setClickAction(onChangeFacebookLiveTo);
            settingList.add(fbPage);

            // The page sub-row needs both conditions. With Page chosen but no current page, only
            // the live-to row is shown.
            if (liveTpType == FacebookLiveApi.LIVE_TO_PAGE && FacebookLiveApi.getInstance().getCurrentPage() != null) {
                // Facebook live-to type is Page and current page != null
                SettingObject facebookPage = new SettingObject("Facebook Page", SettingObject.TYPE_SUB_TITLE);
                facebookPage.hasOptions = true;
                facebookPage.subTitle = FacebookLiveApi.getInstance().getCurrentPage().getName();
                facebookPage.setClickAction(onChangeFacebookPage);
                settingList.add(facebookPage);
            }
        }

        // Youtube account
        String youtubeLoginStatus = ((AppSettingActivity) getActivity()).isYoutubeLogin();
        SettingObject so = new SettingObject("YouTube", SettingObject.TYPE_VALUE);
        // Same null-means-unbound rule as the Facebook row, but the YouTube handler does not read
        // the value to decide what to do.
        so.value = (youtubeLoginStatus != null) ? youtubeLoginStatus : getString(R.string.unbound);
        so.setClickAction(onYouTubeAccount);
        settingList.add(so);

        SettingObject apLiveAction = new SettingObject(getString(R.string.ap_live_config), SettingObject.TYPE_BUTTON);
        apLiveAction.setClickAction(onAPLiveAction);
        settingList.add(apLiveAction);

        // Display Logos Logo
        addGroupItem("Display Logos");

        // Add Logo Mark
        SettingObject so1 = new SettingObject(getString(R.string.show_logo), SettingObject.TYPE_VALUE);
        so1.hasOptions = true;
        so1.options = Arrays.asList(getResources().getStringArray(R.array.yes_no));
        // Defaults to index 0 when "need_logo" has never been saved.
        so1.currentValueIndex = mSettingPref.getInt("need_logo", 0);
        so1.setClickAction(onAddLogoAction);
        settingList.add(so1);

        SettingObject so6 = new SettingObject(getString(R.string.change_logo), SettingObject.TYPE_BUTTON);
        so6.setClickAction(onChangeLogo);
        settingList.add(so6);

        // Display mode
        SettingObject so2 = new SettingObject(getString(R.string.display_mode), SettingObject.TYPE_VALUE);
        so2.hasOptions = true;
        so2.options = Arrays.asList(getResources().getStringArray(R.array.display_mode));
        // Falls back to the fisheye model's ordinal, so the list of display modes is expected to
        // follow ModelType's order.
        so2.currentValueIndex = mSettingPref.getInt("default_display_mode",
                ModelType.MODEL_FISHEYE_TYPE.ordinal());

        so2.setClickAction(onDisplayModeAction);
        settingList.add(so2);

        addGroupItem("General");

        // Helper guide
        SettingObject so8 = new SettingObject(getString(R.string.setting_helper_guide), SettingObject.TYPE_VALUE);
        so8.hasOptions = true;
        so8.options = Arrays.asList(getResources().getStringArray(R.array.yes_no));
        // Maps the guide helper state to an index in R.array.yes_no: shown gives 1, otherwise 0.
        // This matches the inverse used in onHelperGuideShow.
        so8.currentValueIndex = GuideHelper.isGuideHelperShowed() ? 1 : 0;

        so8.setClickAction(onHelperGuideShow);
        settingList.add(so8);

        // Clear cache
        SettingObject so5 = new SettingObject(getString(R.string.clear_cache), SettingObject.TYPE_BUTTON);

        so5.setClickAction(onClearAction);
        settingList.add(so5);

        // Link to Privacy Policy page.
        SettingObject so12 = new SettingObject("Privacy Policy", SettingObject.TYPE_BUTTON);
        // Opens the policy in WebViewActivity, passing the title and address through the
        // "web_title" and "web_url" extras.
        so12.setClickAction(new SettingObject.OnSettingItemClick() {
            @Override
            public void onClick(SettingObject object) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("web_title", "Privacy Policy");
                intent.putExtra("web_url", "https://www.camera-vendor.example/privacy-policy/");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, android.R.anim.fade_out);
            }
        });
        settingList.add(so12);

        SettingObject so3 = new SettingObject(getString(R.string.about), SettingObject.TYPE_BUTTON);
        so3.setClickAction(onAboutAction);
        settingList.add(so3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the group picker, loading the user's groups first if the cached list is empty.
     */
    private void liveToFBGroupSelected() {
        // An empty cached list causes a fetch. After a successful fetch that still finds no
        // groups, a message is shown instead of an empty picker.
        if (FacebookLiveApi.getInstance().getUserGroups().isEmpty()) {
            //Fetch groups and show groups
            final ProgressDialog pd = ProgressDialog.show(getContext(), "", "Fetch groups...", true, false);
            FacebookLiveApi.getInstance().requestGroups(new FacebookLiveApi.IFBRequestCallback() {
                @Override
                public void onRequestSuccess() {
                    pd.dismiss();
                    // The list is checked again after the fetch, because a successful request can
                    // still return no groups.
                    if (FacebookLiveApi.getInstance().getUserGroups().isEmpty()) {
                        ((AppSettingActivity) getActivity()).showAlertDialog("",
                                "You don't have any groups.",
                                null, true);
                    } else {
                        showFBGroups(null);
                    }
                }

                @Override
                public void onRequestFailed(String error) {
                    pd.dismiss();
                    ((AppSettingActivity) getActivity()).showAlertDialog("Fetch Error",
                            error,
                            null, true);
                }
            });
        } else {
            showFBGroups(null);
        }
    }

    /**
     * Lists the cached groups in a single-choice dialog and pre-checks the current group. setObj
     * decides how the screen is refreshed after a pick.
     */
    private void showFBGroups(final SettingObject setObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose one group");

        String currentId = null;
        List<FacebookGroup> groups = FacebookLiveApi.getInstance().getUserGroups();
        // The names array is built from the same list instance that the click handler indexes with
        // which, so positions match.
        String[] groupNames = new String[groups.size()];
        // Stays 0 when there is no current group or its id is not found, so the first group is
        // pre-checked in those cases.
        int cIndex = 0;
        if (FacebookLiveApi.getInstance().getCurrentGroup() != null) {
            currentId = FacebookLiveApi.getInstance().getCurrentGroup().getId();
        }

        for (int i = 0; i < groups.size(); i++) {
            FacebookGroup group = groups.get(i);
            groupNames[i] = group.getName();
            // Groups are matched by id, not by name or reference. Example: current id "g2" in
            // groups [g1, g2] gives cIndex 1.
            if (currentId != null && group.getId().equals(currentId)) {
                cIndex = i;
            }
        }

        builder.setNegativeButton(R.string.cancel_string, null);

        builder.setSingleChoiceItems(groupNames,
                cIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a group also switches the live-to type to Group.
                        FacebookLiveApi.getInstance().setLiveToType(FacebookLiveApi.LIVE_TO_GROUP);
                        FacebookLiveApi.getInstance().setCurrentGroup(FacebookLiveApi.getInstance().getUserGroups().get(which));

                        // A picker opened from an existing row updates that row's subtitle in
                        // place. One opened by a live-to change (setObj null) posts a reload,
                        // because the set of rows may change.
                        if (setObj != null) {
                            setObj.subTitle = FacebookLiveApi.getInstance().getCurrentGroup().getName();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                        }
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling keeps the current group and only redraws the list.
                dialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Page version of the group flow: fetch pages if the cache is empty, report an empty result,
     * otherwise open the picker with no row to update.
     */
    private void liveToFBPageSelected() {
        if (FacebookLiveApi.getInstance().getUserPages().isEmpty()) {
            //Fetch pages and show pages
            final ProgressDialog pd = ProgressDialog.show(getContext(), "", "Fetch pages...", true, false);
            FacebookLiveApi.getInstance().requestPages(new FacebookLiveApi.IFBRequestCallback() {
                @Override
                public void onRequestSuccess() {
                    pd.dismiss();
                    if (FacebookLiveApi.getInstance().getUserPages().isEmpty()) {
                        ((AppSettingActivity) getActivity()).showAlertDialog("",
                                "You don't have any pages.",
                                null, true);
                    } else {
                        showFBPages(null);
                    }
                }

                @Override
                public void onRequestFailed(String error) {
                    pd.dismiss();
                    ((AppSettingActivity) getActivity()).showAlertDialog("Fetch Error",
                            error,
                            null, true);
                }
            });
        } else {
            showFBPages(null);
        }
    }

    /**
     * Same structure as showFBGroups, but for pages. It is reached either from the "Facebook Page"
     * row (setObj set) or after choosing Page in the live-to dialog (setObj null).
     */
    private void showFBPages(final SettingObject setObj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose one Page");

        String currentId = null;
        List<FacebookPage> pages = FacebookLiveApi.getInstance().getUserPages();
        String[] pageNames = new String[pages.size()];
        // Defaults to the first page when there is no current page or its id is missing from the
        // list.
        int cIndex = 0;
        if (FacebookLiveApi.getInstance().getCurrentPage() != null) {
            currentId = FacebookLiveApi.getInstance().getCurrentPage().getId();
        }

        for (int i = 0; i < pages.size(); i++) {
            FacebookPage fp = pages.get(i);
            pageNames[i] = fp.getName();
            if (currentId != null && fp.getId().equals(currentId)) {
                cIndex = i;
            }
        }

        builder.setNegativeButton(R.string.cancel_string, null);

        builder.setSingleChoiceItems(pageNames,
                cIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FacebookLiveApi.getInstance().setLiveToType(FacebookLiveApi.LIVE_TO_PAGE);
                        // The index comes from the dialog built from getUserPages, so the list
                        // must not change while the dialog is open.
                        FacebookLiveApi.getInstance().setCurrentPage(FacebookLiveApi.getInstance().getUserPages().get(which));

                        // With setObj null, the reload is what adds the "Facebook Page" sub-row,
                        // since putSettingItems shows it only for type Page with a current page
                        // set.
                        if (setObj != null) {
                            setObj.subTitle = FacebookLiveApi.getInstance().getCurrentPage().getName();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                        }

                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing without a choice leaves the live-to type and page as they were.
                dialog.dismiss();
                mAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
    }

    /**
     * This fragment defines no custom messages of its own, so every message falls to the empty
     * default branch.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    /**
     * Needs both the camera version and the upgrade URL from AppBase; if either is null, only a
     * tip dialog is shown. Network work runs on a new thread, and each UI change is posted back
     * with runOnUiThread.
     */
    private void handleCheckUpdate() {
        if (AppBase.getInstance().mCameraVersion != null && AppBase.getInstance().mUpgradeUrl != null) {
            // Show progress
            final ProgressDialog pd = ProgressDialog.show(getContext(), null,
                    getString(R.string.camera_get_update_version));
            // The dialog can't be cancelled, so it stays until one of the outcome branches below
            // dismisses it.
            pd.setCancelable(false);

            Runnable getUpgradeVersionRunnable = new Runnable() {
                @Override
                public void run() {
                    // getUpgradeVersion stores its result in mUpgradeVersion, which the steps
                    // below read.
                    try {
                        getUpgradeVersion(new URL(AppBase.getInstance().mUpgradeUrl));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Adds one second after the version lookup before the result is acted on.
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // No version parsed (connection or read failure, or no matching line) ends the
                    // check with an alert. Its button opens the system Settings screen.
                    if (mUpgradeVersion == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                String tipMessage = getString(R.string.upgrade_image_fail_connet_http);
                                ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.tips), tipMessage,
                                        new BaseActivity.OnDialogFeedback() {
                                            @Override
                                            public void onClickAction(boolean btnYes) {
                                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                                            }
                                        }, false);
                            }
                        });

                        return;
                    }

                    // The server version contains the current version.
                    if (mUpgradeVersion.contains(AppBase.getInstance().mCameraVersion)) {
                        // Example: server version "burn.ius_V1.2" and camera version "1.2" give a
                        // match, so the firmware counts as current and nothing is downloaded.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                Tools.showShortToast(getContext(), getString(R.string.upgrade_newest));
                            }
                        });
                        return;
                    }

                    // The same progress dialog is reused, with its message switched to the
                    // downloading text.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.setMessage(getString(R.string.camera_firmware_file_downloading));
                        }
                    });

                    // Download burn.ius file.
                    String burnIusPath = AppBase.getInstance().mUpgradeUrl + mUpgradeVersion;

                    // Stays false if the download URL can't be built, which leads to the failure
                    // message.
                    Boolean ret = false;
                    try {
                        ret = downloadUpgradeFile(new URL(burnIusPath));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    // The text is picked on the worker thread and made final so the UI-thread
                    // runnable can use it.
                    final String dlgMsg = ret ? getString(R.string.camera_firmware_file_download_success)
                            : getString(R.string.camera_firmware_file_download_fail);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();

                            ((BaseActivity) getActivity()).showAlertDialog(
                                    getString(R.string.tips), dlgMsg, null, true);
                        }
                    });
                }
            };

            // A plain thread is created on each tap; nothing here stops a second check from
            // starting while one is running.
            Thread getUpgradeVersionThread = new Thread(getUpgradeVersionRunnable);
            getUpgradeVersionThread.start();
        } else {
            ((BaseActivity) getActivity()).showAlertDialog(
                    getString(R.string.tips),
                    getString(R.string.camera_get_update_url),
                    null, true);
        }
    }


    // Download upgrade update.
    public Boolean downloadUpgradeFile(URL URLlink) {
        // Streams the file at URLlink into "burn.ius" under AppBase's temp path. It returns true
        // only if no IOException occurs, and false otherwise.
        Tools.LogD("fwupgrade", "downloadUpgradeFile:" + URLlink);
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) URLlink.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(3 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000); // timeout is 10 seconds.
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            // "identity" asks the server not to compress the body, so the Content-Length read
            // below describes the bytes actually written.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            httpURLConnection.connect();

            InputStream ins = httpURLConnection.getInputStream();

            // Any existing file is deleted and recreated, so a new download never appends to an
            // older one.
            File file = new File(AppBase.getInstance().getTempPath() + "burn.ius");
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            int length;
            // Content-Length is stored in AppBase.mUpgradeLen. HttpURLConnection reports -1 when
            // the server does not send this header.
            AppBase.getInstance().mUpgradeLen = (long) httpURLConnection.getContentLength();
            Tools.LogD("progress", "Content-Length: " + AppBase.getInstance().mUpgradeLen);
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is written at its actual length.
            while ((length = ins.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();
            ins.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Fetches the page at url and scans it line by line for the first line containing
     * "burn.ius_V". The parsed name is stored in mUpgradeVersion and also returned; null is
     * returned on any I/O failure.
     */
    private String getUpgradeVersion(final URL url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Each I/O step has its own catch, so a failure to open, connect or read returns null
            // before any parsing happens.
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        BufferedReader in = null;
        try {
            Tools.LogD("fwupgrade", "getUpgradeVersion::getInputStream()");
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                // Only the first matching line is used, because the loop breaks after parsing it.
                if (line.contains("burn.ius_V")) {
                    Tools.LogD("fwupgrade", "httpresponse:" + line);
                    // Takes the text from the last "burn.ius_V" up to the last "<". Example:
                    // "burn.ius_V1.2</a></td>" gives "burn.ius_V1.2</a>" here.
                    String version = line.substring(line.lastIndexOf("burn.ius_V"), line.lastIndexOf("<"));
                    // Trims at the first "<" left inside. Continuing the example,
                    // "burn.ius_V1.2</a>" becomes "burn.ius_V1.2".
                    if (version.indexOf("<") > 0) {
                        mUpgradeVersion = version.substring(0, version.indexOf("<"));
                    } else {
                        mUpgradeVersion = version;
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Tools.LogD("fwupgrade", "upgradeVersion:" + mUpgradeVersion);
        // If no line matched, this returns the field's earlier value, which is null unless a
        // previous check has already set it.
        return mUpgradeVersion;
    }
}
