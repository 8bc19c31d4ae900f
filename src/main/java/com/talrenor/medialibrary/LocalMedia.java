/*
 * Represents a media item backed by a local File, which supplies its name, path, date and size and
 * can be deleted on request. Each accessor handles a null file by returning an empty string, 0 or
 * false.
 */
package com.talrenor.medialibrary;

import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.Tools;

import java.io.File;

public class LocalMedia extends MediaStuff {

	public File iFile;

	public LocalMedia(MediaType type, File file) {
		super(type);
		iFile = file;
		bIsStitched = false;
	}

	public LocalMedia(MediaType type, boolean isStitcheldPhoto, File file) {
		super(type);
		iFile = file;
		bIsStitched = isStitcheldPhoto;
	}

	// 从相册照片文件
	public LocalMedia(MediaType type, File file, boolean isGalleryPic) {
		super(type);
		this.iFile = file;
		this.bIsStitched = false;
		// Only this constructor sets the gallery flag. The others leave it as MediaStuff sets it.
		this.bIsFromGallery = isGalleryPic;
	}

	@Override
	public boolean deleteSelf() {
		if (iFile != null && iFile.exists()) {
			// Evicts the cache entry stored under the same path that getPath returns, then returns
			// the result of File.delete. A missing file returns false without touching the cache.
			LruImageCache.getInstance().removeImageFromCache(iFile.getPath());
			return iFile.delete();
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		if (iFile != null) {
			return iFile.getName();
		} else
			return "";
	}

	@Override
	public boolean isLocalFile() {
		return true;
	}

	@Override
	public String getDate() {
		if (iFile != null) {
			// Formats the last-modified time as a 14-digit yyyyMMddHHmmss string.
			return Tools.longTimeFormat(iFile.lastModified(), "yyyyMMddHHmmss");
		} else {
			return "";
		}

	}

	@Override
	public String getPath() {
		if (iFile != null) {
			return iFile.getPath();
		} else
			return "";
	}

	@Override
	public long getFileSize() {
		if (iFile != null) {
			// Gives the size in bytes. File.length also returns 0 for a file that does not exist.
			return iFile.length();
		} else {
			return 0;
		}
	}
}
