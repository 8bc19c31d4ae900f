/*
 * Wraps the Graph API calls for a Facebook live broadcast behind one lazily created shared
 * instance. The caller picks a target (the user, a page loaded by requestPages, or a group loaded
 * by requestGroups) and sets the privacy, title and description. fetchPublishStreamURL then
 * creates a spherical live video, keeps it in mCurrentLive and returns its stream URL.
 * stopLiveStream and requestLiveComments both act on that stored video, so they only make sense
 * after a publish has succeeded. Every request runs asynchronously and reports back through an SDK
 * callback. The group and page lists are refilled in place after each successful fetch.
 */
package com.talrenor.live;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookLiveApi {
    /**
     * Created on the first getInstance call. Every caller then shares the target, the texts, the
     * cached lists and the current video held here.
     */
    private static FacebookLiveApi mInstance;

    public static FacebookLiveApi getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookLiveApi();
        }
        return  mInstance;
    }

    /**
     * Placed between quotes as the value of the privacy JSON, so a value v is sent as
     * {"value":"v"}.
     */
    public String sPrivacy;
    /**
     * Title and description are read at the moment fetchPublishStreamURL builds its parameters, so
     * change them before calling it.
     */
    public String sTitle = "360 Penguin";
    public String sDesc = "360 Penguin Live";

    /**
     * LIVE_TO_PAGE publishes under the current page and LIVE_TO_GROUP under the current group;
     * LIVE_TO_ME publishes to "/me/live_videos".
     */
    private int iLiveToType = LIVE_TO_ME;
    public static final int LIVE_TO_ME = 0;
    public static final int LIVE_TO_PAGE = 1;
    public static final int LIVE_TO_GROUP = 2;

    /**
     * Reads the SDK's current token on every call, so a login or logout takes effect on the next
     * request.
     */
    public AccessToken getCurrentAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public Profile getCurrentProfile() {
        return Profile.getCurrentProfile();
    }

    /**
     * No range check. Any value other than LIVE_TO_PAGE or LIVE_TO_GROUP publishes like LIVE_TO_ME.
     */
    public void setLiveToType(int iType) {
        iLiveToType = iType;
    }

    public int getCurrentLiveToType() {
        return iLiveToType;
    }

    /**
     * Must be set before fetchPublishStreamURL when the type is LIVE_TO_GROUP, because its Id is
     * read without a null check.
     */
    private FacebookGroup currentGroup;
    public void setCurrentGroup(FacebookGroup facebookGroup) {
        this.currentGroup = facebookGroup;
    }
    public FacebookGroup getCurrentGroup() {
        return currentGroup;
    }

    private FacebookPage currentPage;
    public void setCurrentPage(FacebookPage facebookPage) {
        this.currentPage = facebookPage;
    }
    public FacebookPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Lists the user's live videos. A missing JSON body reports "response is null" through
     * onError, and a missing or empty "data" array reports "response data is null".
     */
    public void fetchLiveVideoList(final OnCustomRequestResult callback) {
        AccessToken accessToken = getCurrentAccessToken();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/live_videos",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        if (jsonObject == null) {
                            Log.d("facebook", "jsonObject is null");
                            callback.onError("response is null");
                            return;
                        }

                        // optJSONArray returns null when "data" is absent or not an array, so that
                        // case and an empty list both end in onError.
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if ((jsonArray == null) || (jsonArray.length() == 0)) {
                            callback.onError("response data is null");
                            return;
                        }
                        int iCount = jsonArray.length();
                        for (int i = 0; i < iCount; i++) {
                            JSONObject jobj = jsonArray.optJSONObject(i);
                        }

                    }
                }
        );

        request.executeAsync();
    }

    /**
     * The most recent live video created by a successful publish. Each new publish replaces it,
     * and stopLiveStream and requestLiveComments read its id.
     */
    public FBLiveData mCurrentLive;
    /**
     * Sends a POST with the parameters to the chosen target's live_videos edge. On a Graph error
     * it passes the error message to onError. On success it parses the body into FBLiveData,
     * stores it, and hands its stream URL to onCompleted. For example, a page target whose Id is
     * 123 posts to /123/live_videos.
     */
    public void fetchPublishStreamURL(final OnCustomRequestResult callback) {
        Bundle parameters = new Bundle();
        // is_spherical marks the broadcast as 360-degree video.
        parameters.putBoolean("is_spherical", true);
        parameters.putString("description", sDesc);
        parameters.putString("title", sTitle);
        parameters.putString("privacy", "{\"value\":\""+sPrivacy+"\"}");

        AccessToken accessToken = getCurrentAccessToken();
        String graphPath;
        // A page or group target posts under its id. Every other type posts under the current user.
        if (iLiveToType == LIVE_TO_PAGE) {
            // currentPage must be set when the type is LIVE_TO_PAGE, because its Id is read
            // directly here.
            graphPath = String.format("/%s/live_videos", currentPage.Id);
        } else if (iLiveToType == LIVE_TO_GROUP) {
            graphPath = String.format("/%s/live_videos", currentGroup.Id);
        } else {
            graphPath = String.format("/%s/live_videos", "me");
        }
        GraphRequest request = new GraphRequest(
                accessToken,
                graphPath,
                parameters,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        if (response.getError() != null) {
                            callback.onError(response.getError().getErrorMessage());
                        } else {
                            JSONObject jsonObject = response.getJSONObject();
                            FBLiveData liveData = new FBLiveData();
                            liveData.setJSONData(jsonObject);
                            // The video is stored before the callback runs, so onCompleted can
                            // already call stopLiveStream or requestLiveComments.
                            mCurrentLive = liveData;
                            Log.d("facebook", liveData.toString());
                            callback.onCompleted(mCurrentLive.getStreamURL());
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Ends the stored video by posting end_live_video=true to its node, so id 42 gives the path
     * /42. mCurrentLive must be non-null. Errors are only logged, no callback is given, and
     * mCurrentLive is left as it was.
     */
    public void stopLiveStream() {
        String liveID = mCurrentLive.getID();
        String graphPath = String.format("/%s",liveID);
        Bundle parameters = new Bundle();
        parameters.putBoolean("end_live_video", true);
        GraphRequest request = new GraphRequest(
                getCurrentAccessToken(),
                graphPath,
                parameters,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            Log.d("facebook", " stop response.error="+response.getError().getErrorMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Cached groups. getUserGroups returns this same list object, so holders of it see it refilled
     * after each successful requestGroups.
     */
    private List<FacebookGroup> fbGroups = new ArrayList<FacebookGroup>();
    /**
     * Fetches /me/groups. On success it clears the cache before refilling it, so entries from an
     * earlier call do not remain, and then calls onRequestSuccess. On an error the cache is left
     * untouched and the message is reported.
     */
    public void requestGroups(final IFBRequestCallback callback) {
        GraphRequest groupRequest = GraphRequest.newGraphPathRequest(getCurrentAccessToken(), "/me/groups", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onRequestFailed(response.getError().getErrorMessage());
                } else {
                    fbGroups.clear();
                    JSONArray jsonArray = response.getJSONObject().optJSONArray("data");
                    // An empty "data" array still leaves the list cleared and reports success.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject groupObj = jsonArray.optJSONObject(i);

                            FacebookGroup grp = new FacebookGroup(groupObj);
                            fbGroups.add(grp);
                        }
                    }
                    callback.onRequestSuccess();
                }
            }
        });
        groupRequest.executeAsync();
    }

    public List<FacebookGroup> getUserGroups() {
        return fbGroups;
    }

    /**
     * Needs a stored live video; without one it fails at once with no network request. Otherwise
     * it sends a GET to /{id}/comments, and success only signals completion, since the callback
     * carries no data.
     */
    public void requestLiveComments(final IFBRequestCallback callback) {
        if (mCurrentLive == null) {
            callback.onRequestFailed("No live event now");
            return;
        }
        AccessToken accessToken = getCurrentAccessToken();
        String graphPath = String.format("/%s/comments", mCurrentLive.getID());
        new GraphRequest(
                accessToken,
                graphPath,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            callback.onRequestFailed(response.getError().getErrorMessage());
                        } else {
                            callback.onRequestSuccess();
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Cached pages from /me/accounts. They are refreshed, cleared and shared the same way as the
     * group list.
     */
    private List<FacebookPage> fbPages = new ArrayList<FacebookPage>();
    public void requestPages(final FacebookLiveApi.IFBRequestCallback callback) {
        GraphRequest pageRequest = GraphRequest.newGraphPathRequest(getCurrentAccessToken(), "/me/accounts", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onRequestFailed(response.getError().getErrorMessage());
                } else {
                    fbPages.clear();
                    JSONArray jsonArray = response.getJSONObject().optJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject pageObj = jsonArray.optJSONObject(i);

                            FacebookPage page = new FacebookPage(pageObj);
                            fbPages.add(page);
                        }
                    }
                    callback.onRequestSuccess();
                }
            }
        });
        pageRequest.executeAsync();
    }

    public List<FacebookPage> getUserPages() {
        return fbPages;
    }

    /**
     * Callback for the group, page and comments requests. onRequestFailed receives either the
     * Graph error message or a fixed text.
     */
    public interface IFBRequestCallback {
        void onRequestSuccess();
        void onRequestFailed(String strError);
    }
}
