/*
 * A dialog fragment listing share targets. It needs arguments holding an "isVideo" boolean and is
 * shown through showDialog, which stores the listener before the fragment is added. Each target
 * view's tag holds its platform number as a string; a tap dismisses the dialog and hands that
 * number to the listener. getPlatformName turns a platform number into a display name.
 */
package com.talrenor.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

public class ShareDialog extends DialogFragment {
    private IShareEventLisenter mListener;

    /**
     * Platform numbers; getPlatformName switches on them, and a tapped view's parsed tag is passed
     * on as one of these values.
     */
    public static final int WECHAT = 0;
    public static final int WECHAT_MOMENT = 1;
    public static final int WEIBO = 2;
    public static  final int QQ = 3;
    public static final int HANGOUTS = 4;
    public static final int TWITTER = 5;
    public static final int WHATSAPP = 6;
    public static final int FACEBOOK = 7;
    public static final int YOUTUBE = 8;
    public static final int LINK = 9;
    private boolean isVideoFile;

    public interface IShareEventLisenter{
        void shareAction(int type);
    }

    public ShareDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must not be null. A missing "isVideo" reads as false, so a dialog without
        // the flag is treated as a photo share.
        isVideoFile = bundle.getBoolean("isVideo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.dialog_share_layout,null);
        view.findViewById(R.id.share_wechat).setOnClickListener(onShareAction);
        view.findViewById(R.id.share_wechat_moment).setOnClickListener(onShareAction);
        view.findViewById(R.id.share_facebook).setOnClickListener(onShareAction);
        view.findViewById(R.id.share_youtube).setOnClickListener(onShareAction);
        view.findViewById(R.id.share_link).setOnClickListener(onShareAction);
        // Photos hide the YOUTUBE target and videos hide the moments target; the other three wired
        // targets stay visible in both cases.
        if(!isVideoFile)
            view.findViewById(R.id.share_youtube).setVisibility(View.GONE);
        else
            view.findViewById(R.id.share_wechat_moment).setVisibility(View.GONE);
        // The no-title feature is requested here, before the dialog window gets its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    public void showDialog(FragmentManager fm,IShareEventLisenter listener) {
        // The listener is held only in this field, not in the arguments. If the fragment is
        // rebuilt without showDialog, mListener stays null and a tap only dismisses the dialog.
        mListener = listener;
        super.show(fm,"share");
    }

    private View.OnClickListener onShareAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(mListener != null)
                mListener.shareAction(Integer.valueOf((String) v.getTag()));
        }
    };

    public static String getPlatformName(int platformType){
        // Starts as the link label, so any number without a case falls back to it. For example
        // WEIBO (2) or QQ (3) returns the same name as LINK.
        String platformName = AppBase.getInstance().getResources().getString(R.string.share_link);
        switch (platformType){
            case WECHAT:
                platformName = AppBase.getInstance().getResources().getString(R.string.wechat);
                break;
            case WECHAT_MOMENT:
                platformName = AppBase.getInstance().getResources().getString(R.string.wechat_moments);
                break;
            case FACEBOOK:
                platformName = "Facebook";
                break;
            case YOUTUBE:
                platformName = "YouTube";
                break;
            case LINK:
                platformName = AppBase.getInstance().getResources().getString(R.string.share_link);
                break;
        }
        return platformName;
    }
}
