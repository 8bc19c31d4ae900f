/*
 * Holds one live video's fields as read from a JSON object, and its setters let the title,
 * description, stream URL and status be changed locally afterwards.
 */
package com.talrenor.live;

import org.json.JSONObject;

public class FBLiveData {
    private String sID;
    private String sTitle;
    private String sDesc;
    private String streamURL;
    private String status;

    /**
     * optString returns an empty string for a missing key, so each of the five fields is non-null
     * after this call.
     */
    public void setJSONData(JSONObject jsonObject) {
        sID = jsonObject.optString("id");
        sTitle = jsonObject.optString("title");
        sDesc = jsonObject.optString("description");
        streamURL = jsonObject.optString("stream_url");
        status = jsonObject.optString("status");
    }

    public String getID() {
        return sID;
    }

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String title) {
        sTitle = title;
    }

    public String getDesc() {
        return sDesc;
    }

    public void setDesc(String desc) {
        sDesc = desc;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The stream URL is left out of this text.
     */
    public String toString() {
        return String.format("ID = %s,title=%s,des = %s,status = %s\n",sID,sTitle,sDesc,status);
    }
}
