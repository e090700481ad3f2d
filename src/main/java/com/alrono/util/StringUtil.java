package com.alrono.util;

public class StringUtil {
	/**
	 * True when every character is 7-bit ASCII; an empty string counts as ASCII.
	 */
	public static boolean isAscii(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 127)
				return false;
		}
		return true;
	}
}
