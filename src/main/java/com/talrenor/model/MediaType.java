/*
 * Kinds of media entry that MediaStuff is tagged with: local and ICATCH video and photo, preview,
 * and unknown.
 */
package com.talrenor.model;

public enum MediaType {
	LOCAL_VIDEO,
	LOCAL_PHOTO,
	ICATCH_VIDEO,
	ICATCH_PHOTO,
	PREVIEW,
	UNKNOWN
}
