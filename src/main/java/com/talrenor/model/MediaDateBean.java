/*
 * A media list entry that stands for a date heading, not a file: it carries only a date string,
 * shown through getName, reports no date, path or size, is not local and cannot be deleted.
 */
package com.talrenor.model;

public class MediaDateBean extends MediaStuff {

	String mediaDate;

	public MediaDateBean(MediaType type, String date) {
		super(type);
		mediaDate = date;
	}

	@Override
	public String getDate() {
		return null;
	}

	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public String getName() {
		// An eight-character value is split 4-2-2 with hyphens, so "12345678" becomes
		// "1234-56-78"; a null value or any other length is returned unchanged.
		if (mediaDate != null && mediaDate.length() == 8) {
			return String.format("%s-%s-%s", mediaDate.substring(0, 4), mediaDate.substring(4, 6), mediaDate.substring(6));

		}
		return mediaDate;
	}

	@Override
	public boolean isLocalFile() {
		return false;
	}

	@Override
	public boolean deleteSelf() {
		return false;
	}

}
