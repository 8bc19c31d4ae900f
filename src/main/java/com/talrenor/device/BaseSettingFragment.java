/*
 * Shows a list of setting rows in a RecyclerView and leaves the choice of rows to subclasses. A
 * subclass adds SettingObject entries to settingList in putSettingItems, which runs once in
 * onAttach and again whenever MSG_RELOAD_DATA arrives. Messages sent through
 * sendMessageToMainThread reach mHanlder, which refreshes the adapter for the two built-in codes
 * and passes every other code to handleCustomMessage. The inner adapter reads settingList
 * directly, so the list and the adapter share state. mAdapter exists only once onCreateView has
 * run, which is after onAttach.
 */
package com.talrenor.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrenor.model.SettingObject;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingFragment extends BaseFragment {
    public static final int MSG_NOTIFY_DATASET_CHANGED = 0;
    public static final int MSG_RELOAD_DATA = 1;

    public SharedPreferences mSettingPref;
    /**
     * Read by the adapter at bind time; each entry's iType picks a seek bar cell, a group header
     * or a value cell.
     */
    public List<SettingObject> settingList;
    public SettingItemAdapter mAdapter;
    public RecyclerView          mRecyclerView;

    /**
     * Handles the two built-in codes here and hands any other what value to the subclass. Both
     * built-in cases call mAdapter, so those messages must be handled only after onCreateView has
     * set it.
     */
    public Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_DATASET_CHANGED:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_RELOAD_DATA:
                    // Cleared first because putSettingItems appends; without this a reload would
                    // show every row twice.
                    settingList.clear();
                    putSettingItems();
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    handleCustomMessage(msg);
                    break;
            }
        }
    };

    public BaseSettingFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for subclasses to read and write their setting values; comes from the same AppBase
        // getAppDatabase source that DownloadOperation reads its transcode flag from.
        mSettingPref = AppBase.getInstance().getAppDatabase();
        // A fresh list on every attach, so items from an earlier attach are dropped.
        // putSettingItems runs before any view or adapter exists, so at this point it must only
        // fill the list.
        settingList  = new ArrayList<SettingObject>();
        putSettingItems();
    }

    public void addGroupItem(String title) {
        // item type 4 is a group header
        SettingObject groupObj = new SettingObject(title, SettingObject.TYPE_GROUP);
        settingList.add(groupObj);
    }

    /**
     * Queues msg on mHanlder's looper, where handleMessage runs after at least delayMillis; a
     * background thread can request a refresh this way.
     */
    public void sendMessageToMainThread(Message msg, long  delayMillis) {
        mHanlder.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Shows a generic failure alert with an empty title through the host activity; the cast
     * requires the fragment to be attached to a BaseActivity.
     */
    public  void showSettingFailedDialog() {
        ((BaseActivity)getActivity()).showAlertDialog("", getString(R.string.setting_failed), null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.tab_setting_layout, null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.setting_recyclerview);
        // Declares that row changes never resize the RecyclerView itself, which lets it skip a
        // full relayout on adapter updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 3 pixels above and below each row, so two adjacent rows sit 6 pixels apart.
                outRect.set(0, 3, 0, 3);
            }
        });

        // It keeps no copy of the rows; every bind reads the shared settingList.
        mAdapter = new SettingItemAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Appends this screen's rows to settingList; called on attach and on every reload, each time
     * with an empty list.
     */
    public abstract void putSettingItems();
    /**
     * Receives every message whose what is neither MSG_NOTIFY_DATASET_CHANGED nor MSG_RELOAD_DATA,
     * on mHanlder's looper thread.
     */
    public abstract void handleCustomMessage(Message msg);

    public class SettingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater mInflater;

        public SettingItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Clamps an out-of-range position to the last item: with 5 items, position 7 reads
            // index 4.
            int index = position >= settingList.size() ? settingList.size()-1 : position;
            return settingList.get(index).iType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 3: seek bar cell, 4: group header, otherwise a value cell
            if (viewType == SettingObject.TYPE_SEEKER) {
                View view = mInflater.inflate(R.layout.setting_seekbar_cell_layout, null);
                // The cell was inflated with no parent, so its width is set to match the list by
                // hand; the group header below gets FrameLayout params instead.
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SettingObject.ViewHolderSeekBar(view);

            } else if (viewType == SettingObject.TYPE_GROUP) {
                View view = mInflater.inflate(R.layout.setting_group_layout, null);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SettingObject.GroupViewHolder(view);

            } else {
                View view = mInflater.inflate(R.layout.setting_cell_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SettingObject.ViewHolderValue(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SettingObject obj = settingList.get(position);
            // A null entry is skipped, leaving whatever the recycled holder last showed.
            if (obj != null) {
                // Each view type casts the holder to the class onCreateViewHolder made for it;
                // group headers get only their title and a transparent color.
                if (getItemViewType(position) == SettingObject.TYPE_SEEKER) {
                    ((SettingObject.ViewHolderSeekBar) holder).setData(obj, position);
                } else if(getItemViewType(position) == SettingObject.TYPE_GROUP) {
                    ((SettingObject.GroupViewHolder) holder).configGroup(obj.title, R.color.full_transparent);
                } else {
                    ((SettingObject.ViewHolderValue) holder).setData(obj, position);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts every entry, group headers included, so positions map one to one onto
            // settingList.
            return settingList.size();
        }
    }
}
