/*
 * Wraps the ICatch playback client from a session to list, fetch, delete and upload files on the
 * camera. Every method forwards one call to that client, catches any exception, logs it with
 * Tools.LogE and returns false or null in its place. Downloads come in two forms: one writes to a
 * local path and reports success as a boolean, and the other returns the file contents in a frame
 * buffer.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraPlayback;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.talrenor.util.Tools;

import java.util.List;

public class CameraFileOperation {
	/**
	 * Public, so callers can reach the playback client directly and bypass the exception handling
	 * in these wrappers.
	 */
	public ICatchCameraPlayback cameraPlayback;
	
	/**
	 * Lets IchInvalidSessionException from getPlaybackClient propagate rather than catching it.
	 */
	public CameraFileOperation(ICatchCameraSession session) throws IchInvalidSessionException 
	{
		cameraPlayback = session.getPlaybackClient();
	}
	
	public boolean cancelFileDownload() {
		boolean result = false;
		try {
			result = cameraPlayback.cancelFileDownload();
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "cancelFileDownload failed "+ e.getLocalizedMessage());

		}
		return result;
	}

	/**
	 * type is passed straight to listFiles; the result is null, not empty, when the call throws.
	 */
	public List<ICatchFile> getFileList(int type) {
		List<ICatchFile> list = null;
		try {
			list = cameraPlayback.listFiles(type);

		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "getFileList failed "+ e.getLocalizedMessage());

		}
		return list;
	}

	public boolean deleteFile(ICatchFile file) {
		boolean result = false;
		try {
			result = cameraPlayback.deleteFile(file);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "deleteFile failed "+ e.getLocalizedMessage());

		}
		return result;
	}
	
	/**
	 * Writes the file to locpath; returns false if the client call throws.
	 */
	public boolean downloadFile(ICatchFile file , String locpath)
	{
		boolean result = false;
		try {
			result = cameraPlayback.downloadFile(file , locpath);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "downloadFile failed "+ e.getLocalizedMessage());

		}
		return result;
	}

	public boolean openFileTransChannel()
	{
		boolean result = false;
		try {
			result = cameraPlayback.openFileTransChannel();
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "openFileTransChannel failed "+ e.getLocalizedMessage());

		}
		return result;
	}

	public boolean closeFileTransChannel()
	{
		boolean result = false;
		try {
			result = cameraPlayback.closeFileTransChannel();
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "closeFileTransChannel failed "+ e.getLocalizedMessage());

		}
		return result;
	}

	/**
	 * Same contract as the path-based downloadFile, but goes through the client's
	 * downloadFileQuick; its failures are logged under the downloadFile tag.
	 */
	public boolean downloadFileQuick(ICatchFile file , String locpath)
	{
		boolean result = false;
		try {
			result = cameraPlayback.downloadFileQuick(file , locpath);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "downloadFile failed "+ e.getLocalizedMessage());

		}
		return result;
	}
	
	/**
	 * In-memory overload: returns the file as a frame buffer, or null if the call throws.
	 */
	public ICatchFrameBuffer downloadFile(ICatchFile file)
	{
		ICatchFrameBuffer result = null;
		try {
			result = cameraPlayback.downloadFile(file);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "downloadFile2 failed "+ e.getLocalizedMessage());

		}
		return result;
	}
    /**
     * The quickview and thumbnail methods both return null on exception, so check for null before
     * reading the buffer.
     */
    public ICatchFrameBuffer getQuickview(ICatchFile file) {
    	ICatchFrameBuffer result = null;
    	try {
			result = cameraPlayback.getQuickview(file);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "getQuickview failed "+ e.getLocalizedMessage());

		}
    	return result;
	}
    
    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
    	ICatchFrameBuffer result = null;
    	try {
			result = cameraPlayback.getThumbnail(file);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "getThumbnail failed "+ e.getLocalizedMessage());

		}
    	return result;
	}
    
    /**
     * Arguments pass to uploadFile in the order given, local path first and then destination path;
     * returns false on exception.
     */
    public boolean uploadFile(String locpath, String dstpath) {
    	boolean result = false;
    	try {
			result = cameraPlayback.uploadFile(locpath, dstpath);
		} catch (Exception e) {
			e.printStackTrace();

    		Tools.LogE(this.getClass().getName(), "uploadFile failed "+ e.getLocalizedMessage());

		}
    	return result;
	}

}
