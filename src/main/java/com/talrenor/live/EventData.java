package com.talrenor.live;

/**
 * A YouTube live broadcast as the app uses it: its id, title, and the RTMP ingestion address of
 * the stream bound to it.
 */
public class EventData {
    private final String id;
    private final String title;
    private final String ingestionAddress;
    private final String streamName;

    /**
     * ingestionAddress and streamName come from the bound stream's ingestion info and are null when
     * no stream is bound.
     */
    public EventData(String id, String title, String ingestionAddress, String streamName) {
        this.id = id;
        this.title = title;
        this.ingestionAddress = ingestionAddress;
        this.streamName = streamName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The public watch page of the broadcast.
     */
    public String getWatchUri() {
        return "https://www.youtube.com/watch?v=" + id;
    }

    /**
     * The full RTMP URL to push to: ingestion address + "/" + stream name, or null without a bound
     * stream.
     */
    public String getIngestionAddress() {
        if (ingestionAddress == null || streamName == null) {
            return null;
        }
        return ingestionAddress + "/" + streamName;
    }
}
