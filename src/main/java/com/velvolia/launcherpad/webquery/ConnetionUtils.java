/*
 * Checks case-insensitively that a string is an http or https URL with a host.
 */
package com.velvolia.launcherpad.webquery;

class ConnetionUtils {

	public static boolean isValidateUrl(String strUrl) {
		return strUrl != null && strUrl.matches("(?i)https?://[\\w.-]+(:\\d+)?([/?#]\\S*)?");
	}

}
