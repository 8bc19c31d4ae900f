/*
 * Shows one page of the feature guide: a full-screen image chosen by the fragment's arguments, and
 * a button that asks the hosting FeaturesActivity to move on. setArguments must run before
 * onCreateView, because the background resource read there is applied when the view is built and
 * again on each resume.
 */
package com.talrenor.guidepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talrenor.wificamera.R;

public class FeatureFragment extends Fragment {

    /**
     * Drawable resource for the background; it stays 0 until setArguments runs.
     */
    private int mBG_ResID;
    private boolean mIsLast;

    private ImageView mGuideBg;
    private ImageView mGuideBtn;

    /**
     * Reads the page's background drawable and last-page flag straight into fields;
     * FeatureAdapter.getItem puts both keys. The fragment also keeps the bundle, so a page the
     * system recreates gets it again here.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mBG_ResID = args.getInt("bg_res");
        mIsLast = args.getBoolean("isLastPage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_feature, null);

        mGuideBg = (ImageView) contentView.findViewById(R.id.img_feature);
        mGuideBtn = (ImageView) contentView.findViewById(R.id.btn_feature);

        mGuideBg.setImageResource(mBG_ResID);

        // Because of this cast, the fragment works only inside FeaturesActivity; any other host
        // throws ClassCastException on tap.
        mGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeaturesActivity) getActivity()).goNextPage();
            }
        });

        mGuideBtn.setImageResource(R.drawable.next_btn_bg);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both images are set again on every resume, not only when the view is first built.
        mGuideBg.setImageResource(mBG_ResID);

        mGuideBtn.setImageResource(R.drawable.next_btn_bg);

    }
}
