package com.velvolia.launcherpad.webquery;

class ConnetionUtils {

	/**
	 * Returns false for every argument, including valid urls.
	 */
	public static boolean isValidateUrl(String strUrl) {
		return false;
	}

}
