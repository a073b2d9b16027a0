/*
 * Serves this application's version information under /app, and the same information for another
 * service named in the path, always wrapped in a successful R. Each handler only delegates to
 * AppService and converts its result. The local and remote variants mirror each other, so a caller
 * reads one answer shape for both.
 */
package com.af.v4.system.runtime.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.runtime.service.AppService;

import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * APP版本信息
 */
@RestController
@RequestMapping("/app")
public class AppController {

	private final AppService appService;

	public AppController(AppService appService) {
		this.appService = appService;
	}

	/**
	 * 应用信息
	 */
	@GetMapping("/info")
	public R<Map<String, Object>> getAppInfo() {
		return R.ok(appService.getAppInfo().toMap());
	}

	/**
	 * 比较应用版本号
	 */
	@GetMapping("/compareAppVersion")
	public R<Integer> compareAppVersion(@RequestParam("version") String version) {
		// The version parameter is required by Spring's default, so a request without it is
		// answered with 400 before this method runs.
		return R.ok(appService.compareAppVersion(version));
	}

	/**
	 * 比较六里版本号
	 */
	@GetMapping("/compareLiuLiVersion")
	public R<Integer> compareLiuLiVersion(@RequestParam("version") String version) {
		return R.ok(appService.compareLiuLiVersion(version));
	}

	/**
	 * 远程应用信息
	 */
	@GetMapping("/remote/{serviceName}/info")
	public R<Map<String, Object>> getRemoteAppInfo(@PathVariable("serviceName") String serviceName) {
		// A null remote result still gives a successful R with null data, not a failure. toMap
		// turns the JSONObject, nested objects and arrays included, into plain maps and lists for
		// serialization.
		return R.ok(Optional.ofNullable(appService.getRemoteAppInfo(serviceName)).map(JSONObject::toMap).orElse(null));
	}

	/**
	 * 比较远程应用版本号
	 */
	@GetMapping("/remote/{serviceName}/compareAppVersion")
	public R<Integer> compareRemoteAppVersion(@PathVariable("serviceName") String serviceName, @RequestParam("version") String version) {
		return R.ok(appService.compareRemoteAppVersion(serviceName, version));
	}

	/**
	 * 比较远程六里版本号
	 */
	@GetMapping("/remote/{serviceName}/compareLiuLiVersion")
	public R<Integer> compareRemoteLiuLiVersion(@PathVariable("serviceName") String serviceName, @RequestParam("version") String version) {
		return R.ok(appService.compareRemoteLiuLiVersion(serviceName, version));
	}

}
