/*
 * Lazily created singleton that holds live-session settings (publish, replay, description, user
 * name) and the current SinaLiveObject. SinaFragment writes these fields. isSessionValid returns
 * false here, so that screen takes the hidden-parameters branch. SinaLiveObject groups the fields
 * of one live broadcast and starts with a fixed frame size.
 */
package com.talrenor.live;

/**
 * 新浪微直播的服务器API，主要用来获取直播参数
 */

public class SinaLiveApi {
    private static SinaLiveApi mInstance;
    public static SinaLiveApi getInstance() {
        // The instance is created on the first call, and the same one is returned after that.
        if (mInstance == null) {
            mInstance = new SinaLiveApi();
        }
        return mInstance;
    }

    public boolean isPublished;
    public boolean needReplay;
    public String sDesc;
    public String sUserName;

    public SinaLiveObject mLiveObj;

    public void fetchPublishStreamURL(final OnCustomRequestResult onCustomRequestResult) {

    }

    public void stopLiveStream() {
        // Does nothing when no live object has been set.
        if (mLiveObj == null) {
            return;
        }
        String liveId = mLiveObj.liveID;

    }

    public boolean isSessionValid() {
        return false;
    }


    public void logout() {

    }

    public void getUserInfo(String accessToken, final OnCustomRequestResult result) {

    }

    public class SinaLiveObject {
        String liveID;
        String roomID;
        String rtmpURL;
        String title;
        String summary;
        boolean isPublished;
        String coverImgUrl;
        boolean needReplay;
        int iWidth;
        int iHeight;
        /**
         * 1280 by 640 gives a 2:1 frame, the size every new SinaLiveObject starts with.
         */
        static final int LIVE_WIDTH = 1280;
        static final int LIVE_HEIGHT = 640;

        public SinaLiveObject(String liveID) {
            this.liveID = liveID;
            iWidth = LIVE_WIDTH;
            iHeight = LIVE_HEIGHT;
        }

        @Override
        public String toString() {
            // Prints every field, including any null strings as "null".
            return "SinaLiveObject{" +
                    "liveID='" + liveID + '\'' +
                    ", roomID='" + roomID + '\'' +
                    ", rtmpURL='" + rtmpURL + '\'' +
                    ", title='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", isPublished=" + isPublished +
                    ", coverImgUrl='" + coverImgUrl + '\'' +
                    ", needReplay=" + needReplay +
                    ", iWidth=" + iWidth +
                    ", iHeight=" + iHeight +
                    '}';
        }
    }

    private static final String LIVE_CREATE_URL = "https://api.weibo.com/2/proxy/live/create";
    private static final String LIVE_INFO_URL = "https://api.weibo.com/2/proxy/live/show";
    private static final String LIVE_DELETE_URL = "https://api.weibo.com/2/proxy/live/delete";
    private static final String LIVE_UPDATE_URL = "https://api.weibo.com/2/proxy/live/update";

    /**
     * The format takes two %s arguments, in order: the access token, then the user id.
     */
    private static final String SINA_USER_SHOW_FORMAT_URL = "https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";
}
