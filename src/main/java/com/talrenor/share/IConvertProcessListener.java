/*
 * Callbacks that report a media conversion's progress, its resulting media, or a failure code with
 * a message.
 */
package com.talrenor.share;

import com.talrenor.model.MediaStuff;

public interface IConvertProcessListener {
    void onProcessComplete(MediaStuff dstMedia);
    void onProcessFaile(int code, String errMessage);
    void onProcess(int progress);
}
