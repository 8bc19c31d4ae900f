// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.util.List;

/** The camera's card: listing, transfer, delete, thumbnails. */
public class ICatchCameraPlayback {
    private static final int THUMBNAIL_WIDTH = 160;
    private static final int QUICKVIEW_WIDTH = 640;
    private final ICatchCameraSession session;

    ICatchCameraPlayback(ICatchCameraSession session) {
        this.session = session;
    }

    /** Files whose type bit (1 photo, 2 video) is in typeMask, 15 for all; newest first. */
    public List<ICatchFile> listFiles(int typeMask) throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().listFiles(typeMask);
    }

    public boolean deleteFile(ICatchFile file) throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().deleteFile(file);
    }

    /** Writes the file's bytes to localPath. */
    public boolean downloadFile(ICatchFile file, String localPath) throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().download(file, localPath);
    }

    public boolean downloadFileQuick(ICatchFile file, String localPath) throws IchInvalidSessionException {
        return downloadFile(file, localPath);
    }

    /** The whole file, or null if it is not on the card. */
    public ICatchFrameBuffer downloadFile(ICatchFile file) throws IchInvalidSessionException {
        session.check();
        return frame(SimulatedCamera.get().read(file));
    }

    /** Stops a download in progress; it then returns false. */
    public boolean cancelFileDownload() throws IchInvalidSessionException {
        session.check();
        SimulatedCamera.get().cancelDownload();
        return true;
    }

    public boolean openFileTransChannel() throws IchInvalidSessionException {
        session.check();
        return true;
    }

    public boolean closeFileTransChannel() throws IchInvalidSessionException {
        session.check();
        return true;
    }

    /** A JPEG of the photo at screen size (a plain frame for a video), or null. */
    public ICatchFrameBuffer getQuickview(ICatchFile file) throws IchInvalidSessionException {
        session.check();
        return frame(SimulatedCamera.get().preview(file, QUICKVIEW_WIDTH));
    }

    /** A small JPEG of the photo (a plain frame for a video), or null. */
    public ICatchFrameBuffer getThumbnail(ICatchFile file) throws IchInvalidSessionException {
        session.check();
        return frame(SimulatedCamera.get().preview(file, THUMBNAIL_WIDTH));
    }

    /** Puts a local file on the card, named after dstPath's last part. */
    public boolean uploadFile(String localPath, String dstPath) throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().upload(localPath, dstPath);
    }

    private static ICatchFrameBuffer frame(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ICatchFrameBuffer frame = new ICatchFrameBuffer();
        frame.setBuffer(bytes);
        frame.setFrameSize(bytes.length);
        return frame;
    }
}
