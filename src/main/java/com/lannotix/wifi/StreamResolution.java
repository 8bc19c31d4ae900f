package com.lannotix.wifi;

/**
 * Per-session holder for the preview stream resolution. WIFISDKSession builds one with the other
 * clients; nothing reads it yet, since the preview view takes its size from the camera's current
 * streaming info.
 */
public class StreamResolution {
}
