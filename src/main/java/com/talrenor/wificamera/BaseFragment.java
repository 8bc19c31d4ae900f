/*
 * Fragment base that turns resume, pause and hide events into two hooks, onUpdate and onHidden,
 * and keeps isHidden in step with them.
 */
package com.talrenor.wificamera;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment
{
    public boolean isHidden;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isHidden = false;
        // Runs on every resume, including the first one.
        onUpdate();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (hidden)
        {
            onHidden();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing also counts as hiding, so onHidden can run twice when a hidden fragment is later
        // paused.
        onHidden();
    }

    public void onUpdate()
    {

    }

    public void onHidden()
    {
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
