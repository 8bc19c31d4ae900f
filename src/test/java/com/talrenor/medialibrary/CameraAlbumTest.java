/*
 * Drives the camera album and its photo viewer end to end under Robolectric. Each test makes a
 * fresh temporary card folder and fills it with JPEG photos and raw H.264 clips. It then walks
 * from the main screen through connect to the album with openAlbum. The static fields card and
 * album carry the current card folder and album controller between helpers and tests, so newCard
 * must run before photo or video, and openAlbum before cell. Helpers find list cells, press dialog
 * buttons and read dialog text, waiting on conditions through StartTest.waitFor. The tests cover
 * listing by day, downloads to the phone's paths, deletes from the card, viewer display modes and
 * thumbnail retry.
 */
package com.talrenor.medialibrary;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.icatchtek.control.customer.ICatchCamEventID;
import com.icatchtek.control.customer.SimulatedCamera;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.model.AsyncImageView;
import com.talrenor.model.MediaStuff;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.LruImageCache;
import com.talrenor.wificamera.StartTest;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Camera album and camera photo viewer, from MainActivity through connect on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumTest {
    /**
     * Folder of the current card; photo and video write into it, so newCard must have set it
     * first, and the delete test checks its listing directly.
     */
    public static File card;
    /**
     * Controller of the album opened by the latest openAlbum; the photo viewer test pauses and
     * resumes it around the browser.
     */
    public static ActivityController<MediaSetLibrary> album;

    /** A fresh card folder for the simulated camera. */
    public static void newCard() throws Exception {
        // A new temporary directory on each call, so files from an earlier test never show up in
        // this card.
        card = Files.createTempDirectory("card").toFile();
        // The path goes out as a JVM-wide system property, so every later test sees this card
        // until newCard runs again.
        System.setProperty("camera.card.dir", card.getPath());
    }

    /**
     * Writes a solid-colour JPEG whose height is half its width, e.g. width 640 gives 640x320;
     * tests later check loaded bitmap widths (640 or 1280) to tell which image arrived, and
     * compare file lengths after downloads.
     */
    public static File photo(String name, int width) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff4682b4);
        File f = new File(card, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A clip of raw H.264 frames as the camera records them, this many seconds long. */
    public static File video(String name, int seconds) throws Exception {
        File f = new File(card, name);
        // One buffer is reused for every frame; videoFrame refills it and returns how many bytes
        // of it to write.
        byte[] frame = new byte[SimulatedCamera.FRAME_BYTES];
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes seconds times FPS frames; only frames whose index is a multiple of FPS get
            // true, so a one-second clip has exactly one, at index 0.
            for (int i = 0; i < seconds * SimulatedCamera.FPS; i++) {
                // Only the returned count is written, so a frame in the file can be shorter than
                // FRAME_BYTES.
                out.write(frame, 0, SimulatedCamera.videoFrame(frame, i % SimulatedCamera.FPS == 0, i));
            }
        }
        return f;
    }

    /**
     * The phone joined to the camera's Wi-Fi; MainActivity's camera button, the connect button, then the
     * controller's album button, each activity started from the intent the previous one sent.
     */
    public static MediaSetLibrary openAlbum() throws Exception {
        // A cold start: the album's data source (kept by the test JVM) may hold a scan an earlier test left
        // running, whose end never reaches this test's main looper.
        Field manager = iCatchMediaManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        // Clears the private static field so the earlier manager instance is no longer reachable
        // through it.
        manager.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so no runtime permission request interrupts the
        // click sequence below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false).commit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setSSID("CAM360-SIM");
        Shadows.shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        // The Wi-Fi manager now reports this info as the current connection; it has to be in place
        // before MainActivity is built.
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.local_connect_btn).performClick();
        // getNextStartedActivity takes the intent queued by the click, so the controller activity
        // starts with the extras MainActivity gave it.
        ActivityController<CameraMainActivity> camera = Robolectric.buildActivity(CameraMainActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        camera.get().findViewById(R.id.connecting_reconnect_btn).performClick();
        // On each poll the album button, if it exists yet, is clicked again until some activity
        // start is queued; peek leaves the intent queued so the next line can take it.
        StartTest.waitFor(() -> {
            View button = camera.get().findViewById(R.id.preview_album_btn);
            if (button != null) button.performClick();
            return Shadows.shadowOf(camera.get()).peekNextStartedActivity() != null;
        });
        Intent intent = Shadows.shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(MediaSetLibrary.class.getName(), intent.getComponent().getClassName());
        // Reading with a default of 0 means a missing type extra fails the check instead of
        // passing silently.
        assertEquals(1, intent.getIntExtra(MediaSetLibrary.ALBUM_TYPE_KEY, 0));
        // The controller is paused and stopped so it is not left resumed behind the album.
        camera.pause().stop();
        album = Robolectric.buildActivity(MediaSetLibrary.class, intent).setup();
        // The count includes day headers; waiting for at least one entry lets callers read names
        // right away.
        StartTest.waitFor(() -> iCatchMediaManager.getInstance().getMediaCount() > 0);
        return album.get();
    }

    /** Names in list order, "yyyy-MM-dd" for a day's header. */
    public static List<String> names(IMediaDataSource source) {
        // Header rows are counted too: three files over two days give five entries.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < source.getMediaCount(); i++) {
            names.add(source.getMediaByPosition(i).getName());
        }
        return names;
    }

    /**
     * Scans only the rows the RecyclerView has attached, mapping each through its adapter position
     * into the camera's list, so a row that is not laid out never matches and the wait goes on.
     */
    public static View cell(Activity activity, String name) throws Exception {
        RecyclerView list = activity.findViewById(R.id.album_recyclerview);
        // One-element array because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        StartTest.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                MediaStuff m = iCatchMediaManager.getInstance().getMediaByPosition(
                        list.getChildAdapterPosition(list.getChildAt(i)));
                // A detached child's adapter position is NO_POSITION, so a null result is skipped;
                // if two rows share a name, the last one wins.
                if (m != null && name.equals(m.getName())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A button of the latest dialog; its listener runs from the dialog's handler. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the listener the dialog posted, so its effects are visible
        // on return.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Throws if there is no dialog or it has no message view; callers wait for a dialog first.
     */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void albumListsTheCardByDayAndLeavesOnDisconnect() throws Exception {
        newCard();
        photo("20261130_090000_0001.JPG", 640);
        photo("20261201_101010_0002.JPG", 640);
        video("20261201_111111_0003.MP4", 1);
        MediaSetLibrary library = openAlbum();

        // Newest day first, each day's header before its files, and newer files first within a
        // day.
        assertEquals(Arrays.asList("2026-12-01", "20261201_111111_0003.MP4", "20261201_101010_0002.JPG",
                "2026-11-30", "20261130_090000_0001.JPG"), names(iCatchMediaManager.getInstance()));
        // The video's cell shows the camera's thumbnail (160 wide); the photos' cells its quick view.
        ImageView thumb = cell(library, "20261201_111111_0003.MP4").findViewById(R.id.list_cell_thumb);
        StartTest.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // A simulated disconnect must raise the album's disconnect dialog; its positive button
        // returns to MainActivity with CLEAR_TOP and finishes the album.
        SimulatedCamera.simulateEvent(ICatchCamEventID.CONNECTION_DISCONNECTED, 0, 0);
        StartTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && library.getString(R.string.camera_disconnect).equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent back = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(library.isFinishing());
    }

    @Test
    public void downloadWritesSelectedFilesToThePhoneAlbum() throws Exception {
        newCard();
        File photo = photo("20261201_101010_0001.JPG", 640);
        File video = video("20261201_111111_0002.MP4", 1);
        MediaSetLibrary library = openAlbum();
        IMediaDataSource phone = LocalMediaManager.getInstance();
        // The phone tab is opened first to check that the photo is not there yet, which gives the
        // final check its meaning.
        library.findViewById(R.id.media_set_mobile_tap).performClick();
        StartTest.waitFor(() -> library.getSupportFragmentManager().findFragmentByTag("Camera").isHidden());
        assertFalse(names(phone).contains(photo.getName()));
        library.findViewById(R.id.media_set_camera_tap).performClick();

        // Edit mode makes each cell click select the file instead of opening the viewer.
        library.findViewById(R.id.album_start_edit_btn).performClick();
        cell(library, photo.getName()).performClick();
        cell(library, video.getName()).performClick();
        library.findViewById(R.id.album_download_btn).performClick();
        // In this confirm dialog the negative button is the one that starts the download, as the
        // summary check below requires.
        press(DialogInterface.BUTTON_NEGATIVE);
        StartTest.waitFor(() -> dialogMessage().startsWith(library.getString(R.string.total_num)));
        assertEquals("Total: 2\nSucceeded: 2\nFailed: 0\n", dialogMessage());
        // Equal byte lengths show the whole file landed in the phone's photo or video path.
        assertEquals(photo.length(), new File(AppBase.getInstance().getPhotoPath(), photo.getName()).length());
        assertEquals(video.length(), new File(AppBase.getInstance().getVideoPath(), video.getName()).length());
        // The title going back to this label shows that edit mode ended after the download.
        assertEquals("File Manager", ((TextView) library.findViewById(R.id.media_set_title_label)).getText());

        // The phone album was marked changed, so showing it again scans the new files.
        library.findViewById(R.id.media_set_mobile_tap).performClick();
        StartTest.waitFor(() -> names(phone).contains(photo.getName())
                && names(phone).contains(video.getName()));
    }

    @Test
    public void deleteRemovesSelectedFilesFromTheCard() throws Exception {
        newCard();
        File kept = photo("20261201_101010_0001.JPG", 640);
        File photo = photo("20261201_101010_0002.JPG", 640);
        File video = video("20261201_111111_0003.MP4", 1);
        MediaSetLibrary library = openAlbum();
        library.findViewById(R.id.album_start_edit_btn).performClick();
        // Delete with nothing selected only prompts; dismissing it makes the later confirm dialog
        // the latest one.
        library.findViewById(R.id.media_set_delete).performClick();
        assertEquals(library.getString(R.string.please_choose_files), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        cell(library, photo.getName()).performClick();
        cell(library, video.getName()).performClick();
        library.findViewById(R.id.media_set_delete).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        TextView title = library.findViewById(R.id.media_set_title_label);
        StartTest.waitFor(() -> "File Manager".equals(title.getText().toString()));
        // Two entries are one day header and the kept photo.
        StartTest.waitFor(() -> names(iCatchMediaManager.getInstance()).size() == 2);
        assertEquals(Arrays.asList("2026-12-01", kept.getName()), names(iCatchMediaManager.getInstance()));
        // The card folder itself now holds only the kept file, so both deletions reached the disk.
        assertEquals(Arrays.asList(kept.getName()), Arrays.asList(card.list()));
    }

    @Test
    public void photoViewerShowsModesDownloadsAndDeletes() throws Exception {
        newCard();
        // A width of 1280 lets the full load be told apart from the 640-wide quick view.
        File photo = photo("20261201_101010_0001.JPG", 1280);
        photo("20261130_090000_0002.JPG", 640);
        MediaSetLibrary library = openAlbum();
        cell(library, photo.getName()).performClick();
        Intent intent = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(CameraPhotoBrowser.class.getName(), intent.getComponent().getClassName());
        // The album is paused while the browser sits on top of it, then resumed at the end to read
        // its updated list.
        album.pause();
        CameraPhotoBrowser browser = Robolectric.buildActivity(CameraPhotoBrowser.class, intent).setup().get();
        // The GL view is taken as the container's first child.
        BaseGLView gl = (BaseGLView) ((android.view.ViewGroup) browser.findViewById(R.id.bowser_gl_container)).getChildAt(0);
        // The whole file came through BitmapLoader (the quick view would be 640 wide).
        StartTest.waitFor(() -> gl.getBitmap() != null
                && browser.findViewById(com.facebook.R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(1280, gl.getBitmap().getWidth());
        assertEquals(photo.getName(), ((TextView) browser.findViewById(R.id.bowser_name_label)).getText());
        // Starts in fisheye mode; each switcher click moves one step: dome, then planet.
        assertEquals(ModelType.MODEL_FISHEYE_TYPE, gl.getDisplayMode());
        browser.findViewById(R.id.bowser_model_switcher).performClick();
        assertEquals(ModelType.MODEL_DOME_TYPE, gl.getDisplayMode());
        browser.findViewById(R.id.bowser_model_switcher).performClick();
        assertEquals(ModelType.MODEL_PLANET_TYPE, gl.getDisplayMode());

        browser.findViewById(R.id.bowser_operation_btn).performClick();
        // In the viewer's confirm dialog the positive button starts the download.
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.waitFor(() -> browser.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(photo.length(), new File(AppBase.getInstance().getPhotoPath(), photo.getName()).length());

        browser.findViewById(R.id.bowser_menu_btn).performClick();
        browser.findViewById(R.id.float_menu_delete_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete finishes the browser, which is what the wait polls.
        StartTest.waitFor(browser::isFinishing);
        assertFalse(photo.exists());
        album.resume();
        assertFalse(names(iCatchMediaManager.getInstance()).contains(photo.getName()));
    }

    @Test
    public void undatedNamesGoToTheDefaultDayAndAVanishedFileCountsAsFailed() throws Exception {
        newCard();
        // This name has no date prefix, so it is listed under the default day header at the end.
        File shortName = photo("IMG1.JPG", 640);
        File gone = photo("20261202_101010_0001.JPG", 640);
        openAlbum();
        assertEquals(Arrays.asList("2026-12-02", gone.getName(), "2018-01-01", shortName.getName()),
                names(iCatchMediaManager.getInstance()));
        // Position 3 is that photo: after the first header, the dated photo and the default day's
        // header.
        assertEquals("2018-01-01", iCatchMediaManager.getInstance().getMediaByPosition(3).getDate());

        MediaSetLibrary library = album.get();
        library.findViewById(R.id.album_start_edit_btn).performClick();
        // The chooser selects every file, which the total of 2 below depends on.
        library.findViewById(R.id.media_set_chooser).performClick();
        // The file is removed after listing, so its download fails: total 2, succeeded 1, failed
        // 1.
        assertTrue(gone.delete());
        library.findViewById(R.id.album_download_btn).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        StartTest.waitFor(() -> dialogMessage().startsWith(library.getString(R.string.total_num)));
        assertEquals("Total: 2\nSucceeded: 1\nFailed: 1\n", dialogMessage());
        assertFalse(new File(AppBase.getInstance().getPhotoPath(), gone.getName()).exists());
        assertEquals(shortName.length(), new File(AppBase.getInstance().getPhotoPath(), shortName.getName()).length());
    }

    @Test
    public void localTypeShowsThePhoneAlbumAlone() throws Exception {
        // No card or connect here; only the local type is passed, so no Camera fragment is
        // created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSetLibrary.class)
                .putExtra(MediaSetLibrary.ALBUM_TYPE_KEY, MediaSetLibrary.LOCAL_MEDIA_LIBRARY);
        MediaSetLibrary library = Robolectric.buildActivity(MediaSetLibrary.class, intent).setup().get();
        assertNull(library.getSupportFragmentManager().findFragmentByTag("Camera"));
        assertFalse(library.getSupportFragmentManager().findFragmentByTag("Mobile").isHidden());
        // With no camera fragment, the camera tab click must not fail, and back then finishes the
        // activity.
        library.findViewById(R.id.media_set_camera_tap).performClick();
        library.onBackPressed();
        assertTrue(library.isFinishing());
    }

    @Test
    public void aThumbnailThatFailedOnceIsFetchedAgain() throws Exception {
        newCard();
        File photo = photo("20261201_101010_0001.JPG", 640);
        MediaSetLibrary library = openAlbum();
        ImageView thumb = cell(library, photo.getName()).findViewById(R.id.list_cell_thumb);
        StartTest.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 640);

        // The file is briefly unreadable on the card while the thumbnail is fetched.
        File away = new File(card.getParentFile(), card.getName() + ".away");
        assertTrue(photo.renameTo(away));
        // Clearing the remote cache forces the next load to go to the card instead of reusing the
        // 640-wide thumbnail.
        LruImageCache.getInstance().clearRemoteCache();
        // Position 1 is the photo, just after its day header.
        MediaStuff media = iCatchMediaManager.getInstance().getMediaByPosition(1);
        AsyncImageView view = new AsyncImageView(library);
        // The photo sits outside the card while this load runs, so the load must fail; the sleep
        // and idle let the background work and its main-thread callbacks finish before the file
        // returns.
        BitmapLoader.getInstance().loadRemoteBitmap(view, media, false);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertTrue(away.renameTo(photo));
        // A second load of the same media must fetch again and show the 640-wide image, so the
        // earlier failure was not kept.
        BitmapLoader.getInstance().loadRemoteBitmap(view, media, false);
        StartTest.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 640);
    }
}
