package com.talrenor.live;

import org.json.JSONObject;

/**
 * One entry of the Graph API "/me/groups" data array.
 */
public class FacebookGroup {
    public String Id;
    private String name;

    /**
     * Missing fields become empty strings.
     */
    public FacebookGroup(JSONObject json) {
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
