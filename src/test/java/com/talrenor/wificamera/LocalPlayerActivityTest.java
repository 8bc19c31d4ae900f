package com.talrenor.wificamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.talrenor.customgl.GLVideoView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.model.MediaStuff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A local video opened from the album plays in LocalPlayerActivity (landscape) and is
 * trimmed (portrait). The helpers here open any album file the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerActivityTest {

    /** Idles the main looper until the condition holds (background threads get up to 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app, waits for the album to list the file and taps its cell; returns the viewer. */
    public static Activity openFromAlbum(File file) throws Exception {
        AppBase.getInstance().getAppDatabase().edit()
                .putBoolean("isFirstRun", false).commit();
        // On a device DCIM lies in external storage, where the FileProvider's external-path looks;
        // its roots are cached statically, and each test here has other folders.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Activity main = StartTest.launch();
        RecyclerView list = main.findViewById(R.id.album_recyclerview);
        View[] cell = new View[1];
        await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                MediaStuff media = LocalMediaManager.getInstance().getMediaByPosition(holder.getAdapterPosition());
                if (media != null && file.getPath().equals(media.getPath())) cell[0] = holder.itemView;
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Writes an MP4 of one video track: 10 samples a second of 200 bytes, a sync sample every second. */
    public static File mp4(File file, int seconds) throws Exception {
        VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        List<Sample> samples = new ArrayList<>();
        long[] durations = new long[seconds * 10];
        long[] sync = new long[seconds];
        for (int i = 0; i < durations.length; i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[200]), entry));
            durations[i] = 100;
        }
        for (int i = 0; i < seconds; i++) sync[i] = i * 10 + 1;
        TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(1000);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("video") {
            public List<SampleEntry> getSampleEntries() { return Collections.<SampleEntry>singletonList(entry); }
            public long[] getSampleDurations() { return durations; }
            public long[] getSyncSamples() { return sync; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return "vide"; }
            public List<Sample> getSamples() { return samples; }
            public void close() { }
        });
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    static double seconds(File mp4) throws Exception {
        return Arrays.stream(MovieCreator.build(mp4.getPath()).getTracks().get(0).getSampleDurations()).sum() / 1000.0;
    }

    /** Picks an item of the share_items dialog. */
    public static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** The stream the viewer's last share chooser carries. */
    public static String shared(Activity viewer) {
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    /** Deletes through the float menu, confirms, and waits for the viewer to leave. */
    public static void deleteFromMenu(Activity viewer) throws InterruptedException {
        viewer.findViewById(R.id.float_menu_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(viewer::isFinishing);
    }

    @Test
    public void videoOpensPlaysSeeksChangesModesSharesAndDeletes() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        File video = mp4(new File(AppBase.getInstance().getVideoPath(), "clip.mp4"), 4);
        LocalPlayerActivity player = (LocalPlayerActivity) openFromAlbum(video);
        GLVideoView gl = (GLVideoView) ((FrameLayout) player.findViewById(R.id.gl_container)).getChildAt(0);
        gl.onRenderEvent(0, null); // what the renderer sends once its surface exists
        await(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertTrue(gl.isPlaying());
        assertEquals("00:00/00:04", ((TextView) player.findViewById(R.id.player_time_label)).getText().toString());

        player.playControlAction(null);
        assertFalse(gl.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controller_big).getVisibility());
        SeekBar seek = player.findViewById(R.id.player_seekbar);
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, seek.getWidth() / 2f, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(seek.getProgress(), gl.getCurrentPosition());
        assertEquals(2000, gl.getCurrentPosition(), 100);

        player.playControlAction(null);
        assertTrue(gl.isPlaying());

        player.onModelChangeAction(null);
        assertEquals(ModelType.MODEL_DOME_TYPE, gl.getDisplayMode());
        player.findViewById(R.id.float_menu_vr_switcher).performClick();
        assertEquals(ModelType.MODEL_VR_TYPE, gl.getDisplayMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        player.onOperationAction(null);
        pick(1);
        assertEquals("content://com.rize360.360penguin.fileProvider/album/video/clip.mp4", shared(player));
        deleteFromMenu(player);
        assertFalse(video.exists());
    }

    @Test
    public void portraitTrimSavesAShorterVideoAndReportsAFailure() throws Exception {
        File video = mp4(new File(AppBase.getInstance().getVideoPath(), "long.mp4"), 4);
        LocalPlayerActivity player = (LocalPlayerActivity) openFromAlbum(video);
        RangeSeekBar range = player.findViewById(R.id.player_range_seekbar);
        range.setValue(1.2f, 3.2f);
        player.onVideoEditAction(null);
        await(() -> "New video has been saved!".equals(ShadowToast.getTextOfLatestToast()));
        File[] made = video.getParentFile().listFiles((dir, name) -> !name.equals("long.mp4"));
        assertEquals(1, made.length);
        // cut from the key frame at 1 s to 3.2 s
        assertEquals(2.2, seconds(made[0]), 0.001);
        assertEquals(4.0, seconds(video), 0.001);

        assertTrue(video.delete());
        player.onVideoEditAction(null);
        await(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, video.getParentFile().listFiles().length);
    }
}
