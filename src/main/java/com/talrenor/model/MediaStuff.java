/*
 * Base of the media list entries: public fields hold the type, dimensions, duration and stitched,
 * gallery and selection flags, while subclasses supply date, size, path, name, locality and
 * deletion.
 */
package com.talrenor.model;

public abstract class MediaStuff {
	public MediaType iType;
	public boolean bIsStitched;
	public boolean bIsFromGallery;
	public int iWidth;
	public int iHeight;
	public int vDuration;		
	public boolean isSelected;

	public MediaStuff(MediaType type){
		iType = type;
	}
	abstract public String getDate();
	abstract public long getFileSize();
	abstract public String getPath();
	abstract public String getName();
	public abstract boolean isLocalFile();
	public abstract boolean deleteSelf();
}
