// Stand-in for the maker's StringUtils: only isEmpty.
package com.af.v4.system.common.core.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

}
