package com.talrenor.live;

import org.json.JSONObject;

/**
 * One entry of the Graph API "/me/accounts" data array, i.e. a page the user manages; read like a group entry.
 */
public class FacebookPage extends FacebookGroup {

    public FacebookPage(JSONObject json) {
        super(json);
    }
}
