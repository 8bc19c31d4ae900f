package com.talrenor.live;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BuildConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * YouTube live events through the YouTube Data API v3: a broadcast with an RTMP stream bound to
 * it is created, looked up, moved to live and to complete, and deleted. Every call blocks on the
 * network, so callers run it off the UI thread. The signed-in account is the one stored under
 * "YouTubeAccountKey" in the app preferences.
 */
public class YouTubeApi {
    private static final String ACCOUNT_KEY = "YouTubeAccountKey";
    /** How long startEvent(String) waits for the pushed stream to become active. */
    private static final int DEFAULT_START_WAIT_MS = 10000;
    private static final int STREAM_POLL_MS = 1000;

    /** The HTTP transport of every request; tests may swap it. */
    static HttpTransport transport = new NetHttpTransport();
    /** When set, used instead of the account credential to prepare requests (tests). */
    static HttpRequestInitializer requestInitializer;

    private static YouTubeApi mInstance;

    /** The event the app is working with; null when there is none. */
    public EventData currentEvent;

    private GoogleAccountCredential mCredential;

    public static synchronized YouTubeApi getInstance() {
        if (mInstance == null) {
            mInstance = new YouTubeApi();
        }
        return mInstance;
    }

    private YouTubeApi() {
    }

    /**
     * The OAuth2 credential for the YouTube scope, made on first use with the account stored in
     * the app preferences (which stays unselected when the phone has no such account).
     */
    public synchronized GoogleAccountCredential getCredential() {
        if (mCredential == null) {
            AppBase app = AppBase.getInstance();
            mCredential = GoogleAccountCredential.usingOAuth2(app.getApplicationContext(),
                    Collections.singleton(YouTubeScopes.YOUTUBE));
            String accountName = app.getAppDatabase().getString(ACCOUNT_KEY, null);
            if (accountName != null && accountName.length() > 0) {
                mCredential.setSelectedAccountName(accountName);
            }
        }
        return mCredential;
    }

    private YouTube youtube() {
        HttpRequestInitializer initializer = requestInitializer != null ? requestInitializer : getCredential();
        return new YouTube.Builder(transport, GsonFactory.getDefaultInstance(), initializer)
                .setApplicationName(BuildConfig.APPLICATION_ID)
                .build();
    }

    /**
     * Creates a public 360° broadcast titled name (with description) starting now, creates an
     * RTMP stream for it, binds the two and returns the broadcast id.
     */
    public String createLiveEvent(String description, String name) throws IOException {
        YouTube youtube = youtube();

        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet()
                .setTitle(name)
                .setDescription(description)
                .setScheduledStartTime(new DateTime(System.currentTimeMillis()));
        // Without a monitor stream the broadcast can go straight from ready to live.
        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails()
                .setMonitorStream(new MonitorStreamInfo().setEnableMonitorStream(false))
                .setProjection("360");
        LiveBroadcast broadcast = new LiveBroadcast()
                .setSnippet(broadcastSnippet)
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus("public"))
                .setContentDetails(contentDetails);
        LiveBroadcast insertedBroadcast = youtube.liveBroadcasts()
                .insert(Arrays.asList("snippet", "status", "contentDetails"), broadcast)
                .execute();

        LiveStream stream = new LiveStream()
                .setSnippet(new LiveStreamSnippet().setTitle(name))
                .setCdn(new CdnSettings()
                        .setIngestionType("rtmp")
                        .setResolution("variable")
                        .setFrameRate("variable"));
        LiveStream insertedStream = youtube.liveStreams()
                .insert(Arrays.asList("snippet", "cdn"), stream)
                .execute();

        LiveBroadcast bound = youtube.liveBroadcasts()
                .bind(insertedBroadcast.getId(), Arrays.asList("id", "contentDetails"))
                .setStreamId(insertedStream.getId())
                .execute();
        return bound.getId();
    }

    /**
     * The broadcast with its bound stream's ingestion address; null for a null id or when YouTube
     * has no such broadcast.
     */
    public EventData getLiveEvent(String broadcastId) throws IOException {
        if (broadcastId == null) {
            return null;
        }
        YouTube youtube = youtube();
        LiveBroadcast broadcast = findBroadcast(youtube, broadcastId);
        if (broadcast == null) {
            return null;
        }
        String title = broadcast.getSnippet() != null ? broadcast.getSnippet().getTitle() : null;
        String ingestionAddress = null;
        String streamName = null;
        LiveStream stream = findStream(youtube, boundStreamId(broadcast), "cdn");
        if (stream != null && stream.getCdn() != null && stream.getCdn().getIngestionInfo() != null) {
            IngestionInfo info = stream.getCdn().getIngestionInfo();
            ingestionAddress = info.getIngestionAddress();
            streamName = info.getStreamName();
        }
        return new EventData(broadcast.getId(), title, ingestionAddress, streamName);
    }

    /**
     * Moves the broadcast to live, first waiting up to 10 s for its stream to receive data.
     */
    public void startEvent(String broadcastId) throws IOException {
        startEvent(broadcastId, DEFAULT_START_WAIT_MS);
    }

    /**
     * Moves the broadcast to live. YouTube refuses this until the bound stream is active, so the
     * stream's status is checked every second for up to waitMs milliseconds first; the transition
     * is asked for either way, and a refusal arrives as GoogleJsonResponseException.
     */
    public void startEvent(String broadcastId, int waitMs) throws IOException {
        YouTube youtube = youtube();
        if (waitMs > 0) {
            LiveBroadcast broadcast = findBroadcast(youtube, broadcastId);
            String streamId = broadcast == null ? null : boundStreamId(broadcast);
            long deadline = System.currentTimeMillis() + waitMs;
            while (streamId != null) {
                LiveStream stream = findStream(youtube, streamId, "status");
                if (stream != null && stream.getStatus() != null
                        && "active".equals(stream.getStatus().getStreamStatus())) {
                    break;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    Thread.sleep(Math.min(left, STREAM_POLL_MS));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("startEvent interrupted");
                }
            }
        }
        youtube.liveBroadcasts().transition("live", broadcastId, Arrays.asList("status")).execute();
    }

    /**
     * Ends the broadcast (transition to complete).
     */
    public void endEvent(String broadcastId) throws IOException {
        youtube().liveBroadcasts().transition("complete", broadcastId, Arrays.asList("status")).execute();
    }

    public void deleteEvent(String broadcastId) throws IOException {
        youtube().liveBroadcasts().delete(broadcastId).execute();
    }

    private static LiveBroadcast findBroadcast(YouTube youtube, String broadcastId) throws IOException {
        LiveBroadcastListResponse response = youtube.liveBroadcasts()
                .list(Arrays.asList("id", "snippet", "contentDetails"))
                .setId(Collections.singletonList(broadcastId))
                .execute();
        List<LiveBroadcast> items = response.getItems();
        return (items == null || items.isEmpty()) ? null : items.get(0);
    }

    private static String boundStreamId(LiveBroadcast broadcast) {
        return broadcast.getContentDetails() == null ? null : broadcast.getContentDetails().getBoundStreamId();
    }

    private static LiveStream findStream(YouTube youtube, String streamId, String part) throws IOException {
        if (streamId == null) {
            return null;
        }
        LiveStreamListResponse response = youtube.liveStreams()
                .list(Arrays.asList("id", part))
                .setId(Collections.singletonList(streamId))
                .execute();
        List<LiveStream> items = response.getItems();
        return (items == null || items.isEmpty()) ? null : items.get(0);
    }
}
