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
import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.customgl.BaseGLView;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Camera video player (A5), reached from the camera album on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class iCatchPlayerActivityTest {
    /** What the player handed the decoder, frame by frame. */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    /** Taps the clip in the camera album and starts the player from the intent the album sends. */
    private iCatchPlayerActivity openPlayer(File clip) throws Exception {
        // The phone's H.264 decoder: takes each frame as it is queued.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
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
        Field render = BaseGLView.class.getDeclaredField("mGLRender");
        render.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) render.get(
                ((android.view.ViewGroup) player.findViewById(R.id.gl_container)).getChildAt(0));
        renderer.onSurfaceCreated(null, null);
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
