// Stand-in for the maker's ConvertTools: hands on to java.util.Base64.
package com.af.v4.system.common.plugins.core;

import java.util.Base64;

public class ConvertTools {

	public static String base64Encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

}
