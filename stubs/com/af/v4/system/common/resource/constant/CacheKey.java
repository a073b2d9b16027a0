// Stand-in for the maker's CacheKey: the logic data key only.
package com.af.v4.system.common.resource.constant;

public class CacheKey {

	public static String getLogicDataCacheKey(String logicName, String key) {
		return "logicData:" + logicName + ":" + key;
	}

}
