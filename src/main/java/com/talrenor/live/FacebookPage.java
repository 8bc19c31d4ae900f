package com.talrenor.live;

import org.json.JSONObject;

/**
 * One entry of the Graph API "/me/accounts" data array, i.e. a page the user manages.
 */
public class FacebookPage {
    public String Id;
    private String name;

    /**
     * Missing fields become empty strings.
     */
    public FacebookPage(JSONObject json) {
        Id = json.optString("id");
        name = json.optString("name");
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return name;
    }
}
