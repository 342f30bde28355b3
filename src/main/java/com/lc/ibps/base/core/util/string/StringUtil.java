package com.lc.ibps.base.core.util.string;

public class StringUtil {
	private StringUtil() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
