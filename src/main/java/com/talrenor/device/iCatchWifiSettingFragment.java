/*
 * Builds and runs the settings screen for a Wi-Fi camera reached through the WIFISDKSession
 * singleton. putSettingItems fills settingList with group headers and rows. The first group
 * depends on the camera's current action (video, photo or timelapse). It is followed by a common
 * block of image and device rows, button rows and product details, and each selectable row takes
 * its options from one of mCameraRef's support lists and gets one of the click handlers held as
 * fields. Most picker handlers send the chosen value to the camera first and change mCameraRef and
 * the row only on success, then ask mHanlder to refresh the list, or to rebuild it after a mode
 * change. Reset, format and password change run their blocking SDK calls on a new thread and post
 * the outcome back through mHanlder, while a disconnect listener is created in onAttach, bound in
 * onUpdate and unbound in onPause.
 */
package com.talrenor.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.SettingParam;
import com.lannotix.wifi.SDKEventListener;
import com.lannotix.wifi.WIFISDKSession;
import com.lannotix.wifi.iCatchWifiCamera;
import com.talrenor.base.BaseDeviceObject;
import com.talrenor.model.SettingObject;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class iCatchWifiSettingFragment extends BaseSettingFragment {

    private final static String TAG = "iCatchWifiSettingFragment";
    /**
     * Camera state object that every handler and putSettingItems read and write, so it must be set
     * before any row is built or clicked. onAttach takes it from
     * WIFISDKSession.getInstance().mWifiCamera.
     */
    iCatchWifiCamera mCameraRef;
    private ProgressDialog mProgressDlg;
    /**
     * Created in onAttach with mHanlder, bound in onUpdate and unbound in onPause; calling
     * onUpdate before onAttach would dereference a null here.
     */
    SDKEventListener disconnectListener;

    /**
     * Handles the sound mute row, whose options come from the yes_no array, so index 0 means
     * muted. There is no same-choice check, so picking the current entry still calls setMuteState.
     * If the camera rejects the value, the row and isMute keep their old state and no message is
     * shown.
     */
    private SettingObject.OnSettingItemClick onMuteStateChanged = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject setItem) {
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(setItem.options.toArray(new String[0]), setItem.currentValueIndex, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // The picker is dismissed first, whatever the outcome of the camera
                            // call below.
                            dialog.dismiss();
                            // setMuteState reports whether the camera accepted the index; local
                            // state changes only when it did.
                            if (WIFISDKSession.getInstance().getCameraProperty().setMuteState(which)) {
                                setItem.currentValueIndex = which;
                                // Example: choosing index 1, the second entry of yes_no, stores
                                // isMute false, which putSettingItems maps back to index 1 through
                                // !isMute ? 1 : 0.
                                mCameraRef.isMute = which == 0;
                                // Here the adapter is told directly, instead of posting
                                // MSG_NOTIFY_DATASET_CHANGED through mHanlder as the other pickers
                                // do.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .show();
        }
    };

    /**
     * Gyro row handler. Its options come from no_yes, the reverse order of the mute row, so here
     * index 1 means on. Like the mute handler, it calls the camera even when the current entry is
     * picked, and a rejected call leaves everything unchanged without a message.
     */
    private SettingObject.OnSettingItemClick onGyroStateChanged = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject setItem) {
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(setItem.options.toArray(new String[0]), setItem.currentValueIndex, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            if (WIFISDKSession.getInstance().getCameraProperty().setGyroState(which)) {
                                setItem.currentValueIndex = which;
                                // Example: index 0 stores isGyroOn false, and putSettingItems
                                // turns that back into index 0.
                                mCameraRef.isGyroOn = which == 1;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .show();
        }
    };


    /**
     * Shared by the video size row in video mode and in timelapse video mode. The picked index is
     * mapped to a size string through supportVideoSizeList. This works because putSettingItems
     * built the options from that same list in the same order, and it attaches this action only
     * when the list is non-empty.
     */
    private SettingObject.OnSettingItemClick onChangeVideoResolution = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            // The options come from the row's list, and the checked item is the row's current
            // index.
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    // Re-picking the current entry skips the camera call; the dialog is still
                    // dismissed below.
                    if (which != so.currentValueIndex) {
                        // The camera takes the entry's strValue, while the dialog showed its
                        // showString; both come from the same position in the list.
                        String strValue = mCameraRef.supportVideoSizeList.get(which).strValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setVideoSize(strValue)) {
                            // Written through the session's camera object rather than mCameraRef;
                            // onAttach took mCameraRef from this same field.
                            WIFISDKSession.getInstance().mWifiCamera.currentVideoSize = strValue;
                            so.currentValueIndex = which;
                            // Only a refresh is requested, because no row in putSettingItems is
                            // added or removed based on the video size.
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            // On failure the stored size and the row index keep their old values,
                            // so the list still shows what the camera had.
                            showSettingFailedToast();
                        }
                    }
                    // The dialog closes whether the value was unchanged, accepted or rejected.
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Image size picker, used by the photo mode size row and by the timelapse photo size row. The
     * index maps into supportImageSizeList in the order putSettingItems used, and the camera
     * receives the strValue at that position.
     */
    private SettingObject.OnSettingItemClick onChangeCaptureResolution = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        String strValue = mCameraRef.supportImageSizeList.get(which).strValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setImageSize(strValue)) {
                            // Stored through mCameraRef; putSettingItems later finds the row index
                            // by formatting this value and searching the option texts.
                            mCameraRef.currentImageSize = strValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Photo mode picker. The mode itself is stored only in local fields. The picker then zeroes
     * whichever of the timer and sequence settings the new mode does not use and pushes those
     * zeros to the camera without checking the results. A reload follows because putSettingItems
     * shows the timer row only for mode 1 and the sequence row only for mode 2.
     */
    private SettingObject.OnSettingItemClick onChangeCaptureMode = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int photomode) {
                    if (photomode != so.currentValueIndex) {
                        // Stored before subAction and the clearing below, so an exception on the
                        // next line leaves iPhotoMode already changed.
                        mCameraRef.iPhotoMode = photomode;
                        // The enum constant is picked by ordinal, so the order of
                        // supportCaptureTypes has to follow the declaration order of
                        // DeviceSubAction. An index past the last constant throws
                        // ArrayIndexOutOfBoundsException.
                        mCameraRef.subAction = BaseDeviceObject.DeviceSubAction.values()[photomode];
                        so.currentValueIndex = photomode;
                        // Example: switching to the default mode clears both timer and sequence,
                        // switching to the timer mode clears only the sequence, and any other
                        // constant clears only the timer.
                        if (mCameraRef.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_CAPTURE_DEFAULT) {
                            mCameraRef.iPhotoTimerValue = 0;
                            WIFISDKSession.getInstance().getCameraProperty().setCaptureTimer(0);
                            mCameraRef.iPhotoSequenceValue = 0;
                            WIFISDKSession.getInstance().getCameraProperty().setCaptureSeqence(0);
                        } else if (mCameraRef.subAction == BaseDeviceObject.DeviceSubAction.SUB_ACTION_PHOTO_TIMER) {
                            mCameraRef.iPhotoSequenceValue = 0;
                            WIFISDKSession.getInstance().getCameraProperty().setCaptureSeqence(0);
                        } else {
                            mCameraRef.iPhotoTimerValue = 0;
                            WIFISDKSession.getInstance().getCameraProperty().setCaptureTimer(0);
                        }
                        // Mode handlers reload the list, while single-value handlers only refresh
                        // it. A mode change alters which rows putSettingItems builds, so the row
                        // set differs after this choice.
                        mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Video mode picker. Index 0 is plain video and any other index is loop recording;
     * putSettingItems adds the loop row only when iVideoMode is 1. The mode itself is stored only
     * locally.
     */
    private SettingObject.OnSettingItemClick onChangeVideoMode = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int videomode) {
                    if (videomode != so.currentValueIndex) {
                        mCameraRef.iVideoMode = videomode;
                        mCameraRef.subAction = (videomode == 0 ? BaseDeviceObject.DeviceSubAction.SUB_ACTION_VIDEO_DEFAULT : BaseDeviceObject.DeviceSubAction.SUB_ACTION_VIDEO_LOOP);
                        so.currentValueIndex = videomode;
                        // Leaving loop mode resets a positive loop value to 0 on the camera as
                        // well; the result of that call is ignored, and a value already at 0 is
                        // not sent again.
                        if (videomode == 0 && mCameraRef.iVideoLoopValue > 0) {
                            mCameraRef.iVideoLoopValue = 0;
                            WIFISDKSession.getInstance().getCameraProperty().setLoopRecordValue(0);
                        }
                        // Rebuild so the loop row appears or disappears with the new mode.
                        mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Loop length picker. The chosen index itself is the value sent to setLoopRecordValue and kept
     * in iVideoLoopValue.
     */
    private SettingObject.OnSettingItemClick onChangeVideoLoopValue = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            // While plain video mode is stored, the click is refused with a toast, so no loop
            // value is sent outside loop mode.
            if (mCameraRef.iVideoMode == 0) {
                Tools.showShortToast(getActivity(), "Please change video mode to 'Video Loop' first.");
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int videolopp) {
                    if (videolopp != so.currentValueIndex) {
                        // Local state follows the camera: iVideoLoopValue and the row change only
                        // when setLoopRecordValue returns true.
                        if (WIFISDKSession.getInstance().getCameraProperty().setLoopRecordValue(videolopp)) {
                            mCameraRef.iVideoLoopValue = videolopp;
                            so.currentValueIndex = videolopp;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            Tools.showShortToast(getActivity(), "Setting failed.");
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Timelapse type picker. 0 is timelapse video, and any other index, normally 1, is treated as
     * timelapse photo for subAction. The type is stored only locally. The list is rebuilt because
     * putSettingItems swaps the size and interval rows between the video and photo sets according
     * to iTimelapseType.
     */
    private SettingObject.OnSettingItemClick onChangeTimelapseType = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int timelapseType) {
                    if (timelapseType != so.currentValueIndex) {
                        mCameraRef.iTimelapseType = timelapseType;
                        mCameraRef.subAction = (timelapseType == 0 ? BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO : BaseDeviceObject.DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO);
                        so.currentValueIndex = timelapseType;
                        if (timelapseType == 1) {
                            // Raises the stored photo interval to at least 3 without telling the
                            // camera. Example: a stored 1 becomes 3, while a stored 10 stays 10.
                            // When rows are rebuilt, the interval row looks for an entry whose
                            // intValue equals this number; if none does, its index stays at
                            // whatever SettingObject started with.
                            mCameraRef.iTimeLapsePhotoInterval = Math.max(3, mCameraRef.iTimeLapsePhotoInterval);
                        }
                        mHanlder.sendEmptyMessage(MSG_RELOAD_DATA);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Photo timer picker. The index is the timer value sent, so option 0 is the same value 0 that
     * the photo mode picker writes when it clears the timer.
     */
    private SettingObject.OnSettingItemClick onChangeCaptureTimerValue = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int photoTimer) {
                    if (photoTimer != so.currentValueIndex) {
                        // The timer value and the row index change only if the camera accepted the
                        // new timer.
                        if (WIFISDKSession.getInstance().getCameraProperty().setCaptureTimer(photoTimer)) {
                            mCameraRef.iPhotoTimerValue = photoTimer;
                            so.currentValueIndex = photoTimer;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            Tools.showShortToast(getActivity(), "Setting failed.");
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Burst sequence picker that mirrors the timer picker. The index itself goes to
     * setCaptureSeqence, and 0 is the value the photo mode picker uses to clear it.
     */
    private SettingObject.OnSettingItemClick onChangeCaptureSequenceValue = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int photoSeq) {
                    if (photoSeq != so.currentValueIndex) {
                        if (WIFISDKSession.getInstance().getCameraProperty().setCaptureSeqence(photoSeq)) {
                            mCameraRef.iPhotoSequenceValue = photoSeq;
                            so.currentValueIndex = photoSeq;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };



    /**
     * White balance picker. Unlike EV or ISO, the camera gets the intValue stored at the picked
     * position in supportWhiteBalance, and currentWBMode keeps that code, not the index.
     * putSettingItems turns the code back into a row index by formatting it and searching the
     * option texts.
     */
    private SettingObject.OnSettingItemClick onChangeWhiteBalance = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        // Example: if position 2 of the list carries code 5, the camera receives
                        // 5, currentWBMode becomes 5 and the row index becomes 2.
                        final int intValue = mCameraRef.supportWhiteBalance.get(which).intValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setWhiteBalance(intValue)) {
                            mCameraRef.currentWBMode = intValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Exposure picker. The index is sent as is, so currentEV holds a position in supportEV, which
     * putSettingItems clamps and uses directly as the row index.
     */
    private SettingObject.OnSettingItemClick onChangeEV = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int intValue = which;
                        if (WIFISDKSession.getInstance().getCameraProperty().setEV(intValue)) {
                            mCameraRef.currentEV = intValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Timelapse duration picker. The camera receives the intValue at the picked position, and
     * iTimeLapseDuration stores that value, which putSettingItems matches against the list's
     * intValues to find the row again.
     */
    private SettingObject.OnSettingItemClick onChangeTimelapseDuration = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int intValue = mCameraRef.supportTimelapseDuration.get(which).intValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setTimeLapseDuration(intValue)) {
                            mCameraRef.iTimeLapseDuration = intValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Interval picker for timelapse photo. It shares setTimeLapseInterval with the video interval
     * picker but reads supportTimelapsePhotoInterval and stores into iTimeLapsePhotoInterval, so
     * the two types keep separate local intervals while going through one camera setter.
     */
    private SettingObject.OnSettingItemClick onChangePhotoTimelapseInterval = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        // Position to value: the camera receives the entry's intValue, never the
                        // index.
                        final int intValue = mCameraRef.supportTimelapsePhotoInterval.get(which).intValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setTimeLapseInterval(intValue)) {
                            mCameraRef.iTimeLapsePhotoInterval = intValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Timelapse video counterpart of the photo interval picker; the value comes from
     * supportTimelapseVideoInterval and lands in iTimeLapseVideoInterval.
     */
    private SettingObject.OnSettingItemClick onChangeVideoTimelapseInterval = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int intValue = mCameraRef.supportTimelapseVideoInterval.get(which).intValue;
                        if (WIFISDKSession.getInstance().getCameraProperty().setTimeLapseInterval(intValue)) {
                            mCameraRef.iTimeLapseVideoInterval = intValue;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * ISO picker. The index is sent and stored as currentISO, which putSettingItems clamps back
     * into the option range.
     */
    private SettingObject.OnSettingItemClick onChangeISO = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int iso = which;
                        if (WIFISDKSession.getInstance().getCameraProperty().setISO(iso)) {
                            mCameraRef.currentISO = iso;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Power save picker; the index is the value, kept in iPowerSave on success.
     */
    private SettingObject.OnSettingItemClick onPowerSaveValueChange = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int powersave) {
                    if (powersave != so.currentValueIndex) {
                        if (WIFISDKSession.getInstance().getCameraProperty().setPowerSave(powersave)) {
                            mCameraRef.iPowerSave = powersave;
                            so.currentValueIndex = powersave;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Picker for the PV width row; the index goes to setPVWidthIndex and is kept in iPVWidth.
     */
    private SettingObject.OnSettingItemClick onPVWidthValueChange = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int PVWidth) {
                    if (PVWidth != so.currentValueIndex) {
                        if (WIFISDKSession.getInstance().getCameraProperty().setPVWidthIndex(PVWidth)) {
                            mCameraRef.iPVWidth = PVWidth;
                            so.currentValueIndex = PVWidth;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Sharpness picker; the index is sent and stored as currentSharpness.
     */
    private SettingObject.OnSettingItemClick onChangeSharpness = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int sharpness = which;
                        if (WIFISDKSession.getInstance().getCameraProperty().setSharpness(sharpness)) {
                            mCameraRef.currentSharpness = sharpness;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };

    /**
     * Color picker that uses the same index-as-value scheme as sharpness, stored in currentColor.
     */
    private SettingObject.OnSettingItemClick onChangeColor = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int color = which;
                        if (WIFISDKSession.getInstance().getCameraProperty().setColor(color)) {
                            mCameraRef.currentColor = color;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Photo quality picker; the index is the value sent and kept in currentPhotoQuality.
     * putSettingItems attaches this action even when supportPhotoQuality is empty, in which case
     * the dialog has no entries.
     */
    private SettingObject.OnSettingItemClick onChangePhotoQuality = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(final SettingObject so) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(so.title);
            builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which != so.currentValueIndex) {
                        final int quality = which;
                        if (WIFISDKSession.getInstance().getCameraProperty().setPhotoQuality(quality)) {
                            mCameraRef.currentPhotoQuality = quality;
                            so.currentValueIndex = which;
                            mHanlder.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
                        } else {
                            showSettingFailedToast();
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    };


    /**
     * Camera reset row. After the user confirms, a loading dialog is shown and resetCamera runs on
     * a new thread. The result is posted back through mHanlder, where the dialog is closed and, on
     * success, the hosting activity is finished.
     */
    private SettingObject.OnSettingItemClick onCameraResetAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(SettingObject object) {
            ((BaseActivity) getActivity()).showConfirmDialog("Reset Alert", "Are you sure to reset your camera?",
                    new BaseActivity.OnDialogFeedback() {
                        @Override
                        public void onClickAction(boolean confirmed) {
                            // Declining the confirm dialog does nothing further.
                            if (!confirmed) {
                                return;
                            }
                            ((BaseActivity) getActivity()).showLoadingDialog("Resetting...", false);
                            // resetCamera returns its outcome directly, so it runs on its own
                            // thread, and the outcome is carried into the posted Runnable as the
                            // final ret.
                            new Thread() {
                                public void run() {
                                    final boolean ret = WIFISDKSession.getInstance().getCameraProperty().resetCamera();
                                    // The dialog and toast calls are posted to mHanlder, the same
                                    // handler the pickers use for list refreshes, instead of
                                    // running on the worker thread.
                                    mHanlder.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                                            if (ret) {
                                                Tools.showShortToast(getActivity(),"Reset completed,please restart your penguin");
                                                getActivity().finish();
                                            } else {
                                                // On failure the settings screen stays open and
                                                // nothing is changed locally.
                                                Tools.showShortToast(getActivity(),"Reset failed!");
                                            }
                                        }
                                    });
                                }
                            }.start();
                        }
                    }, true);
        }
    };


    /**
     * Format row. The SD card check runs on the click itself, and isSDCardExist must return
     * exactly 1 to count as present; any other value shows the missing-card alert and stops. The
     * result is cached in mCameraRef.hasSDCard either way.
     */
    private SettingObject.OnSettingItemClick onCameraFormatAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(SettingObject object) {
            boolean hasSDCard = (1 == WIFISDKSession.getInstance().getCameraControl().isSDCardExist());
            mCameraRef.hasSDCard = hasSDCard;
            if (!hasSDCard) {
                ((BaseActivity) getActivity()).showAlertDialog("", getString(R.string.sdcard_missing), null, true);
                return;
            }
            // Formatting erases the card, so a confirm dialog comes first, and only its positive
            // button starts the work.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.will_format_data)
                    .setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ((BaseActivity) getActivity()).showLoadingDialog(getString(R.string.format_going), false);
                            // Formatting and the two follow-up queries run on a new thread. The
                            // free image count and remaining recording time are refreshed whatever
                            // formatStorage returned, and they are written to mCameraRef from this
                            // thread.
                            new Thread() {
                                public void run() {
                                    boolean ret = WIFISDKSession.getInstance().getCameraControl().formatStorage();
                                    mCameraRef.iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
                                    mCameraRef.iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();
                                    mHanlder.post(new Runnable() {
                                        public void run() {
                                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                                            // A single alert reports both outcomes; only its text
                                            // differs.
                                            String result = ret ? getString(R.string.format_success) : getString(R.string.format_failed);
                                            ((BaseActivity) getActivity()).showAlertDialog("", result, null, true);
                                        }
                                    });
                                }
                            }.start();
                        }
                    })
                    .setNegativeButton(R.string.cancel_string, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Cancel only closes the dialog; nothing is sent to the camera.
                            arg0.dismiss();
                        }
                    }).create().show();
        }
    };


    /**
     * Wi-Fi password row. A single EditText is the dialog's view. On Change, the trimmed text is
     * sent to setCameraPassword on a new thread if it is not empty, and the outcome is shown in an
     * alert posted through mHanlder. An empty entry closes the dialog with no call and no message.
     */
    private SettingObject.OnSettingItemClick onChangeWifiAction = new SettingObject.OnSettingItemClick() {
        @Override
        public void onClick(SettingObject object) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The EditText is created anew for each click and captured by the Change button's
            // listener.
            final EditText passwordEdit = new EditText(getActivity());
            // The edit box is prefilled with the current camera password, and the entered text is
            // sent to setCameraPassword.
            String pswd = WIFISDKSession.getInstance().getCameraProperty().getCameraPassword();
            passwordEdit.setText(pswd);
            // All three watcher callbacks are empty, so typing has no effect until Change is
            // pressed.
            passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            builder.setView(passwordEdit)
                    .setPositiveButton(R.string.change, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Trimming drops spaces at either end, so input made only of spaces
                            // counts as empty and is ignored.
                            final String newPassword = passwordEdit.getText().toString().trim();
                            if (newPassword.length() > 0) {
                                ((BaseActivity) getActivity()).showLoadingDialog(getString(R.string.changing), false);
                                new Thread() {
                                    public void run() {
                                        // setCameraPassword returns its outcome, which the posted
                                        // Runnable reads as ret.
                                        boolean ret = WIFISDKSession.getInstance().getCameraProperty().setCameraPassword(newPassword);
                                        mHanlder.post(new Runnable() {
                                            public void run() {
                                                ((BaseActivity) getActivity()).dismissLoadingDialog();
                                                // On success the alert asks the user to rejoin the
                                                // camera's network; nothing in mCameraRef is changed
                                                // for the password.
                                                if (ret) {
                                                    ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.device_setting_success),
                                                            "You need to enter WIFI settings forget password and relink the camera.", null, true);
                                                } else {
                                                    ((BaseActivity) getActivity()).showAlertDialog("", getString(R.string.device_setting_fail), null, true);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel_string, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).create().show();
        }
    };

    /**
     * Reads mCameraRef from the session before super.onAttach runs, and creates the disconnect
     * listener with mHanlder so that it exists before onUpdate binds it.
     */
    @Override
    public void onAttach(Activity activity) {
        mCameraRef = WIFISDKSession.getInstance().mWifiCamera;
        super.onAttach(activity);
        disconnectListener = new SDKEventListener(mHanlder);
    }

    /**
     * Runs the base update first, then binds the disconnect event; this relies on
     * disconnectListener having been created in onAttach.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        disconnectListener.bindDisconnectEvent();
    }

    /**
     * Only one message code is acted on; any other what value falls through the switch and is
     * ignored.
     */
    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // camera disconnected
            case 4104:
                ((BaseActivity) getActivity()).showAlertDialog("Alert", getString(R.string.camera_disconnect), new BaseActivity.OnDialogFeedback() {
                    @Override
                    public void onClickAction(boolean confirmed) {
                        // Whatever the user answers, the callback starts MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP, so if an instance is already in the task it is
                        // brought back and the activities above it, this screen included, are
                        // closed.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The incoming screen fades in while the outgoing one plays bottom_gone.
                        getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_gone);

                    }
                }, false);
                break;
        }
    }

    /**
     * Unbinds the disconnect event whenever the screen pauses, so the alert is not raised while it
     * is in the background; a later onUpdate binds it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        disconnectListener.unbindDisconnectEvent();
    }


    /**
     * Fills settingList from mCameraRef. The first group depends on mCameraRef.action: video,
     * photo or timelapse rows, and any other action adds none of them. A common group of image and
     * device rows, three button rows and a product details group follow. Where a support list is
     * checked and found empty, the row is still added but gets no options or click action from
     * this method.
     */
    @Override
    public void putSettingItems() {
        SettingObject so;

        if (mCameraRef.action == BaseDeviceObject.DeviceAction.ACTION_MODE_VIDEO) {
            addGroupItem(getString(R.string.camera_video_setting));
            List<String> strList = null;

            so = new SettingObject(getString(R.string.video_size), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            List<SettingParam> paramList = mCameraRef.supportVideoSizeList;
            if (!paramList.isEmpty()) {
                strList = new ArrayList<>();
                for (SettingParam param : paramList) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // The stored size is formatted into display text and looked up among the options.
                // When it is missing, indexOf gives -1 and Math.max turns that into 0, so an
                // unknown size shows the first option.
                so.currentValueIndex = Math.max(0, strList.indexOf(mCameraRef.formatVideoSize(mCameraRef.currentVideoSize)));
                so.setClickAction(onChangeVideoResolution);
            }
            settingList.add(so);

            so = new SettingObject(getString(R.string.video_mode), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            strList = new ArrayList<>();
            for (SettingParam param : mCameraRef.supportVideoTypes) {
                strList.add(param.showString);
            }
            so.options = strList;
            // Used unclamped, so iVideoMode must be a valid position in supportVideoTypes.
            so.currentValueIndex = mCameraRef.iVideoMode;
            so.setClickAction(onChangeVideoMode);
            settingList.add(so);

            // The loop row exists only in loop mode, which is why the video mode picker asks for a
            // rebuild.
            if (mCameraRef.iVideoMode == 1) {
                // Video Loop
                so = new SettingObject(getString(R.string.record_loop), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                strList = new ArrayList<>();
                for (SettingParam param : mCameraRef.supportVideoLoopValues) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // Clamped into the option range. Example: a loop value of 7 with 4 options shows
                // index 3, and a negative value shows 0. With an empty supportVideoLoopValues the
                // upper bound is -1, so the index becomes -1.
                so.currentValueIndex = Math.min(Math.max(0, mCameraRef.iVideoLoopValue), strList.size() - 1);
                so.setClickAction(onChangeVideoLoopValue);
                settingList.add(so);
            }

            so = new SettingObject(getString(R.string.gyro), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            so.options = Arrays.asList(getResources().getStringArray(R.array.no_yes));
            // no_yes order, so index 1 means on, the same mapping the gyro handler uses.
            so.currentValueIndex = !mCameraRef.isGyroOn ? 0 : 1;
            so.setClickAction(onGyroStateChanged);
            settingList.add(so);
        } else if (mCameraRef.action == BaseDeviceObject.DeviceAction.ACTION_MODE_PHOTO) {
            addGroupItem(getString(R.string.camera_capture_setting));
            List<String> strList = null;

            so = new SettingObject(getString(R.string.image_size), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            List<SettingParam> paramList = mCameraRef.supportImageSizeList;
            if (!paramList.isEmpty()) {
                strList = new ArrayList<>();
                for (SettingParam param : paramList) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // Same lookup as the video size row: the current size is formatted and searched
                // for, falling back to index 0 when it is not found.
                so.currentValueIndex = Math.max(0, strList.indexOf(mCameraRef.formatImageSize(mCameraRef.currentImageSize)));
                so.setClickAction(onChangeCaptureResolution);
            }
            settingList.add(so);


            so = new SettingObject(getString(R.string.setting_photo_mode), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            strList = new ArrayList<>();
            for (SettingParam param : mCameraRef.supportCaptureTypes) {
                strList.add(param.showString);
            }
            so.options = strList;
            // Unclamped, like iVideoMode; the photo mode picker stores the picked index here.
            so.currentValueIndex = mCameraRef.iPhotoMode;
            so.setClickAction(onChangeCaptureMode);
            settingList.add(so);

            // Mode 1 gets the timer row and mode 2 the sequence row; other modes get neither.
            if (mCameraRef.iPhotoMode == 1) {
                // Capture Timer
                so = new SettingObject(getString(R.string.setting_photo_timer), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                strList = new ArrayList<String>();
                for (SettingParam param : mCameraRef.supportTimerCapture) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // Clamped to the timer options; a timer value of 0, written when the mode picker
                // clears the timer, shows the first option.
                so.currentValueIndex = Math.min(Math.max(mCameraRef.iPhotoTimerValue, 0), strList.size() - 1);
                so.setClickAction(onChangeCaptureTimerValue);
                settingList.add(so);
            } else if (mCameraRef.iPhotoMode == 2) {
                // Capture Sequence
                so = new SettingObject(getString(R.string.setting_photo_sequence), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                strList = new ArrayList<String>();
                for (SettingParam param : mCameraRef.supportSequenceCapture) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // Same clamp for the sequence options.
                so.currentValueIndex = Math.min(Math.max(mCameraRef.iPhotoSequenceValue, 0), strList.size() - 1);
                so.setClickAction(onChangeCaptureSequenceValue);
                settingList.add(so);
            }

            so = new SettingObject(getString(R.string.photo_quality), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            List<SettingParam> paramListPQ = mCameraRef.supportPhotoQuality;
            strList = new ArrayList<>();
            for (SettingParam param : paramListPQ) {
                strList.add(param.showString);
            }
            so.options = strList;
            // This row has no emptiness check. With an empty supportPhotoQuality it is added with
            // an empty option list, the action still set and an index of -1 from the clamp.
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.currentPhotoQuality), strList.size() - 1);
            so.setClickAction(onChangePhotoQuality);
            settingList.add(so);

        } else if (mCameraRef.action == BaseDeviceObject.DeviceAction.ACTION_MODE_TIMELAPSE) {
            addGroupItem(getString(R.string.camera_timelapse_setting));
            List<String> strList = null;
            so = new SettingObject(getString(R.string.timelapse_type), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            List<SettingParam> paramList = mCameraRef.supportTimelapseTypes;
            if (!paramList.isEmpty()) {
                strList = new ArrayList<>();
                for (SettingParam param : paramList) {
                    strList.add(param.showString);
                }
                so.options = strList;
                // Used unclamped as the position in supportTimelapseTypes.
                so.currentValueIndex = mCameraRef.iTimelapseType;
                so.setClickAction(onChangeTimelapseType);
            }
            settingList.add(so);

            // Type 0 builds the video size and video interval rows; any other type builds the
            // image size and photo interval rows.
            if (mCameraRef.iTimelapseType == 0) {
                // timelapse video
                so = new SettingObject(getString(R.string.video_size), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                List<SettingParam> paramListVS = mCameraRef.supportVideoSizeList;
                if (!paramListVS.isEmpty()) {
                    strList = new ArrayList<>();
                    for (SettingParam param : paramListVS) {
                        strList.add(param.showString);
                    }
                    so.options = strList;
                    so.currentValueIndex = Math.max(0, strList.indexOf(mCameraRef.formatVideoSize(mCameraRef.currentVideoSize)));
                    so.setClickAction(onChangeVideoResolution);
                }
                settingList.add(so);

                so = new SettingObject(getString(R.string.timelapse_interval), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                List<SettingParam> paramListTVI = mCameraRef.supportTimelapseVideoInterval;
                if (!paramListTVI.isEmpty()) {
                    strList = new ArrayList<String>();
                    int index = 0;
                    for (SettingParam param : paramListTVI) {
                        // The interval is found by value, not by position. Each entry whose
                        // intValue equals the stored interval sets the index, so with duplicate
                        // values the last match wins, and with no match the index keeps
                        // SettingObject's initial value.
                        if (mCameraRef.iTimeLapseVideoInterval == param.intValue) {
                            so.currentValueIndex = index;
                        }
                        strList.add(param.showString);
                        index++;
                    }
                    so.options = strList;
                    so.setClickAction(onChangeVideoTimelapseInterval);
                }
                settingList.add(so);
            } else {
                // timelapse photo
                so = new SettingObject(getString(R.string.image_size), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                List<SettingParam> paramListIS = mCameraRef.supportImageSizeList;
                if (!paramListIS.isEmpty()) {
                    strList = new ArrayList<>();
                    for (SettingParam param : paramListIS) {
                        strList.add(param.showString);
                    }
                    so.options = strList;
                    so.currentValueIndex = Math.max(0, strList.indexOf(mCameraRef.formatImageSize(mCameraRef.currentImageSize)));
                    so.setClickAction(onChangeCaptureResolution);
                }
                settingList.add(so);

                so = new SettingObject(getString(R.string.timelapse_interval), SettingObject.TYPE_VALUE);
                so.hasOptions = true;
                List<SettingParam> paramListTPI = mCameraRef.supportTimelapsePhotoInterval;
                if (!paramListTPI.isEmpty()) {
                    strList = new ArrayList<String>();
                    int index = 0;
                    for (SettingParam param : paramListTPI) {
                        // Same by-value lookup against the photo intervals, which is where the
                        // minimum of 3 set by the timelapse type picker has to find a matching
                        // entry.
                        if (mCameraRef.iTimeLapsePhotoInterval == param.intValue) {
                            so.currentValueIndex = index;
                        }
                        strList.add(param.showString);
                        index++;
                    }
                    so.options = strList;
                    so.setClickAction(onChangePhotoTimelapseInterval);
                }
                settingList.add(so);
            }

            // The duration row is shared by both timelapse types and uses the same by-value
            // lookup.
            so = new SettingObject(getString(R.string.timelapse_duration), SettingObject.TYPE_VALUE);
            so.hasOptions = true;
            List<SettingParam> paramListTD = mCameraRef.supportTimelapseDuration;
            if (!paramListTD.isEmpty()) {
                strList = new ArrayList<String>();
                int index = 0;
                for (SettingParam param : paramListTD) {
                    if (mCameraRef.iTimeLapseDuration == param.intValue) {
                        so.currentValueIndex = index;
                    }
                    strList.add(param.showString);
                    index++;
                }
                so.options = strList;
                so.setClickAction(onChangeTimelapseDuration);
            }
            settingList.add(so);
        }

        // Rows from here on are added in every action mode.
        addGroupItem(getString(R.string.other_settings));
        List<String> strList = null;
        so = new SettingObject(getString(R.string.white_ballance), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        List<SettingParam> paramList = mCameraRef.supportWhiteBalance;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            int wb = mCameraRef.currentWBMode;
            // Not clamped: if the formatted code is not among the option texts, the index is -1.
            so.currentValueIndex = strList.indexOf(mCameraRef.getWBModeFormat(wb));
            so.setClickAction(onChangeWhiteBalance);
        }
        settingList.add(so);

        so = new SettingObject(getString(R.string.ev), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportEV;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            // EV, ISO, color, sharpness, power save and PV width all store an option index, so
            // each is clamped into 0..size-1. Example: currentEV 9 with 5 options gives index 4.
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.currentEV), strList.size() - 1);
            so.setClickAction(onChangeEV);
        }
        settingList.add(so);

        so = new SettingObject(getString(R.string.iso), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportISO;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.currentISO), strList.size() - 1);
            so.setClickAction(onChangeISO);
        }
        settingList.add(so);

        so = new SettingObject(getString(R.string.color), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportColor;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.currentColor), strList.size() - 1);
            so.setClickAction(onChangeColor);
        }
        settingList.add(so);


        so = new SettingObject(getString(R.string.sharpness), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportSharpness;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.currentSharpness), strList.size() - 1);
            so.setClickAction(onChangeSharpness);
        }
        settingList.add(so);

        so = new SettingObject(getString(R.string.power_save), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportPowerSave;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<String>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.iPowerSave), strList.size() - 1);
            so.setClickAction(onPowerSaveValueChange);
        }
        settingList.add(so);

        so = new SettingObject(getString(R.string.pv_width), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        paramList = mCameraRef.supportPVWidth;
        if (!paramList.isEmpty()) {
            strList = new ArrayList<String>();
            for (SettingParam param : paramList) {
                strList.add(param.showString);
            }
            so.options = strList;
            so.currentValueIndex = Math.min(Math.max(0, mCameraRef.iPVWidth), strList.size() - 1);
            so.setClickAction(onPVWidthValueChange);
        }
        settingList.add(so);

        // Button rows carry only a click action and no option list.
        so = new SettingObject(getString(R.string.setting_setup_changewifi), SettingObject.TYPE_BUTTON);
        // A button row; its handler reads the current password from the camera only when clicked.
        so.setClickAction(onChangeWifiAction);
        settingList.add(so);

        // yes_no order, the reverse of the gyro row's no_yes, so index 0 means muted, matching the
        // mute handler.
        so = new SettingObject(getString(R.string.sound_mute), SettingObject.TYPE_VALUE);
        so.hasOptions = true;
        so.options = Arrays.asList(getResources().getStringArray(R.array.yes_no));
        so.currentValueIndex = !mCameraRef.isMute ? 1 : 0;
        so.setClickAction(onMuteStateChanged);
        settingList.add(so);

        // Format and reset are buttons with no stored value; their handlers open their own
        // dialogs.
        so = new SettingObject(getString(R.string.camera_format), SettingObject.TYPE_BUTTON);
        so.setClickAction(onCameraFormatAction);
        settingList.add(so);

        so = new SettingObject(getString(R.string.camera_reset), SettingObject.TYPE_BUTTON);
        so.setClickAction(onCameraResetAction);
        settingList.add(so);

        // Read-only rows whose subtitles come straight from the session's camera object and which
        // have no click action.
        addGroupItem("Product Details");
        so = new SettingObject(getString(R.string.product_name), SettingObject.TYPE_SUB_TITLE);
        so.subTitle = WIFISDKSession.getInstance().mWifiCamera.sPruductName;
        settingList.add(so);
        so = new SettingObject(getString(R.string.camera_sw_version), SettingObject.TYPE_SUB_TITLE);
        so.subTitle = WIFISDKSession.getInstance().mWifiCamera.sSDKVersion;
        settingList.add(so);
        so = new SettingObject(getString(R.string.camera_hw_version), SettingObject.TYPE_SUB_TITLE);
        so.subTitle = WIFISDKSession.getInstance().mWifiCamera.sFWVersion;
        settingList.add(so);
    }


    private void dismissProgressDlg() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    /**
     * Shared failure toast for most picker handlers; a few show the same text inline.
     */
    private void showSettingFailedToast() {
        Tools.showShortToast(getActivity(), "Setting failed.");
    }


}
