// Stand-in for the maker's RemoteAppService: a Feign client of another running copy's /app paths.
package com.af.v4.system.api;

import com.af.v4.system.common.core.domain.R;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 远程APP服务
 */
public interface RemoteAppService {

	@GetMapping("/app/info")
	R<Map<String, Object>> getAppInfo(@RequestHeader("X-Service-Name") String serviceName);

	@GetMapping("/app/compareAppVersion")
	R<Integer> compareAppVersion(@RequestHeader("X-Service-Name") String serviceName, @RequestParam("version") String version);

	@GetMapping("/app/compareLiuLiVersion")
	R<Integer> compareLiuLiVersion(@RequestHeader("X-Service-Name") String serviceName, @RequestParam("version") String version);

}
