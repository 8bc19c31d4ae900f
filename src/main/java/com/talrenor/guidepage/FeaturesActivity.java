/*
 * Runs the first-launch guide, in which a ViewPager pages through four image fragments and each
 * fragment's button calls goNextPage. That method moves the pager forward until the last page.
 * There it records that the guide has been seen, opens MainActivity and closes itself.
 */
package com.talrenor.guidepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends BaseActivity {

    private ViewPager mViewPager;
    private FeatureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);
        mViewPager = (ViewPager) findViewById(R.id.vp_container);
        adapter = new FeatureAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    @SuppressLint("ApplySharedPref")
    public void goNextPage() {
        // With four pages, getCount() - 1 is 3, so from page 2 the pager slides to page 3, and
        // from page 3 the guide ends.
        int current = mViewPager.getCurrentItem();

        if (current < adapter.getCount() - 1) {
            mViewPager.setCurrentItem(current + 1, true);
        } else {
            /*如果是最后一页，重新进入新建页面*/
            AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false).commit();
            Intent intent = new Intent(FeaturesActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            // Called right after finish, so the new screen slides in from the right as this one
            // leaves to the left.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

    }

    /**
     * Builds each page on request from a fixed list of four background drawables, and the list
     * order is the page order.
     */
    class FeatureAdapter extends FragmentPagerAdapter {

        protected List<Integer> mData;

        public FeatureAdapter(FragmentManager fm) {
            super(fm);
            mData = new ArrayList<Integer>();
            mData.add(R.drawable.guide_1);
            mData.add(R.drawable.guide_2);
            mData.add(R.drawable.guide_3);
            mData.add(R.drawable.guide_4);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 3, the last of four, gets true.
            boolean isLast = position == mData.size() - 1;
            Bundle arguments = new Bundle();
            arguments.putInt("bg_res", mData.get(position));
            arguments.putBoolean("isLastPage", isLast);
            FeatureFragment feature = new FeatureFragment();
            feature.setArguments(arguments);
            return feature;
        }

        @Override
        public int getCount() {
            return mData.size();
        }
    }
}
