// Stand-in for SimpleCropView's Utils (only what the app calls).
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    /**
     * Returns the picked document's Uri, taking a persistable read permission for it when the
     * picker granted one (a failure to take it is ignored).
     */
    public static Uri ensureUriPermission(Context context, Intent intent) {
        Uri uri = intent.getData();
        int flags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (uri != null && flags != 0 && (intent.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri, flags);
            } catch (SecurityException e) {
                // not persistable; the one-time grant still allows this load
            }
        }
        return uri;
    }
}
