/*
 * A lazily built single instance that holds one bitmap in the public shareBmp field, for any code
 * to set and read.
 */
package com.talrenor.share;

import android.graphics.Bitmap;

public class ShareValueHolder {
    private static ShareValueHolder mInstance;
    public static ShareValueHolder getInstance(){
        if(mInstance == null)
            mInstance = new ShareValueHolder();
        return mInstance;
    }

    public Bitmap shareBmp;
}
