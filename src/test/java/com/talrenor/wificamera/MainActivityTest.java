/*
 * Drives the launcher's MainActivity under Robolectric against real files written into the app's
 * photo and video folders. Helpers create JPEGs and zero-filled clips with chosen modification
 * times. They launch through StartTest.launch and poll with waitFor until the album scan has
 * filled the grid or shown its empty view. Assertions then read grid cells, titles, toasts, the
 * album manager's edit pool and the files left on disk. The @Before step must run ahead of each
 * launch, because the app's statics and the first-run flag decide what the launch shows.
 */
package com.talrenor.wificamera;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrenor.device.DeleteOperation;
import com.talrenor.mainfragment.LocalAlbumFragment;
import com.talrenor.medialibrary.LocalMedia;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.GuideHelper;
import com.talrenor.util.LruImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** From the launcher: the phone album, edit and delete, the guides, double back to exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityTest {

    /** A cold start: the app's singletons (kept by the test JVM between tests) start anew. */
    @Before
    public void freshProcess() throws Exception {
        // Nulls the manager's static instance, so a test does not see the list or edit pool
        // scanned by an earlier test in the same JVM.
        Field manager = LocalMediaManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Robolectric builds a new application for each test, so GuideHelper's static store is
        // pointed at this test's database; a value kept from an earlier test would read and write
        // the old one.
        Field prefs = GuideHelper.class.getDeclaredField("dbContent");
        prefs.setAccessible(true);
        prefs.set(null, AppBase.getInstance().getAppDatabase());
        // With the flag false the launch opens the album; StartTest shows that a first run starts
        // FeaturesActivity instead.
        AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false).commit();
    }

    /**
     * clear() zeroes every field not set, milliseconds included, so equal arguments give equal
     * times; for example at(10, 9) is the tenth at 09:00 in the default time zone.
     */
    static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /** A real JPEG of size x size/2 noisy pixels in DCIM/360Penguin/photo, last modified at time. */
    static File photo(String name, long time, int size) throws Exception {
        // Size 64 gives a 64 x 32 image and size 4 a 4 x 2 one; tests read the width back to tell
        // thumbnails apart.
        Bitmap b = Bitmap.createBitmap(size, size / 2, Bitmap.Config.ARGB_8888);
        // Seeded with the size, so a given size gives the same pixels on every run; the alpha mask
        // keeps every pixel opaque.
        Random r = new Random(size);
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) b.setPixel(x, y, 0xff000000 | r.nextInt());
        }
        // FileOutputStream creates no parent folders, so the photo folder must exist; the folder
        // test recreates it before calling this again.
        File f = new File(AppBase.getInstance().getPhotoPath(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Set after the stream is closed, because writing would move the time; the album orders
        // and groups its items by it.
        f.setLastModified(time);
        return f;
    }

    /** A 300 KB clip in DCIM/360Penguin/video whose metadata the media retriever reports. */
    static File video(String name, long time, int millis) throws Exception {
        File f = new File(AppBase.getInstance().getVideoPath(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // 300 * 1024 = 307200 bytes, which the first test expects to appear as 0.29MB (307200
            // / 1048576 = 0.293).
            o.write(new byte[300 * 1024]);
        }
        f.setLastModified(time);
        // Registered by path, so the app's media retriever reports this width, height and duration
        // for the file.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        // The duration is in milliseconds, as a string; 65000 appears as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        StartTest.waitFor(done);
        // One more idle after the condition holds, so main-thread work it queued, such as binding
        // cells, runs before the caller asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.album_recyclerview);
    }

    static boolean scanned(MainActivity main) {
        // The empty-view check lets launch return for an album with no media, where the item count
        // stays zero.
        return grid(main).getAdapter().getItemCount() > 0 || main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
    }

    /** The launcher's MainActivity once its album scan has come back. */
    static MainActivity launch() throws Exception {
        // The cast holds because @Before cleared the first-run flag, so the launcher activity
        // stays on the album.
        final MainActivity main = (MainActivity) StartTest.launch();
        waitFor(() -> scanned(main));
        return main;
    }

    static View cell(MainActivity main, int position) {
        // Returns null for positions not laid out; the h800dp qualifier gives a screen tall enough
        // for the small test albums to be laid out in full.
        return grid(main).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(MainActivity main, int position, int id) {
        return ((TextView) cell(main, position).findViewById(id)).getText().toString();
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_title_label)).getText().toString();
    }

    /** The grid as shown: [date] headers and the media names in order. */
    static String shown(MainActivity main) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid(main).getAdapter().getItemCount(); i++) {
            TextView header = cell(main, i).findViewById(R.id.category_date_title);
            // Only date header cells hold category_date_title; for other positions the name comes
            // from the manager by the same index, so its positions line up with the adapter's,
            // headers included.
            sb.append(header != null ? "[" + header.getText() + "]" : LocalMediaManager.getInstance().getMediaByPosition(i).getName()).append(' ');
        }
        // trim drops the space after the last entry.
        return sb.toString().trim();
    }

    @Test
    public void albumGroupsByDayNewestFirstAndPullRefreshes() throws Exception {
        photo("p1.jpg", at(10, 9), 64);
        video("v1.mp4", at(10, 11), 65000);
        photo("p0.jpg", at(8, 15), 48);
        // At size 4 this file does not appear in the grid asserted below.
        photo("tiny.jpg", at(10, 12), 4);
        final MainActivity main = launch();
        // Five items: two day headers and three media; v1 at 11:00 comes before p1 at 09:00 on the
        // same day, and the earlier day comes last.
        assertEquals("[2024-05-10] v1.mp4 p1.jpg [2024-05-08] p0.jpg", shown(main));
        // Position 1 is v1.mp4: 65000 ms is 65 s, shown as 01:05.
        assertEquals("01:05", text(main, 1, R.id.list_cell_duration));
        assertEquals("0.29MB", text(main, 1, R.id.list_cell_size));
        final ImageView thumb = cell(main, 2).findViewById(R.id.list_cell_thumb);
        // The thumbnail arrives asynchronously; waiting for width 64 checks that it was decoded
        // from p1's own 64-pixel-wide photo.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);

        // A later day than any present, so after the refresh its group must open the grid.
        photo("p2.jpg", at(12, 8), 40);
        // The pull gesture ends in the listener the fragment registered (the spinner's animation calls it).
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id.album_swipe_refresh))).onRefresh();
        // Seven items: three headers and four media.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 7);
        assertEquals("[2024-05-12] p2.jpg [2024-05-10] v1.mp4 p1.jpg [2024-05-08] p0.jpg", shown(main));
    }

    @Test
    public void albumLoadsOnceStorageIsGranted() throws Exception {
        photo("a.jpg", at(10, 9), 64);
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Built directly rather than through StartTest.launch, which would grant storage first;
        // here nothing is granted, so the activity asks for both permissions.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        // Both denied: the activity shows a toast naming the two permissions and leaves the grid
        // empty.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(main).getAdapter().getItemCount());

        // Granted in the shadow application as well, so any check of the actual permission state
        // matches the result passed in next.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Two items: a.jpg and its day header.
        waitFor(() -> grid(main).getAdapter().getItemCount() == 2);
    }

    @Test
    public void selectAllAndDeleteRemovesTheFilesAndLeavesEditMode() throws Exception {
        final File a = photo("a.jpg", at(10, 9), 64), b = photo("b.jpg", at(9, 9), 64);
        final File v = video("v.mp4", at(10, 10), 3000);
        final MainActivity main = launch();
        final String mainTitle = title(main);
        // The edit button switches the title and swaps the top layout for the edit bar.
        main.findViewById(R.id.local_start_edit_btn).performClick();
        assertEquals("Edit 360 Photo/Video", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_top_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.local_top_layout).getVisibility());

        // In edit mode the batch button selects every media item.
        main.findViewById(R.id.local_do_batch_btn).performClick();
        // The delete button opens a confirmation dialog; there the negative button carries out the
        // delete, as the wait for the files to vanish shows.
        main.findViewById(R.id.local_delte_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final View empty = main.findViewById(R.id.empty_view);
        // Deletion finishes off the main thread, so the test polls until all three files are gone
        // and the empty view is shown.
        waitFor(() -> !a.exists() && !b.exists() && !v.exists() && empty.getVisibility() == View.VISIBLE);
        assertEquals(mainTitle, title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_top_layout).getVisibility());
        assertEquals(0, grid(main).getAdapter().getItemCount());

        // With nothing left to edit, the button only shows a toast, and the title stays.
        main.findViewById(R.id.local_start_edit_btn).performClick();
        assertEquals("There is no 360 content to edit.", ShadowToast.getTextOfLatestToast());
        assertEquals(mainTitle, title(main));
    }

    /** A cancel stops the delete even where the caller (as LocalMediaBrowser's) leaves the pool as it was. */
    @Test
    public void cancelStopsTheDeleteBeforeTheRestOfThePool() throws Exception {
        File[] files = new File[5];
        // Five photos on one day at 09:00 through 13:00, so the grid holds one header and five
        // media.
        for (int i = 0; i < files.length; i++) files[i] = photo("p" + i + ".jpg", at(10, 9 + i), 64);
        final MainActivity main = launch();
        LinkedList<MediaStuff> pool = new LinkedList<>();
        for (int i = 0; i < LocalMediaManager.getInstance().getMediaCount(); i++) {
            MediaStuff m = LocalMediaManager.getInstance().getMediaByPosition(i);
            // Of the six positions only the header is dropped here, so headers carry
            // MediaType.UNKNOWN in the manager's list.
            if (m.iType != MediaType.UNKNOWN) pool.add(m);
        }
        assertEquals(5, pool.size());
        DeleteOperation delete = new DeleteOperation(main, pool);
        // A listener with empty bodies, set before the start.
        delete.setOnDataOperationListener(new OnDataOperationListener() {
            public void onOperationState(int iRetCode) {}
            public void onOperationCanceled() {}
        });
        delete.startDeleteLocal();
        // startDeleteLocal shows a progress dialog; waiting for it to turn determinate lets the
        // delete get under way before the cancel.
        final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isIndeterminate());
        // The negative button cancels; the idle and the 3 s sleep give the delete time to stop.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(3000);
        int kept = 0;
        for (File f : files) kept += f.exists() ? 1 : 0;
        // At least two of the five files outlive the cancel, and the pool keeps exactly as many
        // entries as files still on disk.
        assertTrue(kept >= 2);
        assertEquals(kept, pool.size());
    }

    @Test
    public void selectionCountsOnlyMediaAndBackLeavesEditMode() throws Exception {
        photo("a.jpg", at(10, 9), 64);
        photo("b.jpg", at(10, 10), 64);
        photo("c.jpg", at(9, 9), 64);
        final MainActivity main = launch();
        LocalMediaManager album = LocalMediaManager.getInstance();
        ImageView batch = main.findViewById(R.id.local_do_batch_btn);
        final String mainTitle = title(main);

        // Positions are 0 header, 1 b.jpg (10:00), 2 a.jpg, 3 header, 4 c.jpg; a long press on
        // b.jpg enters edit mode with b.jpg as the first selection.
        cell(main, 1).performLongClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Edit 360 Photo/Video", title(main));
        assertEquals("b.jpg", album.getEditPool().getFirst().getName());
        // The batch drawable sits at level 0 until all three media are selected, then at level 1.
        assertEquals(0, batch.getDrawable().getLevel());
        cell(main, 2).performClick();
        // Taps in edit mode add a.jpg and c.jpg to the pool.
        cell(main, 4).performClick();
        assertEquals(3, album.getEditPool().size());
        assertEquals(1, batch.getDrawable().getLevel());

        // With everything selected, the batch button clears the pool and each media's selected
        // flag.
        batch.performClick();
        assertTrue(album.getEditPool().isEmpty());
        assertFalse(album.getMediaByPosition(2).isSelected);
        // A second press selects the three media again but neither header at position 0 or 3; the
        // third press clears them.
        batch.performClick();
        assertEquals(3, album.getEditPool().size());
        assertFalse(album.getMediaByPosition(0).isSelected || album.getMediaByPosition(3).isSelected);
        batch.performClick();

        // An empty pool gives a toast and no confirmation dialog.
        main.findViewById(R.id.local_delte_btn).performClick();
        assertEquals("There is no 360 content selected to delete.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Back in edit mode only leaves it: the activity does not finish, and no quit toast joins
        // the delete toast, so the count stays at one.
        main.onBackPressed();
        assertEquals(mainTitle, title(main));
        assertFalse(main.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void guideBoxStoresItsKeyAndTheLinkOpensTheTraining() throws Exception {
        photo("a.jpg", at(10, 9), 64);
        MainActivity main = launch();
        ((CheckBox) main.findViewById(R.id.overlay_main_page_helper_toggle)).performClick();
        // The click on the main page guide's box has stored its key as true.
        assertTrue(AppBase.getInstance().getAppDatabase().getBoolean("GuideHelper_1_Show", false));
        // The guide's link starts an ACTION_VIEW for a web page and closes the overlay, so its
        // views leave the hierarchy.
        main.findViewById(R.id.overlay_main_page_ar_launch).performClick();
        Intent view = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vendor.example/camera-training/", view.getDataString());
        assertNull(main.findViewById(R.id.overlay_main_page_ar_launch));

        // Entering edit mode shows the second guide, which works the same way under its own key.
        main.findViewById(R.id.local_start_edit_btn).performClick();
        ((CheckBox) main.findViewById(R.id.overlay_main_edit_helper_toggle)).performClick();
        assertTrue(AppBase.getInstance().getAppDatabase().getBoolean("GuideHelper_2_Show", false));
        main.findViewById(R.id.overlay_main_edit_ar_launch).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(main).getNextStartedActivity().getAction());
        assertNull(main.findViewById(R.id.overlay_main_edit_ar_launch));
        // After leaving and re-entering edit mode the second guide stays away, since its key is
        // stored.
        main.onCancelEdit(null);
        main.findViewById(R.id.local_start_edit_btn).performClick();
        assertNull(main.findViewById(R.id.overlay_main_edit_helper_toggle));
    }

    @Test
    public void guidesStayAwayOnceTheirKeyIsStored() throws Exception {
        photo("a.jpg", at(10, 9), 64);
        // With both keys stored before launch, neither guide shows on the main page or in edit
        // mode.
        AppBase.getInstance().getAppDatabase().edit().putBoolean("GuideHelper_1_Show", true)
                .putBoolean("GuideHelper_2_Show", true).commit();
        MainActivity main = launch();
        assertNull(main.findViewById(R.id.overlay_main_page_helper_toggle));
        main.findViewById(R.id.local_start_edit_btn).performClick();
        assertNull(main.findViewById(R.id.overlay_main_edit_helper_toggle));
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        MainActivity main = launch();
        // The first back shows the quit toast and does not finish.
        main.onBackPressed();
        assertEquals("Click one more time to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting past two seconds makes the next back count as a first one again, so a second
        // toast is shown.
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A back straight after that one finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanNeedsNoListenerAndSkipsAFolderItCannotList() throws Exception {
        // A plain file where a folder belongs: it exists, but listing it gives null.
        video("v.mp4", at(10, 9), 3000);
        // The photo folder is replaced by an empty file.
        File photos = new File(AppBase.getInstance().getPhotoPath());
        assertTrue(photos.delete() && photos.createNewFile());
        // A new manager rather than the singleton, with no listener set, so the scan is shown to
        // run without one.
        final LocalMediaManager album = new LocalMediaManager();
        album.setDataHasChanged(true);
        album.reloadData(true);
        // Two items: the day header and v.mp4; the unlistable photo folder adds nothing.
        waitFor(() -> album.getMediaCount() == 2);
        assertEquals(0, album.getPhotoCount());

        assertTrue(photos.delete() && photos.mkdir());
        photo("p.jpg", at(10, 10), 64);
        File videos = new File(AppBase.getInstance().getVideoPath());
        // The clip is deleted first, because File.delete fails on a folder that is not empty; then
        // the video folder becomes a plain file.
        assertTrue(new File(videos, "v.mp4").delete() && videos.delete() && videos.createNewFile());
        album.setDataHasChanged(true);
        album.reloadData(true);
        // Now the photo folder holds p.jpg and the video folder is skipped: one header at position
        // 0, p.jpg at 1.
        waitFor(() -> album.getMediaCount() == 2 && "p.jpg".equals(album.getMediaByPosition(1).getName()));
    }

    @Test
    public void listAlbumResumedBeforeItsSourceIsSet() throws Exception {
        MainActivity main = launch();
        LocalAlbumFragment list = new LocalAlbumFragment();
        // commitNow brings the fragment up to resumed at once, before any data source is set.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.setDataSource(LocalMediaManager.getInstance());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Setting the source after resume leaves the fragment resumed.
        assertTrue(list.isResumed());
    }

    static int shownWidth(ImageView view) {
        // Width of the shown bitmap; the view must already hold a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void thumbnailsKeepThePhotoAndAReusedViewShowsItsLatestMedia() throws Exception {
        final File a = photo("a.jpg", at(10, 9), 64), b = photo("b.jpg", at(10, 10), 48);
        MainActivity main = launch();
        LocalMedia ma = new LocalMedia(MediaType.LOCAL_PHOTO, a), mb = new LocalMedia(MediaType.LOCAL_PHOTO, b);
        // A direct load returns the full 64-pixel-wide photo and leaves the file in place.
        assertEquals(64, BitmapLoader.getInstance().getBitmapFromMedia(ma, false).getWidth());
        assertTrue(a.exists());

        // The view asks for a, then is reused for b (cached) before a's load comes back.
        waitFor(() -> LruImageCache.getInstance().getImageFromCache(b.getPath(), false) != null);
        // Once the grid has cached b's thumbnail, a's entry is dropped, so a's load must go to
        // disk while b's is served from the cache.
        LruImageCache.getInstance().removeImageFromCache(a.getPath());
        ImageView view = new ImageView(main);
        BitmapLoader.getInstance().loadBitmap(view, ma, false);
        // The same view is asked for a, then reused for b.
        BitmapLoader.getInstance().loadBitmap(view, mb, false);
        // Once a's slower load has cached its result, the sleep and the idle let anything it
        // posted to the view run.
        waitFor(() -> LruImageCache.getInstance().getImageFromCache(a.getPath(), false) != null);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The view keeps b's 48-pixel bitmap: the later request wins over the late result for a.
        assertEquals(48, shownWidth(view));
    }

    @Test
    public void loaderRestartedBeforeItsShutdownRunsStillLoads() throws Exception {
        File a = photo("a.jpg", at(10, 9), 64);
        MainActivity main = launch();
        // Shutdown and then an immediate restart; the idle runs any work the shutdown left queued
        // after the restart.
        BitmapLoader.getInstance().shutDownLoader();
        BitmapLoader.getInstance().prepareForLoader();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Dropping a from the cache forces a real load through the restarted loader.
        LruImageCache.getInstance().removeImageFromCache(a.getPath());
        final ImageView view = new ImageView(main);
        BitmapLoader.getInstance().loadBitmap(view, new LocalMedia(MediaType.LOCAL_PHOTO, a), false);
        // The load still completes with a's 64-pixel-wide bitmap.
        waitFor(() -> shownWidth(view) == 64);
    }
}
