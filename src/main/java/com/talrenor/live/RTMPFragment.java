/*
 * Screen where the user types a custom RTMP address. The start button is enabled only while the
 * text begins with "rtmp", in any letter case. A click hides the keyboard, puts the address and
 * RTMP live mode into the LivingController singleton, saves the address under LAST_RTMP_KEY, and
 * leaves the screen. onUpdate fills the field from that saved value.
 */
package com.talrenor.live;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

/**
 * 用户输入自定义RTMP地址Fragment
 */

public class RTMPFragment extends BaseFragment {

    public RTMPFragment() {
        // Required empty public constructor
    }

    private EditText mRTMPField;
    private Button mStartButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rtmp_fragment, null);
        mRTMPField = (EditText) view.findViewById(R.id.rtmp_field);
        mRTMPField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                boolean bEnabled = (input.length() > 0 && input.toLowerCase().startsWith("rtmp"));
                // mStartButton is read when the callback runs, not when the watcher is built, so
                // it sees the value assigned just below.
                mStartButton.setEnabled(bEnabled);
            }
        });
        mStartButton = (Button) view.findViewById(R.id.start_rtmp_live);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the input method reports itself active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mRTMPField.getWindowToken(), 0);
                }
                // The raw text is used without trimming, so spaces typed around the address are
                // kept in both the controller and storage.
                String input = mRTMPField.getText().toString();
                LivingController.getInstance().iLiveStyle = LivingController.LIVE_RTMP;
                LivingController.getInstance().selfRtmpUrl = input;
                // isAutoLive is set together with the live style and URL, so all three are already
                // in place when the screen closes below.
                LivingController.getInstance().isAutoLive = true;

                // apply() writes to storage asynchronously, so the screen can close before the
                // write finishes.
                AppBase.getInstance().getAppDatabase().edit().putString(LAST_RTMP_KEY, input).apply();
                getActivity().onBackPressed();

            }
        });
        return view;
    }

    private static final String LAST_RTMP_KEY = "last_rtmp_key";
    @Override
    public void onUpdate() {
        super.onUpdate();
        // The default "" leaves the field empty on first use. The check below then disables the
        // button, as it does for any saved value that does not start with "rtmp".
        String lastRTMP = AppBase.getInstance().getAppDatabase().getString(LAST_RTMP_KEY, "");
        mRTMPField.setText(lastRTMP);
        boolean bEnabled = (lastRTMP.length() > 0 && lastRTMP.toLowerCase().startsWith("rtmp"));
        mStartButton.setEnabled(bEnabled);
    }
}
