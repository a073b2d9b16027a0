// Stand-in for the maker's ApplicationUtils: this app's name and versions from the settings.
package com.af.v4.system.common.liuli.utils;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 服务应用工具类
 */
@Component
public class ApplicationUtils {

	private static String name;
	private static String appVersion;
	private static String systemV4Version;

	public ApplicationUtils(@Value("${spring.application.name}") String name, @Value("${liuli.app-version}") String appVersion,
			@Value("${liuli.system-v4-version}") String systemV4Version) {
		ApplicationUtils.name = name;
		ApplicationUtils.appVersion = appVersion;
		ApplicationUtils.systemV4Version = systemV4Version;
	}

	public JSONObject getValues() {
		return new JSONObject().put("name", name).put("version", appVersion).put("systemV4Version", systemV4Version);
	}

	/**
	 * 版本号a.b.c转为a*1000000+b*1000+c
	 */
	public static int buildVersionCode(String version) {
		String[] parts = version.split("\\.");
		int code = 0;
		for (int i = 0; i < 3; i++) {
			String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
			code = code * 1000 + (digits.isEmpty() ? 0 : Integer.parseInt(digits));
		}
		return code;
	}

	public static int getAppVersionCode() {
		return buildVersionCode(appVersion);
	}

	public static int getSystemV4VersionCode() {
		return buildVersionCode(systemV4Version);
	}

}
