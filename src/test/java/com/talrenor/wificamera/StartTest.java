/*
 * Launches the app as Android would, from the manifest's launcher intent on the application
 * Robolectric builds, and supplies helpers that the other test classes reuse. launch grants
 * storage before building the activity through its full setup. waitFor polls a condition while
 * letting the main looper run, and texts gathers the visible text of a view tree. The tests here
 * walk the first-run intro into the album and check that an intro page survives recreation.
 */
package com.talrenor.wificamera;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrenor.guidepage.FeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start, as Android does it: the manifest's launcher intent on the real AppBase.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the album loads at once; MainActivityTest
        // builds one without this grant to cover the permission prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent, so the launch follows whichever activity the manifest
        // names as launcher.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Polls until done, idling the main looper between tries; fails after 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 tries with 50 ms sleeps, about 10 s plus the idle time.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // One last check after the loop, which fails the test if the condition never held.
        assertTrue(done.call());
    }

    static List<String> texts(View v, List<String> out) {
        // A view that is not visible is skipped together with its children.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void firstRunShowsIntroThenLaterRunsOpenTheAlbum() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppBase);
        // Robolectric gives each test fresh preferences, so this launch is a first run and
        // MainActivity starts the intro.
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), next.getComponent().getClassName());

        FeaturesActivity intro = Robolectric.buildActivity(FeaturesActivity.class, next).setup().get();
        // Pages are found by the tag FragmentPagerAdapter gives them, pager id plus position; each
        // of the four feature buttons is pressed in turn.
        for (int page = 0; page < 4; page++) {
            Fragment shown = intro.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vp_container + ":" + page);
            shown.getView().findViewById(R.id.btn_feature).performClick();
        }
        // After the last page the intro has stored the first-run flag as false and started
        // MainActivity.
        assertFalse(AppBase.getInstance().getAppDatabase().getBoolean("isFirstRun", true));
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A second launch starts nothing else and shows the album: a non-empty title and the phone
        // album fragment.
        main = launch();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        TextView title = main.findViewById(R.id.main_title_label);
        assertTrue(title.getText().length() > 0);
        assertNotNull(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.phone_album_fragment));
    }

    @Test
    public void introPagesComeBackAfterRotation() throws Exception {
        ActivityController<FeaturesActivity> intro = Robolectric.buildActivity(FeaturesActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would; page 0 must
        // come back with the first guide image.
        intro.recreate();
        View page = intro.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_container + ":0").getView();
        ImageView bg = page.findViewById(R.id.img_feature);
        assertEquals(R.drawable.guide_1, Shadows.shadowOf(bg.getDrawable()).getCreatedFromResId());
    }
}
