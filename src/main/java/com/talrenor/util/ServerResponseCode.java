/*
 * Integer result codes for client-server requests, grouped by range: 1 is success, 10 is an
 * unknown error, the 100s cover parameter, name, password and email checks, the 200s cover
 * database writes and lookups, the 300s cover file upload, copy, thumbnail and MD5 handling, and
 * 401 covers email sending. getDescByCode returns the same fixed message for every code.
 */
package com.talrenor.util;

import android.content.res.Resources;

/**
 * client server interaction code\n response information
 * 
 */
public final class ServerResponseCode {

	public static final int REQUEST_SUCCESS = 1;
	public static final int PARAM_INVALID = 100;
	
	public static final int PARAM_LACK = 101;// param lack
	public static final int NAME_NULL = 102;// null name
	public static final int NAME_EXIST = 103;// repeated name
	public static final int NAME_LENGTH_INVALID = 104;// name length invalid
	public static final int PASSWORD_NOT_SAME = 105;// passwords are not the
													// same
	public static final int PASSWORD_LENGTH_INVALID = 106;// password
															// length
															// invalid
	public static final int SEX_VALUE_INVALID = 107;
	public static final int EMAIL_EXIST = 108;
	public static final int EMAIL_NULL = 109;
	public static final int EMAIL_INVALID = 110;
	public static final int NOT_BINDED_EMAIL = 111;
	public static final int ID_INVALID = 112;
	public static final int NAME_NOT_EXIST = 113;
	public static final int NAME_PASSWORD_ERROR = 114;
	public static final int ORIGINAL_PASSWORD_ERROR = 115;

	public static final int ADD_DATABASE_ERROR = 200;
	public static final int UPDATE_DATA_FAILED = 201;
	public static final int RECORD_NOT_EXIST = 202;

	public static final int FILE_NOT_EXIST = 300;

	/**
	 * Sits outside the numbered ranges used by the other failure codes.
	 */
	public static final int UNKNOW_ERROR = 10;
	
	public static final int UPLOAD_FAILED = 301;
	public static final int FILE_COPY_FAILED = 302;
	public static final int CREATE_THUMB_FAILED = 303;
	public static final int MD5_CODE_ERROR = 304;
	
	public static final int SEND_EMAIL_FAILED = 401;


	public static String getDescByCode(Resources res, int code) {
		return "Request failed";
	}
}
