package com.talrenor.wificamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrenor.guidepage.FeaturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The README's start command (`mvn -B test -Dtest=StartScreen`): boots the app from the manifest's launcher intent on
 * the real AppBase, walks the first-run intro as a user would, writes target/start-intro.png and target/start.png
 * (MainActivity's screen) and prints the texts on each. Not part of the test suite: it draws with Robolectric's
 * native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    static void shot(Activity a, String file) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println(a.getClass().getSimpleName() + " -> " + file + " texts: "
                + StartTest.texts(v, new ArrayList<String>()));
    }

    @Test
    public void start() throws Exception {
        Activity main = StartTest.launch();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        if (next != null && FeaturesActivity.class.getName().equals(next.getComponent().getClassName())) {
            FeaturesActivity intro = Robolectric.buildActivity(FeaturesActivity.class, next).setup().get();
            shot(intro, "target/start-intro.png");
            for (int page = 0; page < 4; page++) {
                Fragment shown = intro.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.vp_container + ":" + page);
                shown.getView().findViewById(R.id.btn_feature).performClick();
            }
            main = StartTest.launch();
        }
        shot(main, "target/start.png");
    }
}
