/*
 * Shows the camera connection screen and runs the connection attempt off the UI thread. Tapping
 * reconnect disables the button and starts a thread that calls the host activity's connectDevice,
 * then posts the result to mConnectingHandler one second later. On success, and only if
 * handleBackAction has not been called since the attempt started, the current Wi-Fi SSID is stored
 * on the SDK session's camera and the activity is told to show its main fragment. On failure an
 * error text replaces the spinner, and onPause drops any result still queued.
 */
package com.talrenor.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.model.KMViewPager;
import com.talrenor.util.WifiConnector;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class ConnecttingFragment extends BaseFragment {
    private static final int MSG_CONNECTTING_RESULT = 0;

    /**
     * Created in onAttach on the attaching thread's looper; carries MSG_CONNECTTING_RESULT with
     * arg1 1 for success and 0 for failure.
     */
    private Handler      mConnectingHandler;
    private Button       mReconnectBtn;
    private Button       mCancelBtn;
    private TextView     mInfoLabel;
    private TextView     mSSIDLabel;
    private TextView     mTitleLabel;
    private ProgressBar  mLoadingBar;
    /**
     * Set by handleBackAction and cleared at the start of each attempt; a success result arriving
     * while it is true is ignored.
     */
    private boolean      backActionPressed;
    private KMViewPager  mViewPager;
    private GuideAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mConnectingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CONNECTTING_RESULT) {
                    // Re-enabled before the activity check so the button never stays disabled once
                    // a result is handled.
                    mReconnectBtn.setEnabled(true);
                    // A result can arrive after the fragment is detached; nothing else is touched
                    // then.
                    if (getActivity() == null) return;
                    if (msg.arg1 == 1) {
                        if (!backActionPressed) {
                            //如果用户没有点击取消或者退出
                            WIFISDKSession.getInstance().mWifiCamera.SSID =  WifiConnector.getInstance().getSSID();
                            ((CameraMainActivity)getActivity()).showFragment(true);
                        }
                    } else {
                        mInfoLabel.setText(getString(R.string.connect_camera_error));
                        mLoadingBar.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connecting_fragment_layout, null);
        mInfoLabel  = (TextView)view.findViewById(R.id.connectting_info_label);
        mSSIDLabel  = (TextView)view.findViewById(R.id.connectting_wifi_ssid_label);
        mTitleLabel = (TextView)view.findViewById(R.id.connectting_title_label);
        mLoadingBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        mReconnectBtn = (Button)view.findViewById(R.id.connecting_reconnect_btn);
        mReconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnectAction();
            }
        });
        mCancelBtn = (Button)view.findViewById(R.id.connecting_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the activity's back handling rather than acting on the
                // attempt directly.
                getActivity().onBackPressed();
            }
        });

        mViewPager = (KMViewPager)view.findViewById(R.id.connection_view_pager);
        mAdapter = new GuideAdapter(getContext());
        mViewPager.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is filled but kept hidden.
        mSSIDLabel.setVisibility(View.GONE);
        mSSIDLabel.setText(WifiConnector.getInstance().getSSID());
    }

    private void reconnectAction() {
        mLoadingBar.setVisibility(View.VISIBLE);
        mInfoLabel.setVisibility(View.VISIBLE);
        // Disabled until a result is handled or onPause drops it, so this button starts only one
        // connect thread at a time.
        mReconnectBtn.setEnabled(false);

        // Reset so a back press from an earlier attempt does not suppress this attempt's success.
        backActionPressed = false;
        mInfoLabel.setText(getString(R.string.connecting));

        Thread connectThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // connectDevice runs on this worker thread, not the UI thread; getActivity is read
                // here, so the fragment must still be attached when the thread runs.
                boolean connResult = ((CameraMainActivity)getActivity()).connectDevice();
                Message msg = mConnectingHandler.obtainMessage(MSG_CONNECTTING_RESULT);
                msg.arg1 = connResult ? 1 : 0;
                // Delivered after 1000 ms; onPause removes it if the screen goes away first.
                mConnectingHandler.sendMessageDelayed(msg, 1000);
            }
        };
        connectThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoadingBar.setVisibility(View.GONE);
        // A result dropped here would have re-enabled the button, so it is re-enabled now.
        if (mConnectingHandler.hasMessages(MSG_CONNECTTING_RESULT))
            mReconnectBtn.setEnabled(true);
        // Drops the pending result, so a connection that succeeds while paused does not switch
        // fragments.
        mConnectingHandler.removeMessages(MSG_CONNECTTING_RESULT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void handleBackAction() {
        // Only records the request; a running connect thread is not stopped, but its success will
        // not open the main fragment.
        backActionPressed = true;
    }

    private class GuideAdapter extends PagerAdapter {
        private List<View> mListViews;

        public GuideAdapter(Context context) {
            mListViews = new ArrayList<>();
            // Runs once, so the pager holds a single page showing connect_bg.
            for (int index = 0; index < 1; index++) {
                ImageView item = new ImageView(getActivity());
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setImageResource(R.mipmap.connect_bg);
                mListViews.add(item);
            }
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once in the constructor and reused; this only attaches the existing
            // view.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity comparison
            // suffices.
            return view == object;
        }
    }
}
