/*
 * Reports this application's info and compares version strings against the local application and
 * system version codes. The remote methods ask another service, found by name, for the same
 * information through a Feign client obtained on each call. Local comparisons turn both sides into
 * integer codes through ApplicationUtils. Remote methods return the payload only when the reply
 * code is 200 and null otherwise, so callers must handle null.
 */
package com.af.v4.system.runtime.service;

import com.af.v4.system.api.RemoteAppService;
import com.af.v4.system.api.factory.DynamicFeignClientFactory;
import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.liuli.utils.ApplicationUtils;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * 获取六里APP版本信息
 */
@Service
public class AppService {

	/**
	 * 服务应用工具类
	 */
	private final ApplicationUtils applicationUtils;
	/**
	 * 远程APP服务工厂
	 */
	private final DynamicFeignClientFactory<RemoteAppService> remoteAppServiceFactory;

	public AppService(ApplicationUtils applicationUtils, DynamicFeignClientFactory<RemoteAppService> remoteAppServiceFactory) {
		this.applicationUtils = applicationUtils;
		this.remoteAppServiceFactory = remoteAppServiceFactory;
	}

	/**
	 * 获取应用信息
	 *
	 * @return json
	 */
	public JSONObject getAppInfo() {
		return applicationUtils.getValues();
	}

	/**
	 * 比较应用版本号，返回结果：-1（小于）、0（等于）、1（大于）
	 *
	 * @return -1、0、1
	 */
	public Integer compareAppVersion(String version) {
		int currVersionCode = ApplicationUtils.buildVersionCode(version);
		int targetVersionCode = ApplicationUtils.getAppVersionCode();
		// The given version is the first argument, so a version whose code is below the running
		// app's yields -1.
		return Integer.compare(currVersionCode, targetVersionCode);
	}

	/**
	 * 比较六里版本号，返回结果：-1（小于）、0（等于）、1（大于）
	 *
	 * @return -1、0、1
	 */
	public Integer compareLiuLiVersion(String version) {
		int currVersionCode = ApplicationUtils.buildVersionCode(version);
		int targetVersionCode = ApplicationUtils.getSystemV4VersionCode();
		// The comparison works like compareAppVersion, but the target is getSystemV4VersionCode.
		return Integer.compare(currVersionCode, targetVersionCode);
	}

	/**
	 * 获取远程应用信息
	 *
	 * @return json
	 */
	public JSONObject getRemoteAppInfo(String serviceName) {
		// serviceName both chooses the client and is passed through as the remote method's
		// argument.
		RemoteAppService remoteAppService = remoteAppServiceFactory.getFeignClient(RemoteAppService.class, serviceName);
		R<Map<String, Object>> result = remoteAppService.getAppInfo(serviceName);
		// Any code other than 200 yields null rather than an exception.
		return result.getCode() == 200 ? new JSONObject(result.getData()) : null;
	}


	/**
	 * 比较远程应用版本号，返回结果：-1（小于）、0（等于）、1（大于）
	 *
	 * @return -1、0、1
	 */
	public Integer compareRemoteAppVersion(String serviceName, String version) {
		RemoteAppService remoteAppService = remoteAppServiceFactory.getFeignClient(RemoteAppService.class, serviceName);
		R<Integer> result = remoteAppService.compareAppVersion(serviceName, version);
		// A non-200 reply returns a null Integer instead of a comparison result.
		return result.getCode() == 200 ? result.getData() : null;
	}

	/**
	 * 比较远程六里版本号，返回结果：-1（小于）、0（等于）、1（大于）
	 *
	 * @return -1、0、1
	 */
	public Integer compareRemoteLiuLiVersion(String serviceName, String version) {
		RemoteAppService remoteAppService = remoteAppServiceFactory.getFeignClient(RemoteAppService.class, serviceName);
		R<Integer> result = remoteAppService.compareLiuLiVersion(serviceName, version);
		return result.getCode() == 200 ? result.getData() : null;
	}

}
