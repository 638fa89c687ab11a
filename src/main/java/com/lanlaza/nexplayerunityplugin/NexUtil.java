/*
 * Turns an asset URL of the form jar:file:/...!/assets/name into the asset-relative name. Any
 * other input gives the INVAILD_FILE_PATH marker string.
 */
package com.lanlaza.nexplayerunityplugin;

import com.lanlaza.nexplayerengine.NexLog;

public final class NexUtil {
	public static final String LOG_TAG = "NexUtil";
	public static final String INVAILD_FILE_PATH = "Invalid FILE Path";
	public static final String UNITY_FILE_PATH_HEADER = "jar:file:/";
	public static final String UNITY_FILE_PATH_SEPARATOR = "!/assets/";
	
	public static String getAssetFilePath(String assetFullPath) {
		String fileName = INVAILD_FILE_PATH;
		
		if (assetFullPath.startsWith(UNITY_FILE_PATH_HEADER)) {
			// Takes the text after the last separator, so
			// jar:file:/data/app/base.apk!/assets/video/clip.mp4 yields video/clip.mp4.
			fileName = assetFullPath.substring(assetFullPath.lastIndexOf(UNITY_FILE_PATH_SEPARATOR) + UNITY_FILE_PATH_SEPARATOR.length());
			NexLog.d(LOG_TAG, "Success" + assetFullPath);
		} else {
			NexLog.d(LOG_TAG, INVAILD_FILE_PATH + assetFullPath);
		}
		
		return fileName;
	}
}
