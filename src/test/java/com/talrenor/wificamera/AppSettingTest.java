/*
 * Exercises each settings row of AppSettingActivity under Robolectric, opening the screen through
 * MainActivity's settings button. Helpers lay the settings RecyclerView out at a fixed size so its
 * rows exist as children, find a row by title and click it, and answer the resulting AlertDialog
 * by list item or confirm button. Each click idles the main looper so handlers run before the
 * assertions. Facebook state lives in static SDK singletons and FacebookLiveApi, so signOut resets
 * it after every test. Play services availability is switched by a shadow, and the change-logo
 * tests read the logo the GL renderer holds by reflection.
 */
package com.talrenor.wificamera;

import static org.junit.Assert.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.live.FacebookGroup;
import com.talrenor.live.FacebookLiveApi;
import com.talrenor.live.FacebookPage;
import com.talrenor.publish.WebViewActivity;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app settings rows, each reached from MainActivity's settings button. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {

    /** Play services as the device has them: absent unless a test says they are present. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServices {
        /**
         * Static so a test can flip it between clicks; the shadow method reads it at each
         * availability check. signOut doesn't reset it, so each test that uses the shadow sets it
         * first.
         */
        static boolean present;

        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Any result other than SUCCESS makes the YouTube row show the no-service message
            // instead of starting the account chooser, as the YouTube test checks.
            return present ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @After
    public void signOut() {
        // Clears the singletons the Facebook tests set, so a later test doesn't start signed in or
        // with a live target, pages or groups left over.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FacebookLiveApi.getInstance().setLiveToType(0);
        FacebookLiveApi.getInstance().setCurrentPage(null);
        FacebookLiveApi.getInstance().getUserPages().clear();
        FacebookLiveApi.getInstance().getUserGroups().clear();
    }

    static AppSettingActivity open() throws Exception {
        MainActivity main = (MainActivity) StartTest.launch();
        // Draining every queued started activity means the intent read after the settings click is
        // the settings screen's own.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the first-run intro
        }
        main.findViewById(R.id.local_setting_btn).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // Built from the intent MainActivity produced so it sees the same extras; setup runs the
        // lifecycle through resume.
        AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
        // Idling lets posted work, such as filling the list, finish before the caller looks at
        // rows.
        ShadowLooper.idleMainLooper();
        return a;
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.setting_recyclerview);
        // Robolectric draws nothing, so an unmeasured list binds no children. Measuring and laying
        // out at 1080 by 4000 gives the rows room to be bound, so click and rows can see them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static List<String> rows(Activity a) {
        // Collects the texts of the laid-out list via StartTest.texts into a fresh list.
        return StartTest.texts(list(a), new ArrayList<String>());
    }

    /**
     * Matches a row by its exact title text. Only bound children are searched, so a row must fit
     * inside the laid-out area.
     */
    static void click(Activity a, String title) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.setting_title_label);
            if (t != null && title.equals(t.getText().toString())) {
                rv.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure message lists the titles that were seen; for example, a misspelled title
        // shows what was available.
        fail("no row " + title + " in " + rows(a));
    }

    static AlertDialog dialog() {
        // The latest dialog must be an androidx AlertDialog, or this cast throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(int index) {
        // Clicks the list item at index in the latest dialog; for example, 1 is the second choice.
        Shadows.shadowOf(dialog().getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    static void confirm() {
        // BaseActivity.showConfirmDialog puts "confirm" on the negative button.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A made-up token for the SDK's current app id, with user id 1001 and the publish and page
     * permissions. No server checks it here.
     */
    static AccessToken token() {
        return new AccessToken("made-up-token", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("publish_video", "manage_pages", "publish_pages"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    }

    static Profile profile() {
        // Uses the same user id, 1001, as token(); its full name appears as a settings row once it
        // is set.
        return new Profile("1001", "Ann", null, "Lee", "Ann Lee", null);
    }

    @Test
    public void facebookBindLogsInThenUnbindClearsTheTargets() throws Exception {
        AppSettingActivity a = open();
        click(a, "Facebook");
        assertEquals("Bind With Your Facebook Account", ((TextView) dialog().findViewById(R.id.alertTitle)).getText());
        confirm();
        // The SDK's own login screen is asked for, with the publish permissions.
        Intent login = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The login request is read back from the intent so the made-up result answers that exact
        // request.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");

        // Its servers can't be reached here: answer as that screen does after a granted login.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // createTokenResult is not public, so reflection opens it. It builds the Result the login
        // screen returns on success.
        tokenResult.setAccessible(true);
        Intent granted = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) tokenResult.invoke(null, request, token()));
        // Delivered as that login activity's result, so the SDK callback held by the settings
        // screen handles it.
        Shadows.shadowOf(a).receiveResult(login, Activity.RESULT_OK, granted);
        ShadowLooper.idleMainLooper();
        assertEquals("Login in Success!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("made-up-token", AccessToken.getCurrentAccessToken().getToken());
        // The profile (/me) arrives: the list is rebuilt with the name and the live target row.
        Profile.setCurrentProfile(profile());
        ShadowLooper.idleMainLooper();
        // The rows are rebuilt only once the profile is set, so both the name row and the
        // live-target rows appear then. The message prints all rows if the check fails.
        assertTrue(rows(a).toString(), rows(a).containsAll(Arrays.asList("Ann Lee", "Facebook Live To", "Timeline")));

        FacebookLiveApi fb = FacebookLiveApi.getInstance();
        // Sets a page target with one page and one group, so unbinding has something to clear.
        fb.setLiveToType(FacebookLiveApi.LIVE_TO_PAGE);
        fb.getUserPages().add(new FacebookPage(new JSONObject("{\"id\":\"42\",\"name\":\"Test Page\"}")));
        fb.getUserGroups().add(new FacebookGroup(new JSONObject("{\"id\":\"7\",\"name\":\"Test Group\"}")));
        click(a, "Facebook");
        assertEquals("Do you want to unbind current account?", message(dialog()));
        confirm();
        assertNull(AccessToken.getCurrentAccessToken());
        // Unbinding resets the live target to the user's own timeline and empties the pages and
        // groups; the live-target row goes away too.
        assertEquals(FacebookLiveApi.LIVE_TO_ME, fb.getCurrentLiveToType());
        assertTrue(fb.getUserPages().isEmpty() && fb.getUserGroups().isEmpty());
        assertTrue(rows(a).contains("Not bound"));
        assertFalse(rows(a).contains("Facebook Live To"));
        a.backAction(null);
    }

    @Test
    public void facebookLiveToPageFetchesPagesAndTimelineClearsThePage() throws Exception {
        // Starts already signed in, so the live-target row exists when the screen opens.
        AccessToken.setCurrentAccessToken(token());
        Profile.setCurrentProfile(profile());
        AppSettingActivity a = open();
        FacebookLiveApi fb = FacebookLiveApi.getInstance();

        click(a, "Facebook Live To");
        // Item 1 is the page target; item 0 is the timeline, as the end of this test shows.
        choose(1);
        // No pages known yet: GET /me/accounts goes out and, with no server to answer, fails.
        StartTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Fetch Error".equals(((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString()));
        // A failed fetch leaves the target at the timeline.
        assertEquals(FacebookLiveApi.LIVE_TO_ME, fb.getCurrentLiveToType());
        // Dismissed so the next dialog() call finds the page chooser rather than this error.
        dialog().dismiss();

        // With the pages a fetch returns, the page chooser opens and the choice gets its own row.
        fb.getUserPages().add(new FacebookPage(new JSONObject("{\"id\":\"42\",\"name\":\"Test Page\"}")));
        click(a, "Facebook Live To");
        choose(1);
        assertEquals("Choose one Page", ((TextView) dialog().findViewById(R.id.alertTitle)).getText());
        // Item 0 is the only page, the one with id 42.
        choose(0);
        assertEquals("42", fb.getCurrentPage().Id);
        assertTrue(rows(a).toString(), rows(a).containsAll(Arrays.asList("Page", "Facebook Page", "Test Page")));

        click(a, "Facebook Live To");
        // Choosing the timeline clears the current page and removes its rows.
        choose(0);
        assertEquals(FacebookLiveApi.LIVE_TO_ME, fb.getCurrentLiveToType());
        assertNull(fb.getCurrentPage());
        assertTrue(rows(a).contains("Timeline"));
        assertFalse(rows(a).contains("Facebook Page"));
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void youTubeBindNeedsPlayServicesThenStoresTheChosenAccount() throws Exception {
        // Set explicitly, because the static flag carries over between tests.
        ShadowPlayServices.present = false;
        AppSettingActivity a = open();
        click(a, "YouTube");
        assertEquals(a.getString(R.string.no_google_service_msg), message(dialog()));
        // No intent at all is started, so the account chooser depends on services being present.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        dialog().dismiss();

        ShadowPlayServices.present = true;
        click(a, "YouTube");
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
        Shadows.shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        ShadowLooper.idleMainLooper();
        // The chosen account name is stored under YouTubeAccountKey and also shown as a row.
        assertEquals("ann@example.com", AppBase.getInstance().getAppDatabase().getString("YouTubeAccountKey", null));
        assertTrue(rows(a).contains("ann@example.com"));
    }

    @Test
    public void showLogoStoresTheIndexAndIndexZeroShowsTheLogo() throws Exception {
        AppSettingActivity a = open();
        click(a, a.getString(R.string.show_logo));
        // Index 1 means no logo: 1 is stored and no logo bitmap is kept. Index 0 stores 0 and
        // loads one.
        choose(1);
        assertEquals(1, AppBase.getInstance().getAppDatabase().getInt("need_logo", -1));
        assertNull(AppBase.getInstance().getLogoBitmap());
        assertTrue(rows(a).contains("No"));
        click(a, a.getString(R.string.show_logo));
        choose(0);
        assertEquals(0, AppBase.getInstance().getAppDatabase().getInt("need_logo", -1));
        assertNotNull(AppBase.getInstance().getLogoBitmap());
    }

    @Test
    public void displayModeStoresTheChosenMode() throws Exception {
        AppSettingActivity a = open();
        click(a, a.getString(R.string.display_mode));
        // Item 0 of the display-mode list is planet.
        choose(0);
        assertEquals(ModelType.MODEL_PLANET_TYPE, AppBase.getInstance().getDefaultDisplayMode());
        assertTrue(rows(a).contains("Planet"));
    }

    @Test
    public void helperGuidesNoMarksEveryGuideSeenAndYesShowsThemAgain() throws Exception {
        AppSettingActivity a = open();
        click(a, a.getString(R.string.setting_helper_guide));
        // Index 1 (No) marks the guides as seen; index 0 (Yes) resets them, which is checked on
        // the first guide key.
        choose(1);
        assertTrue(GuideHelper.isGuideHelperShowed());
        assertTrue(rows(a).contains("No"));
        click(a, a.getString(R.string.setting_helper_guide));
        choose(0);
        assertFalse(GuideHelper.getValueByKey(GuideHelper.GUIDE_HELPER_1_KEY));
    }

    @Test
    public void clearCacheEmptiesMemoryAndDisk() throws Exception {
        AppSettingActivity a = open();
        LruImageCache cache = LruImageCache.getInstance();
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The final true puts the entry in the photo cache. That also writes a file named after
        // the path's last segment into the photo disk-cache folder.
        cache.addImageToCache("/sdcard/DCIM/360Penguin/photo/a.jpg", thumb, true);
        File onDisk = new File(cache.getDiskCacheDirPhoto(), "a.jpg");
        assertTrue(onDisk.exists());
        click(a, a.getString(R.string.clear_cache));
        // Clearing finishes off the main thread; the toast marks its end.
        StartTest.waitFor(() -> "Cache Cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cache.getImageFromCache("/sdcard/DCIM/360Penguin/photo/a.jpg", true));
        assertFalse(onDisk.exists());
    }

    @Test
    public void privacyPolicyOpensTheWebPage() throws Exception {
        AppSettingActivity a = open();
        click(a, "Privacy Policy");
        Intent web = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the https scheme of the page address is checked.
        assertTrue(web.getStringExtra(WebViewActivity.WEB_URL).startsWith("https://"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.web_title_label)).getText());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        AppSettingActivity a = open();
        click(a, a.getString(R.string.about));
        Intent about = Shadows.shadowOf(a).getNextStartedActivity();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        List<String> texts = StartTest.texts(page.getWindow().getDecorView(), new ArrayList<String>());
        // Reads every text in the About window. The version string is fixed in this assertion, so
        // it must change whenever the app version does.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(a.getString(R.string.app_name), "Version 1.4.1")));
    }

    static ChangeLogoActivity openChangeLogo() throws Exception {
        AppSettingActivity a = open();
        click(a, a.getString(R.string.change_logo));
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        final ChangeLogoActivity c = Robolectric.buildActivity(ChangeLogoActivity.class, intent).setup().get();
        // The sample decodes on a thread, then the current style's logo is put on the preview.
        StartTest.waitFor(() -> logo(c) != null);
        return c;
    }

    static Bitmap logo(ChangeLogoActivity c) {
        // The renderer is private inside the view, so reflection reaches the bitmap it draws. The
        // bitmap stays null until the sample has decoded.
        Object render = ReflectionHelpers.getField(ReflectionHelpers.getField(c, "glSurfaceView"), "mGLRender");
        return ReflectionHelpers.getField(render, "mLogoBitmap");
    }

    static Intent pick(ChangeLogoActivity c) {
        // Opens the document picker; the started intent is returned so a test can answer it.
        c.onOpenAlbum(null);
        return Shadows.shadowOf(c).getNextStartedActivity();
    }

    /**
     * Writes a blank PNG of the given size into the cache folder and returns a file Uri that a
     * picker result can carry.
     */
    static Uri picture(Context context, String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void changeLogoCropsThePickedImageTo512AndBackStoresTheStyle() throws Exception {
        final ChangeLogoActivity c = openChangeLogo();
        Bitmap shown = logo(c);
        c.findViewById(R.id.logo_none_tab).performClick();
        // Switching tab recycles the previous logo bitmap and installs a new one.
        assertTrue(shown.isRecycled());
        assertNotNull(logo(c));
        assertEquals(R.drawable.shape_ring_main_color,
                Shadows.shadowOf(c.findViewById(R.id.logo_none_tab).getBackground()).getCreatedFromResId());

        Intent pick = pick(c);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The pick is 900x700, not square, so a 512x512 result shows it was both cropped and
        // scaled.
        Shadows.shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(c, "pick.png", 900, 700)));
        final View panel = c.findViewById(R.id.crop_image_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        StartTest.waitFor(() -> ((ImageView) c.findViewById(R.id.crop_imageview)).getDrawable() != null);
        c.findViewById(R.id.crop_confirm_btn).performClick();
        // Confirm crops and saves off the main thread; the panel hiding marks the end.
        StartTest.waitFor(() -> panel.getVisibility() == View.GONE);

        Bitmap custom = BitmapFactory.decodeFile(AppBase.getInstance().getCustomLogoPath());
        assertEquals(512, custom.getWidth());
        assertEquals(512, custom.getHeight());
        assertEquals(512, logo(c).getWidth());
        assertEquals(512, ((BitmapDrawable) ((ImageView) c.findViewById(R.id.logo_custom_tab)).getDrawable()).getBitmap().getWidth());
        c.backAction(null);
        // Back stores style 1, the custom logo, and makes it the app's logo bitmap.
        assertEquals(1, AppBase.getInstance().getAppDatabase().getInt("logo_style", -1));
        assertEquals(512, AppBase.getInstance().getLogoBitmap().getWidth());
    }

    @Test
    public void cropPanelClosesOnCancelAndOnAnUnreadablePick() throws Exception {
        final ChangeLogoActivity c = openChangeLogo();
        View panel = c.findViewById(R.id.crop_image_layout);
        // A cancelled pick keeps the crop panel hidden.
        Shadows.shadowOf(c).receiveResult(pick(c), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, panel.getVisibility());

        Shadows.shadowOf(c).receiveResult(pick(c), Activity.RESULT_OK, new Intent().setData(picture(c, "ok.png", 600, 600)));
        assertEquals(View.VISIBLE, panel.getVisibility());
        c.findViewById(R.id.crop_cancel_btn).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Points at a file that is never written, so loading it fails.
        Uri gone = Uri.fromFile(new File(c.getCacheDir(), "gone.png"));
        Shadows.shadowOf(c).receiveResult(pick(c), Activity.RESULT_OK, new Intent().setData(gone));
        StartTest.waitFor(() -> "Load image failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
        // A failed load writes no custom logo file.
        assertFalse(new File(AppBase.getInstance().getCustomLogoPath()).exists());
    }
}
