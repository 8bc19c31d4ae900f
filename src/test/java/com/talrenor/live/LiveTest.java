/*
 * Robolectric tests for going live, both from the camera controller and from the AP live screen in
 * the app settings. A local Sink server reads the records the app pushes to an RTMP URL, a
 * MockHttpTransport stands in for the YouTube API and logs each call, and a local Proxy catches
 * the Facebook SDK's HTTPS connections. openLiveController, openPlatforms and startRtmp walk the
 * app from its start to a live stream and must be called in that order. tearDown resets the
 * singletons and static hooks these tests change.
 */
package com.talrenor.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.icatchtek.control.customer.ICatchCameraProperty;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.wificamera.StartTest;
import com.talrenor.wificamera.APLiveActivity;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.AppSettingActivity;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.MainActivity;
import com.talrenor.wificamera.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/** Going live: from the camera controller (custom RTMP, YouTube, Facebook, the Weibo tab), and AP live from the app settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Static so the helpers and tearDown share the controller that openLiveController built; it
     * stays null in tests that never open it.
     */
    static ActivityController<CameraMainActivity> cam;

    /** The process-wide state a new process would not have. */
    @After
    public void tearDown() {
        // The controller is destroyed first, then the live style, auto-live flag, YouTube event,
        // transport, request initializer and Facebook token and profile are each put back, so no
        // test sees another's platform or login.
        if (cam != null) cam.pause().stop().destroy();
        cam = null;
        LivingController.getInstance().iLiveStyle = LivingController.LIVE_NO_PLATFORM;
        LivingController.getInstance().isAutoLive = false;
        YouTubeApi.getInstance().currentEvent = null;
        // A real transport is put back so later code does not keep using a test's mock.
        YouTubeApi.transport = new NetHttpTransport();
        YouTubeApi.requestInitializer = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** A stream listener on this machine: counts the records of one connection by type, keeps the first video one. */
    static class Sink implements Runnable {
        final ServerSocket server;
        /**
         * Indexed by the record's type byte, so only types 0 to 9 are counted; the tests read 9
         * (video) and 8 (audio), as RTMP numbers its message types.
         */
        final AtomicIntegerArray counts = new AtomicIntegerArray(10);
        /**
         * Volatile because the sink thread writes these and the test thread polls them.
         */
        volatile byte[] firstVideo;
        volatile boolean closed;

        Sink() throws IOException {
            // Port 0 lets the system choose a free port, which url() then reads back.
            server = new ServerSocket(0);
            new Thread(this).start();
        }

        String url() {
            return "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/key";
        }

        public void run() {
            try (Socket s = server.accept(); DataInputStream in = new DataInputStream(s.getInputStream())) {
                // Each record is one type byte, a 4-byte big-endian length, 8 bytes that are
                // skipped, then the payload; the loop ends when read returns -1 at end of stream,
                // and the count for a type is bumped only after its payload was read in full.
                for (int type; (type = in.read()) >= 0; counts.incrementAndGet(type)) {
                    byte[] data = new byte[in.readInt()];
                    in.readLong();
                    in.readFully(data);
                    // Only the first video payload is kept, the one the test compares with the
                    // stream's configuration.
                    if (type == 9 && firstVideo == null) firstVideo = data;
                }
            } catch (IOException ignored) {
            }
            // Set however the connection ended, including a failed accept, so waiting on closed
            // cannot hang after a drop.
            closed = true;
        }
    }

    /** The app from its start to the controller, connected to the simulated camera, in live mode. */
    static ActivityController<CameraMainActivity> openLiveController() throws Exception {
        // Each call makes a new temp directory under this property, so a test does not find an
        // earlier test's files.
        System.setProperty("camera.card.dir", Files.createTempDirectory("card").toString());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Committed synchronously, so the values are stored before the first activity is built.
        AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false)
                .putBoolean("reset_tips_show", true).putBoolean("GuideHelper_4_Show", true).commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAM360-SIM");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(1);
        // The phone appears joined to the camera's network, with the same SSID CameraRig's tests
        // use.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Codecs with room for the camera's frames and the recorder's 2048-byte reads.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onLinkAction starts the camera screen; the intent it recorded is used to build that
        // activity.
        main.onLinkAction(null);
        cam = Robolectric.buildActivity(CameraMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity a = cam.get();
        a.findViewById(R.id.connecting_reconnect_btn).performClick();
        StartTest.waitFor(() -> a.findViewById(R.id.preview_gl_container) != null);
        // The GL thread's part: the renderer makes its surface (no GL thread runs here).
        Object view = ((ViewGroup) a.findViewById(R.id.preview_gl_container)).getChildAt(0);
        java.lang.reflect.Field render = com.talrenor.customgl.BaseGLView.class.getDeclaredField("mGLRender");
        render.setAccessible(true);
        ((android.opengl.GLSurfaceView.Renderer) render.get(view)).onSurfaceCreated(null, null);
        a.findViewById(R.id.preview_take_mode_switcher).performClick();
        // The mode switcher must be opened before its live button can be pressed.
        a.findViewById(R.id.action_live_button).performClick();
        return cam;
    }

    /** The take key, as the volume key presses it. */
    static void take(Activity a) throws InterruptedException {
        // Spaces consecutive takes at least a second apart, as the controller test does before its
        // volume key.
        Thread.sleep(1000);
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /** Take with no platform → its dialog's confirm → live settings, shown while the controller is paused. */
    static ActivityController<LivePlatformsActivity> openPlatforms() throws Exception {
        take(cam.get());
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(cam.get()).getNextStartedActivity();
        assertEquals(LivePlatformsActivity.class.getName(), intent.getComponent().getClassName());
        // Paused and stopped as a covering activity would leave it; startRtmp resumes it
        // afterward.
        cam.pause().stop();
        return Robolectric.buildActivity(LivePlatformsActivity.class, intent).setup();
    }

    /** Live settings' RTMP tab: the URL typed and started, then back on the resumed controller. */
    static void startRtmp(String url) throws Exception {
        ActivityController<LivePlatformsActivity> live = openPlatforms();
        live.get().findViewById(R.id.platform_rtmp).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) live.get().findViewById(R.id.rtmp_field)).setText(url);
        live.get().findViewById(R.id.start_rtmp_live).performClick();
        // Starting must finish the live settings activity right away.
        assertTrue(live.get().isFinishing());
        // Resuming the controller is what starts the push to the chosen URL.
        cam.restart().resume();
    }

    @Test
    public void customRtmpPushesThePreviewAndAudioToTheServerUntilStopped() throws Exception {
        Sink sink = new Sink();
        openLiveController();
        startRtmp(sink.url());
        // The typed URL is saved under last_rtmp_key.
        assertEquals(sink.url(), AppBase.getInstance().getAppDatabase().getString("last_rtmp_key", null));
        // Waits for more than 30 video records and more than 5 audio records, so both tracks are
        // flowing.
        StartTest.waitFor(() -> sink.counts.get(9) > 30 && sink.counts.get(8) > 5);
        // The stream's configuration (SPS + PPS) goes first, then the frames.
        ICatchVideoFormat f = WIFISDKSession.getInstance().getPreview().getVideoFormat();
        // The 22-byte buffer is the expected size of SPS followed by PPS; the first video record's
        // payload must be exactly those bytes in that order.
        assertArrayEquals(ByteBuffer.allocate(22).put(f.getCsd_0()).put(f.getCsd_1()).array(), sink.firstVideo);
        assertTrue(LivingController.getInstance().isLiving());

        // A second take stops the stream; the sink must see the connection closed and the
        // controller must report not living.
        take(cam.get());
        StartTest.waitFor(() -> sink.closed && !LivingController.getInstance().isLiving());
        // No offline report follows a stop.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDroppedConnectionGoesOfflineAndARefusedOneShowsTheError() throws Exception {
        ServerSocket server = new ServerSocket(0);
        String url = "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/key";
        new Thread(() -> {
            // Accepts a single connection, closes it at once, and then the try-with-resources
            // closes the server, so the next connection attempt is refused.
            try (ServerSocket s = server) {
                s.accept().close();
            } catch (IOException ignored) {
            }
        }).start();
        openLiveController();
        startRtmp(url);
        String offline = cam.get().getString(R.string.rtmp_offline);
        // The dropped connection must show the offline message and end living.
        StartTest.waitFor(() -> offline.equals(textOf(ShadowDialog.getLatestDialog())) && !LivingController.getInstance().isLiving());

        take(cam.get());
        // The refused attempt's message is the network error text with -2 formatted into it.
        String refused = String.format(cam.get().getString(R.string.start_live_network_error), -2);
        StartTest.waitFor(() -> refused.equals(textOf(ShadowDialog.getLatestDialog())));
        assertFalse(LivingController.getInstance().isLiving());
    }

    /** YouTube on a mocked transport: broadcast b1 bound to stream s1 (active, ingesting at ingestion/key); logs "METHOD path body". */
    static List<String> mockYouTube(String ingestion) {
        // Synchronized because the app makes its API calls on background threads while the test
        // reads the log.
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // A no-op initializer, so no credentials are attached to the mocked requests.
        YouTubeApi.requestInitializer = request -> { };
        YouTubeApi.transport = new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        // For example, a POST to the bind endpoint is logged as POST
                        // liveBroadcasts/bind?id=b1&... followed by the request body.
                        String call = method + " " + url.substring(url.indexOf("/v3/") + 4);
                        log.add(call + " " + getContentAsString());
                        // A list of broadcasts returns b1 bound to s1, a list of streams returns
                        // s1 as active with the given ingestion address and stream name key, and
                        // any other call returns just an id: s1 if the path mentions liveStreams,
                        // otherwise b1.
                        String body = call.startsWith("GET liveBroadcasts")
                                ? "{\"items\":[{\"id\":\"b1\",\"snippet\":{\"title\":\"My live\"},\"contentDetails\":{\"boundStreamId\":\"s1\"}}]}"
                                : call.startsWith("GET liveStreams")
                                ? "{\"items\":[{\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":{\"ingestionAddress\":\"" + ingestion
                                        + "\",\"streamName\":\"key\"}},\"status\":{\"streamStatus\":\"active\"}}]}"
                                : "{\"id\":\"" + (call.contains("liveStreams") ? "s1" : "b1") + "\"}";
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(body);
                    }
                };
            }
        };
        return log;
    }

    static boolean logged(List<String> log, String start) {
        // Iterating a synchronized list needs its lock held by hand, or an add from another thread
        // can break the loop.
        synchronized (log) {
            for (String call : log) if (call.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void youTubeApiCreatesBoundEventsAndReportsRefusals() throws Exception {
        List<String> log = mockYouTube("rtmp://a.rtmp.youtube.com/live2");
        YouTubeApi api = YouTubeApi.getInstance();
        // Creating an event makes three calls in this order: the broadcast, the stream, then the
        // bind of b1 to s1.
        assertEquals("b1", api.createLiveEvent("Event - now", "My live"));
        assertTrue(log.get(0).startsWith("POST liveBroadcasts?part=snippet&part=status&part=contentDetails"));
        assertTrue(log.get(0).contains("\"title\":\"My live\"") && log.get(0).contains("\"projection\":\"360\""));
        assertTrue(log.get(1).startsWith("POST liveStreams?part=snippet&part=cdn") && log.get(1).contains("\"ingestionType\":\"rtmp\""));
        assertTrue(log.get(2).startsWith("POST liveBroadcasts/bind?id=b1&part=id&part=contentDetails&streamId=s1"));

        EventData event = api.getLiveEvent("b1");
        assertEquals("My live", event.getTitle());
        // The ingestion address is the mock's address joined with its stream name key.
        assertEquals("rtmp://a.rtmp.youtube.com/live2/key", event.getIngestionAddress());
        // A null id gives null instead of a request.
        assertNull(api.getLiveEvent(null));

        // A refusal from YouTube arrives as the IOException the callers catch.
        YouTubeApi.transport = new MockHttpTransport.Builder().setLowLevelHttpResponse(new MockLowLevelHttpResponse()
                .setStatusCode(403).setContentType("application/json")
                .setContent("{\"error\":{\"code\":403,\"message\":\"Stream is inactive\"}}")).build();
        try {
            api.startEvent("b1", 0);
            fail();
        } catch (GoogleJsonResponseException e) {
            assertEquals("Stream is inactive", e.getDetails().getMessage());
        }
    }

    @Test
    public void youTubeTabShowsItsNoServicePathAndGoesLiveOnTheEventsIngestion() throws Exception {
        Sink sink = new Sink();
        // The sink's URL with /live2 in place of /live/key, so the address the event yields,
        // ending /live2/key, still points at the sink, which ignores the path.
        List<String> log = mockYouTube(sink.url().replace("/live/key", "/live2"));
        openLiveController();
        ActivityController<LivePlatformsActivity> live = openPlatforms();
        Activity a = live.get();
        a.findViewById(R.id.youtube_account).performClick();
        assertEquals(a.getString(R.string.no_google_service_msg), textOf(ShadowDialog.getLatestDialog()));

        // The event as the create task makes it (its picker needs Play services): shown, shared, deleted.
        YouTubeApi api = YouTubeApi.getInstance();
        // The event is set directly; pausing and resuming the tab makes it show the event.
        api.currentEvent = api.getLiveEvent(api.createLiveEvent("Event - now", "My live"));
        live.pause().resume();
        assertEquals("My live", ((TextView) a.findViewById(R.id.youtube_event_title)).getText().toString());
        a.findViewById(R.id.youtube_share_watch).performClick();
        // Sharing sends the watch URL built from the broadcast id as the intent's text.
        assertEquals("https://www.youtube.com/watch?v=b1", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.youtube_event_delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting clears the current event and hides the start button once the DELETE call is
        // done.
        StartTest.waitFor(() -> api.currentEvent == null && !a.findViewById(R.id.start_youtube_live).isShown());
        assertTrue(logged(log, "DELETE liveBroadcasts?id=b1"));

        api.currentEvent = api.getLiveEvent(api.createLiveEvent("Event - now", "My live"));
        live.pause().resume();
        a.findViewById(R.id.start_youtube_live).performClick();
        // Resuming the controller starts pushing to the event's ingestion address, and the
        // broadcast is moved to live.
        cam.restart().resume();
        StartTest.waitFor(() -> sink.counts.get(9) > 10 && logged(log, "POST liveBroadcasts/transition?broadcastStatus=live&id=b1"));
        take(cam.get());
        // The take that stops the stream must also move the broadcast to complete and clear the
        // current event.
        StartTest.waitFor(() -> sink.closed && logged(log, "POST liveBroadcasts/transition?broadcastStatus=complete&id=b1"));
        assertNull(api.currentEvent);
    }

    /** A proxy on this machine for the SDK's HTTPS: keeps each request's first line, then drops it. */
    static class Proxy implements Runnable {
        final ServerSocket server;
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        Proxy() throws IOException {
            server = new ServerSocket(0);
            // These properties send the JVM's HTTPS connections through this port as CONNECT
            // requests.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "" + server.getLocalPort());
            new Thread(this).start();
        }

        public void run() {
            while (true) {
                try (Socket s = server.accept()) {
                    // Only the first line, such as a CONNECT with host and port, is kept; the
                    // socket then closes, so no request gets through and every request fails.
                    lines.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                } catch (IOException e) {
                    // accept fails once close() shuts the server, which ends the thread.
                    return;
                }
            }
        }

        void close() throws IOException {
            // The properties are cleared before the socket closes, so later HTTPS traffic no
            // longer points at the dead port.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.close();
        }
    }

    @Test
    public void facebookTabLogsInTakesDescriptionAndPrivacyAndRequestsALiveVideo() throws Exception {
        Proxy proxy = new Proxy();
        try {
            // Debug mode makes the SDK log each request's graph path, method and parameters, which
            // the log check below reads.
            FacebookSdk.setIsDebugEnabled(true);
            openLiveController();
            ActivityController<LivePlatformsActivity> live = openPlatforms();
            Activity a = live.get();
            a.findViewById(R.id.platform_facebook).performClick();
            ShadowLooper.idleMainLooper();
            a.findViewById(R.id.facebook_account).performClick();
            // The login button must launch the SDK's login activity.
            assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

            // What the SDK's login activity leaves behind: a token with publish_video, and the user's profile.
            AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "u1",
                    Arrays.asList("publish_video"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
            Profile.setCurrentProfile(new Profile("u1", "Ann", null, "Lee", "Ann Lee", null));
            ShadowLooper.idleMainLooper();
            assertEquals("Ann Lee", ((TextView) a.findViewById(R.id.facebook_account)).getText().toString());
            ((EditText) a.findViewById(R.id.facebook_desc_field)).setText("Over the bay");
            a.findViewById(R.id.facebook_privacy_value).performClick();
            // Privacy entry 3 is the one that must set the privacy value to SELF.
            choose(3);
            a.findViewById(R.id.start_facebook_live).performClick();
            assertEquals("SELF", FacebookLiveApi.getInstance().sPrivacy);

            // Cleared so the log check only sees requests made after the controller resumes.
            ShadowLog.clear();
            cam.restart().resume();
            // The stream URL request goes out (POST /me/live_videos) and fails here, which the controller shows.
            StartTest.waitFor(() -> proxy.lines.contains("CONNECT graph.facebook.com:443 HTTP/1.1")
                    && ShadowDialog.getLatestDialog().isShowing() && textOf(ShadowDialog.getLatestDialog()) != null
                    && !textOf(ShadowDialog.getLatestDialog()).isEmpty());
            // The live video request must carry the typed description and the SELF privacy value
            // as JSON.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains("graphPath: /me/live_videos")
                    && i.msg.contains("httpMethod: POST") && i.msg.contains("description=Over the bay")
                    && i.msg.contains("{\"value\":\"SELF\"}")));
            // Since the request fails through the proxy, living must never start.
            assertFalse(LivingController.getInstance().isLiving());
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
            proxy.close();
        }
    }

    @Test
    public void facebookGroupTargetRequestsTheLiveVideoOnTheGroup() throws Exception {
        Proxy proxy = new Proxy();
        FacebookLiveApi api = FacebookLiveApi.getInstance();
        try {
            FacebookSdk.setIsDebugEnabled(true);
            AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "u1",
                    Arrays.asList("publish_video"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
            // With the group target set, the live video request must go to the group's id path and
            // not to /me.
            api.setLiveToType(FacebookLiveApi.LIVE_TO_GROUP);
            api.setCurrentGroup(new FacebookGroup(new JSONObject("{\"id\":\"g7\",\"name\":\"Hikers\"}")));
            ShadowLog.clear();
            // The callbacks are empty; the test only waits for the request to show in the log.
            api.fetchPublishStreamURL(new OnCustomRequestResult() {
                public void onCompleted(String url) { }
                public void onError(String message) { }
            });
            StartTest.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains("graphPath: /g7/live_videos")
                    && i.msg.contains("httpMethod: POST")));
        } finally {
            // The target and group are put back even if the wait fails, since FacebookLiveApi is a
            // singleton shared by later tests.
            api.setLiveToType(FacebookLiveApi.LIVE_TO_ME);
            api.setCurrentGroup(null);
            FacebookSdk.setIsDebugEnabled(false);
            proxy.close();
        }
    }

    /** The YouTube tab shows the account chosen on an earlier visit. */
    @Test
    public void youTubeTabShowsTheSavedAccount() {
        // The account saved under YOUTUBE_ACCOUNT_KEY must appear on the tab when it opens.
        AppBase.getInstance().getAppDatabase().edit().putString(YoutubeFragment.YOUTUBE_ACCOUNT_KEY, "ann@example.com").commit();
        Activity a = Robolectric.buildActivity(LivePlatformsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("ann@example.com", ((TextView) a.findViewById(R.id.youtube_account)).getText().toString());
    }

    @Test
    public void weiboTabShowsOnlyTheBindPrompt() {
        Activity a = Robolectric.buildActivity(LivePlatformsActivity.class).setup().get();
        a.findViewById(R.id.platform_sina).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the tab sets the live style, but only the bind prompt shows: the parameters and
        // the start button stay hidden.
        assertEquals(LivingController.LIVE_SINA, LivingController.getInstance().iLiveStyle);
        assertEquals(a.getString(R.string.bind_google_account), ((TextView) a.findViewById(R.id.sina_account)).getText().toString());
        assertFalse(a.findViewById(R.id.sina_param_layout).isShown());
        assertFalse(a.findViewById(R.id.start_sina_live).isShown());
    }

    @Test
    public void apLiveWritesTheRouterStreamAndBitrateToTheCameraAndRunsTheYouTubeEvent() throws Exception {
        List<String> log = mockYouTube("rtmp://a.rtmp.youtube.com/live2");
        Context app = RuntimeEnvironment.getApplication();
        AppBase.getInstance().getAppDatabase().edit().putBoolean("isFirstRun", false)
                .putString("YouTubeAccountKey", "ann@example.com").commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAM360-SIM");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        // Wi-Fi is turned on here so the later assertion shows that configuring turned it off.
        wifi.setWifiEnabled(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSettingAction(null);
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The row is found by its shown text, since the test has no id for it.
        clickText(settings.getWindow().getDecorView(), settings.getString(R.string.ap_live_config));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        APLiveActivity ap = Robolectric.buildActivity(APLiveActivity.class, intent).setup().get();

        ap.findViewById(R.id.ap_platform_choose_btn).performClick();
        choose(1);
        ap.findViewById(R.id.ap_bitrate_choose_btn).performClick();
        choose(2);
        ((EditText) ap.findViewById(R.id.ap_live_title_edittext)).setText("My live");
        ((EditText) ap.findViewById(R.id.ap_ssid_edittext)).setText("HomeRouter");
        ((EditText) ap.findViewById(R.id.ap_password_edittext)).setText("secret99");
        // Auto-fetch fills the RTMP field from the YouTube event's ingestion address.
        ap.OnAutoFetching(null);
        EditText rtmp = ap.findViewById(R.id.rtmp_edittext);
        StartTest.waitFor(() -> rtmp.getText().toString().equals("rtmp://a.rtmp.youtube.com/live2/key"));

        // After configuring, the confirm dialog appears and Wi-Fi is off.
        ap.onConfigLive(null);
        StartTest.waitFor(() -> String.valueOf(textOf(ShadowDialog.getLatestDialog())).startsWith("Confirm you mobile phone"));
        assertFalse(wifi.isWifiEnabled());
        ICatchCameraSession session = ICatchCameraSession.createSession();
        session.prepareSession(new ICatchINETTransport("192.168.1.1"));
        ICatchCameraProperty camera = session.getPropertyClient();
        assertEquals("HomeRouter", camera.getCurrentStringPropertyValue(55348));
        assertEquals("secret99", camera.getCurrentStringPropertyValue(55349));
        assertEquals("rtmp://a.rtmp.youtube.com/live2/key", camera.getCurrentStringPropertyValue(55352));
        assertEquals(3, camera.getCurrentPropertyValue(55101));
        assertEquals(1, camera.getCurrentPropertyValue(55291));
        session.destroySession();

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartTest.waitFor(() -> logged(log, "POST liveBroadcasts/transition?broadcastStatus=live&id=b1")
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        StartTest.waitFor(() -> logged(log, "POST liveBroadcasts/transition?broadcastStatus=complete&id=b1"));
    }

    /** Picks an entry of the single-choice dialog on screen. */
    static void choose(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A view is built from the adapter because the list's rows are not laid out off screen.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the clickable view around the text shown. */
    static boolean clickText(View v, String text) {
        // Depth-first: on a matching TextView it climbs to the nearest ancestor with a click
        // listener and clicks that; the first click ends the search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static String textOf(Dialog d) {
        TextView message = d.findViewById(android.R.id.message);
        // Gives null when the dialog has no message view, so callers can compare without checking
        // first.
        return message == null ? null : message.getText().toString();
    }
}
