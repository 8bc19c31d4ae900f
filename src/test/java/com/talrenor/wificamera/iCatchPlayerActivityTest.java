package com.talrenor.wificamera;

import static com.talrenor.medialibrary.CameraAlbumTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatchtek.control.customer.SimulatedCamera;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.iCatchVideoPlayerView;
import com.talrenor.medialibrary.MediaSetLibrary;
import com.talrenor.medialibrary.iCatchMediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/** Camera video player, reached from the camera album on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class iCatchPlayerActivityTest {
    /** What the player handed the decoder, frame by frame. */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    /** How often each of the decoder's buffers took a frame. */
    private final Map<ByteBuffer, Integer> uses = Collections.synchronizedMap(new IdentityHashMap<>());

    /** Taps the clip in the camera album and starts the player from the intent the album sends. */
    private iCatchPlayerActivity openPlayer(File clip) throws Exception {
        // The phone's H.264 decoder: takes each frame as it is queued.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
            uses.merge(in, 1, Integer::sum);
        }));
        MediaSetLibrary library = openAlbum();
        cell(library, clip.getName()).performClick();
        Intent intent = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(iCatchPlayerActivity.class.getName(), intent.getComponent().getClassName());
        album.pause();
        return Robolectric.buildActivity(iCatchPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheCardVideoPausesSeeksCompletesAndDownloads() throws Exception {
        newCard();
        File clip = video("20261201_111111_0001.MP4", 3);
        // The clip's own frames: each carries a marker the camera's recorder never writes (0xFF) and its index.
        byte[] bytes = Files.readAllBytes(clip.toPath());
        for (int i = 0; i < bytes.length / SimulatedCamera.FRAME_BYTES; i++) {
            bytes[(i + 1) * SimulatedCamera.FRAME_BYTES - 2] = (byte) 0xFF;
            bytes[(i + 1) * SimulatedCamera.FRAME_BYTES - 1] = (byte) i;
        }
        Files.write(clip.toPath(), bytes);
        iCatchPlayerActivity player = openPlayer(clip);
        SeekBar bar = player.findViewById(R.id.player_seekbar);
        View play = player.findViewById(R.id.player_controller);
        // The ready event enabled the controls; the bar spans the clip in ms.
        assertTrue(play.isEnabled());
        assertTrue(player.findViewById(R.id.player_operation_btn).isEnabled());
        assertEquals(clip.getName(), ((TextView) player.findViewById(R.id.player_name_label)).getText());
        assertEquals(3000, bar.getMax());
        assertEquals("00:00/00:03", ((TextView) player.findViewById(R.id.player_time_label)).getText());

        // No GL here, so the first run's decoder found no surface to render into: the test plays the GL
        // thread's part and creates the renderer's surface, then plays the clip again once that run completed.
        surface((BaseGLView) ((android.view.ViewGroup) player.findViewById(R.id.gl_container)).getChildAt(0));
        StartTest.waitFor(() -> !WIFISDKSession.getInstance().getCameraState().isMoviePlaying());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        play.performClick();
        StartTest.waitFor(() -> bar.getProgress() > 500 && decoded.size() > 10);
        for (int i = 0; i < 10; i++) {
            int at = i * SimulatedCamera.FRAME_BYTES;
            assertArrayEquals(Arrays.copyOfRange(bytes, at, at + SimulatedCamera.FRAME_BYTES), decoded.get(i));
        }

        play.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controller_big).getVisibility());
        int paused = decoded.size();
        Thread.sleep(300);
        assertTrue(decoded.size() <= paused + 1);
        SeekBar.OnSeekBarChangeListener seek = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(1500);
        seek.onStopTrackingTouch(bar);
        assertNull(ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.player_controller_big).performClick();
        StartTest.waitFor(() -> bar.getProgress() > 1500);
        // Completed: back to the start, ready to play again.
        StartTest.waitFor(() -> bar.getProgress() == 0 && play.isEnabled());

        player.findViewById(R.id.player_operation_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.waitFor(() -> player.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(clip.length(), new File(AppBase.getInstance().getVideoPath(), clip.getName()).length());
    }

    /** Plays the GL thread's part: the renderer creates its surface. */
    private static void surface(BaseGLView view) throws Exception {
        Field render = BaseGLView.class.getDeclaredField("mGLRender");
        render.setAccessible(true);
        ((GLSurfaceView.Renderer) render.get(view)).onSurfaceCreated(null, null);
    }

    @Test
    public void aPlayerViewFromALayoutStopsBeforeItsFirstFrameThenReportsTheStreamAndReusesEveryBuffer() throws Exception {
        newCard();
        File clip = video("20261201_111111_0001.MP4", 2);
        iCatchPlayerActivity player = openPlayer(clip);
        StartTest.waitFor(() -> !WIFISDKSession.getInstance().getCameraState().isMoviePlaying());
        iCatchVideoPlayerView view = new iCatchVideoPlayerView(player, Robolectric.buildAttributeSet().build());
        surface(view);
        AtomicBoolean opened = new AtomicBoolean();
        view.setPlayEventListener(new iCatchVideoPlayerView.OnICatchVideoPlayEvent() {
            public void onStreamOpened() { opened.set(true); }
            public void onFramePts(double pts) { }
            public void onOpenFailed(String errMsg) { }
            public void onStreamStopped() { }
        });
        ICatchFile file = new ICatchFile(ICatchFile.TYPE_VIDEO, clip.getName(), clip.getName(), clip.length(), 1920, 960);

        // Stopped while no frame has come yet: the worker ends.
        assertTrue(view.prePlayBack(file));
        WIFISDKSession.getInstance().getVideoPlayback().pauseVideoPlay();
        view.startToPlay();
        Thread.sleep(200);
        view.stopPlayback();
        assertTrue(ReflectionHelpers.<ExecutorService>getField(view, "executor").isTerminated());

        assertTrue(view.prePlayBack(file));
        view.startToPlay();
        StartTest.waitFor(opened::get);
        // Each decoded frame's buffer goes back to the decoder.
        StartTest.waitFor(() -> uses.size() == 10 && Collections.min(uses.values()) > 1);
        view.stopPlayback();
    }

    @Test
    public void deleteInThePlayerRemovesTheCardFileAndItsAlbumEntry() throws Exception {
        newCard();
        File clip = video("20261201_111111_0001.MP4", 1);
        File other = video("20261201_121212_0002.MP4", 1);
        iCatchPlayerActivity player = openPlayer(clip);
        player.findViewById(R.id.player_menu_btn).performClick();
        player.findViewById(R.id.float_menu_delete_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.waitFor(player::isFinishing);
        assertFalse(clip.exists());
        assertTrue(other.exists());
        album.resume();
        assertFalse(names(iCatchMediaManager.getInstance()).contains(clip.getName()));
        assertTrue(names(iCatchMediaManager.getInstance()).contains(other.getName()));
    }
}
