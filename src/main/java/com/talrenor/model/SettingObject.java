/*
 * Describes one row of a settings list and binds it to RecyclerView rows through three view
 * holders. Each holder reads the object's public fields when it binds, and the seek holder also
 * writes iSeekValue back, so the object is the state shared between the list and the code that
 * built it. A value row shows the title, an optional sub-title and either the plain value or the
 * chosen option, and passes taps to the object's click action. A seek row maps the integer range
 * iSeekMin to iSeekMax onto a seek bar and reports the value when touch ends.
 */
package com.talrenor.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrenor.wificamera.R;

import java.util.List;

public class SettingObject {
    /**
     * Values for iType; of the holders here, only ViewHolderValue looks at iType, and it only
     * checks for TYPE_SUB_TITLE.
     */
    public final static int TYPE_BUTTON = 0;
    public final static int TYPE_VALUE = 1;
    public final static int TYPE_SUB_TITLE = 2;
    public final static int TYPE_SEEKER = 3;
    public final static int TYPE_GROUP = 4;

    public String title;
    public int iType;
    public String subTitle;
    public boolean hasOptions;
    public List<String> options;
    /**
     * Index into options for the label when hasOptions is set; a negative index shows the first
     * option.
     */
    public int currentValueIndex;
    private OnSettingItemClick mAction;
    private OnSettingSeekBarValueChange mValueChangeListener;
    public String value;
    public List<String> optionValues;

    /**
     * Range and current value of a seek row; ViewHolderSeekBar writes iSeekValue back while the
     * bar moves.
     */
    public int iSeekMin;
    public int iSeekMax;
    public int iSeekValue;

    public String mKey;

    public void setClickAction(OnSettingItemClick action) {
        mAction = action;
    }

    public void setOnSeekValueChange(OnSettingSeekBarValueChange listener) {
        this.mValueChangeListener = listener;
    }

    /**
     * Options, value and the seek fields keep Java defaults (null or 0), so callers must fill in
     * what the row type needs before binding.
     */
    public SettingObject(String title, int iType) {
        super();
        this.title = title;
        this.iType = iType;
        this.subTitle = null;
        this.hasOptions = false;
        this.mAction = null;
        this.mValueChangeListener = null;
    }

    public interface OnSettingItemClick {
        void onClick(SettingObject object);
    }

    public interface OnSettingSeekBarValueChange {
        void onValueChanged(SettingObject object, float newValue);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView mLabel;
        public GroupViewHolder(View itemView) {
            super(itemView);
            mLabel = itemView.findViewById(R.id.setting_group_item_label);
        }

        public void configGroup(String groupTitle, int bgColor) {
            mLabel.setText(groupTitle);
            // A bgColor of 0 or less keeps the label's existing background, so 0 means no change.
            if(bgColor > 0) {
                mLabel.setBackgroundResource(bgColor);
            }
        }
    }

    public static class ViewHolderValue extends RecyclerView.ViewHolder {
        TextView mTitleLab;
        TextView mSubTitleLab;
        TextView mValueLabel;
        View selfView;
        ImageView arrowIndicator;

        public ViewHolderValue(View view) {
            super(view);
            selfView = view;
            arrowIndicator = view.findViewById(R.id.setting_arrow_indicator);
            mTitleLab = view.findViewById(R.id.setting_title_label);
            mSubTitleLab = view.findViewById(R.id.setting_sub_title_label);
            mValueLabel = view.findViewById(R.id.setting_value_label);
        }

        public void setData(final SettingObject setObj, int position) {
            // Only sub-title rows show the sub-title, and their arrow follows hasOptions; every
            // other row hides the sub-title and always shows the arrow.
            if(setObj.iType == SettingObject.TYPE_SUB_TITLE) {
                mSubTitleLab.setVisibility(View.VISIBLE);
                mSubTitleLab.setText(setObj.subTitle);
                arrowIndicator.setVisibility(setObj.hasOptions ? View.VISIBLE : View.GONE);
            } else {
                mSubTitleLab.setVisibility(View.GONE);
                arrowIndicator.setVisibility(View.VISIBLE);
            }
            mTitleLab.setText(setObj.title);
            // A null or empty value clears the label, so a reused row shows no earlier value.
            if(setObj.value != null && setObj.value.length() > 0) {
                mValueLabel.setText(setObj.value);
            } else {
                mValueLabel.setText("");
            }
            // When options exist, the chosen option replaces value in the label; an index at or
            // past the list size throws IndexOutOfBoundsException.
            if(setObj.hasOptions && setObj.options != null) {
                int valIndex = setObj.currentValueIndex;
                if(valIndex < 0) {
                    valIndex = 0;
                }
                String value = setObj.options.get(valIndex);
                mValueLabel.setText(value);
            }

            // A new listener is set on every bind, so a reused row calls the action of the object
            // it now shows; with no action set, a tap does nothing.
            selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(setObj.mAction != null) {
                        setObj.mAction.onClick(setObj);
                    }
                }
            });

        }
    }

    public static class ViewHolderSeekBar extends RecyclerView.ViewHolder {
        SeekBar mSeekBar;
        TextView mTitleLabel;
        TextView mCurrentValueLabel;
        TextView mMaxValueLabel;

        public ViewHolderSeekBar(View view) {
            super(view);
            mSeekBar = view.findViewById(R.id.setting_cell_seekbar);
            mTitleLabel = view.findViewById(R.id.setting_seekbar_title_label);
            mCurrentValueLabel = view.findViewById(R.id.setting_seek_current_value_label);
            mMaxValueLabel = view.findViewById(R.id.setting_seek_max_value_label);
        }

        public void setData(final SettingObject setObj, int position) {
            // The seek bar always runs from 0 to 255; range is the setting's step per seek bar step.
            final int total = 255;
            // With iSeekMin 0 and iSeekMax 510, range is 2.0; if min equals max, range is 0 and
            // the division below gives NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE before SeekBar clamps it to 0..255.
            final float range = (setObj.iSeekMax - setObj.iSeekMin) / (float) total;

            mTitleLabel.setText(setObj.title);
            mCurrentValueLabel.setText(String.valueOf(setObj.iSeekValue));
            mMaxValueLabel.setText(String.valueOf(setObj.iSeekMax));

            // The max is set before the progress because SeekBar clamps progress to the current
            // max, which starts at 100. A reused row's old listener is dropped first, so neither
            // call writes into the setting it showed before.
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setMax(total);
            // Both conversions truncate: with min 0 and max 100 (range about 0.392), a value of 50
            // becomes progress 127, and progress 127 maps back to 49.
            int initProgress = (int) ((setObj.iSeekValue - setObj.iSeekMin) / range);
            mSeekBar.setProgress(initProgress);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Runs on every change, not just user drags, and stores the value at once; the
                    // value listener hears of it only when touch stops.
                    setObj.iSeekValue = (int) (i*range) + setObj.iSeekMin;
                    mCurrentValueLabel.setText(String.valueOf(setObj.iSeekValue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(setObj.mValueChangeListener != null) {
                        // The int value is widened to float for the listener.
                        setObj.mValueChangeListener.onValueChanged(setObj, setObj.iSeekValue);
                    }
                }
            });
        }
    }
}
