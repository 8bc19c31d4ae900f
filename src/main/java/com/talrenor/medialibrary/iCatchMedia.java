/*
 * Wraps a camera ICatchFile as a MediaStuff, taking type and dimensions from the file and deleting
 * it through WIFISDKSession's image operation.
 */
package com.talrenor.medialibrary;

import com.lannotix.wifi.WIFISDKSession;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;

public class iCatchMedia extends MediaStuff {
    public ICatchFile iFile;
    public iCatchMedia(ICatchFile iFile){
        // File type 2 becomes ICATCH_VIDEO and any other value ICATCH_PHOTO; iFile is dereferenced
        // here, so it must not be null.
        super(iFile.getFileType() == 2 ?
                MediaType.ICATCH_VIDEO : MediaType.ICATCH_PHOTO);
        this.iFile = iFile;
        this.bIsStitched = false;
        this.iWidth = (int)iFile.getFileWidth();
        this.iHeight = (int)iFile.getFileHeight();
    }


    @Override
    public boolean deleteSelf() {
        if(iFile != null){
            // Returns the deleteFile result; with a null file it reports false without contacting
            // the camera.
            return WIFISDKSession.getInstance().getImageOperation().deleteFile(iFile);
        }else{
            return false;
        }
    }

    @Override
    public String getName() {
        if (iFile != null){
            return  iFile.getFileName();
        }else{
            return "";
        }
    }

    @Override
    public String getDate() {
        if (iFile != null){
            String filename = getName();
            // A name longer than 8 characters gives its first 8 as YYYY-MM-DD, so "ABCDEFGH_1.JPG"
            // becomes "ABCD-EF-GH". Shorter names, or a null file, get the fixed default.
            if (filename.length() > 8) {
                String datename = filename.substring(0, 8);
                String yyyy = datename.substring(0,4);
                String mm = datename.substring(4,6);
                String dd = datename.substring(6,8);
                datename = String.format("%s-%s-%s",yyyy,mm,dd);
                return datename;
            }
        }
        return "2018-01-01";
    }

    @Override
    public String getPath() {
        if (iFile != null){
            return  iFile.getFilePath();
        }else{
            return "";
        }
    }

    @Override
    public long getFileSize() {
        return iFile.getFileSize();
    }

    @Override
    public boolean isLocalFile() {
        return false;
    }
}
