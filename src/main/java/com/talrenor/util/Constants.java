/*
 * Shared constants: the SINA_ sign-in values, the largest size a full image is decoded to, the
 * file provider authority, platform numbers, stored-preference keys, APP_ID_ numbers and USB
 * camera ids.
 */
package com.talrenor.util;

public class Constants {
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SINA_REDIRECT_URL = "http://www.weibo.com";
    public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /**
     * Bounds that BitmapLoader uses for full images. A 10000-pixel-wide file gives a width ratio
     * of ceil(10000/4096) = 3.
     */
    public static final int MAX_IMAGE_WIDTH = 4096;
    public static final int MAX_IMAGE_HEIGHT = 4096;

    public static final String FILE_PROVIDER = "com.rize360.360penguin.fileProvider";

    //platform
    public final static int CUSTOM_PLATFORM = 2;
    /**
     * These platform numbers differ from ShareDialog's: here FACEBOOK is 0, there it is 7, so the
     * two sets must not be mixed.
     */
    public final static int YOUTUBE_PLATFORM = 1;
    public final static int FACEBOOK_PLATFORM = 0;

    //db key
    public final static String DB_KEY_DISPLAY_MODE = "default_display_mode";

    //360 penguin db key
    public final static String DB_KEY_SHOW_LOGO = "need_logo";
    public final static String DB_KEY_LOGO_STYLE = "logo_style";
    public final static String DB_KEY_SCREEN_REVERSAL = "screen_reversal";

    //360 penguin 应用app_id
    public final static int APP_ID_IDV720 = 1;
    /**
     * The app ids run from 1 to 14 and each is distinct.
     */
    public final static int APP_ID_SL720 = 2;
    public final static int APP_ID_HI720 = 3;
    public final static int APP_ID_PANOSEE = 4;
    public final static int APP_ID_ISPORT720 = 5;
    public final static int APP_ID_XW720 = 6;
    public final static int APP_ID_VIOTEK = 7;
    public final static int APP_ID_GOLE360 = 8;
    public final static int APP_ID_JA = 9;
    public final static int APP_ID_YST720 = 10;
    public final static int APP_ID_ZENFONE360 = 11;
    public final static int APP_ID_AIGO360 = 12;
    public final static int APP_ID_WILLFON = 13;
    public final static int APP_ID_360PENGUIN = 14;

    /**
     * The ids are given in decimal, since USB device ids are compared as ints.
     */
    public final static int UVC_INFOTM_VENDOR_ID = 6353;
    public final static int UVC_ICATCH_VENDOR_ID = 10925;
    public final static int UVC_ICATCH_PRODUCT_ID = 25427;

}
