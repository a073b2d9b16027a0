/*
 * Exposes HTTP endpoints under /logic that run a named Logic with parameters merged from the
 * request body, query string and, for non-JSON bodies, the request headers. Synchronous calls go
 * through runMain, which reads the Logic's settings from logicMapper. Logics without caching run
 * directly. Cached ones first look in Redis under a key derived from the parameters; on a miss
 * they run under a Redis lock that checks the cache again and fills it. Every result then passes
 * through buildResponse, which unwraps header/content envelopes, turns JSON types into maps or
 * lists and, unless the Logic is a callback API, maps it by its status field.
 */
package com.af.v4.system.runtime.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.core.utils.StringUtils;
import com.af.v4.system.common.log.annotation.Log;
import com.af.v4.system.common.log.enums.BusinessType;
import com.af.v4.system.common.logic.service.LogicService;
import com.af.v4.system.common.plugins.core.ConvertTools;
import com.af.v4.system.common.redis.RedisService;
import com.af.v4.system.common.resource.constant.CacheKey;
import com.af.v4.system.common.resource.mapper.LogicMapper;
import com.af.v4.system.runtime.annotation.OpenApi;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 调用Logic
 */
@RestController
@RequestMapping("/logic")
public class LogicController {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogicController.class);

	/**
	 * Keys looked for in a Logic result: a JSONObject that has both header and content is treated
	 * as an envelope, and value is the key under which scalar results are wrapped.
	 */
	private final static String RESPONSE_HEADER = "header";
	private final static String RESPONSE_CONTENT = "content";
	private final static String RESPONSE_VALUE = "value";

	/**
	 * Logic Service
	 */
	private final LogicService logicService;
	/**
	 * Logic Mapper
	 */
	private final LogicMapper logicMapper;
	/**
	 * Redis Service
	 */
	private final RedisService redisService;

	public LogicController(LogicService logicService, LogicMapper logicMapper, RedisService redisService) {
		this.logicService = logicService;
		this.logicMapper = logicMapper;
		this.redisService = redisService;
	}

	/**
	 * 调用Logic
	 *
	 * @param logicName 名称
	 * @param values    请求参数
	 * @param response  响应
	 * @param request   请求
	 * @return 结果
	 */
	@Log(title = "调用Logic", businessType = BusinessType.LOGIC)
	@RequestMapping(value = "{logicName}", produces = "application/json")
	public Object run(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletResponse response, HttpServletRequest request) {
		String params = getRequestParams(values, request);
		return runMain(logicName, params, request, response);
	}

	/**
	 * 异步调用Logic
	 *
	 * @param logicName 名称
	 * @param values    请求参数
	 * @param request   请求
	 * @return 结果
	 */
	@Log(title = "异步调用Logic", businessType = BusinessType.LOGIC)
	@RequestMapping(value = "/async/{logicName}", produces = "application/json")
	public Object runAsync(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletRequest request) {
		String params = getRequestParams(values, request);
		// The eventual result is only logged, and only when non-null; the reply on the next line
		// is returned without waiting for the Logic to finish.
		logicService.runAsync(logicName, params).whenComplete((o, e) -> {
			if (o != null) {
				LOGGER.info("异步调用结果：{}", o);
			}
		});
		return R.ok("ok");
	}

	/**
	 * 无token：调用Logic
	 *
	 * @param logicName 名称
	 * @param values    请求参数
	 * @param response  响应
	 * @param request   请求
	 * @return 结果
	 */
	@Log(title = "无token调用Logic", businessType = BusinessType.LOGIC)
	@RequestMapping(value = "/openapi/{logicName}", produces = "application/json")
	@OpenApi
	public Object runByNoToken(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletResponse response, HttpServletRequest request) {
		// Handled exactly like run; only the mapping path and the OpenApi annotation differ.
		return this.run(logicName, values, response, request);
	}

	/**
	 * 无token：无token异步调用Logic
	 *
	 * @param logicName 名称
	 * @param values    请求参数
	 * @param request   请求
	 * @return 结果
	 */
	@Log(title = "无token异步调用Logic", businessType = BusinessType.LOGIC)
	@RequestMapping(value = "/openapi/async/{logicName}", produces = "application/json")
	@OpenApi
	public Object runAsyncByNoToken(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletRequest request) {
		return this.runAsync(logicName, values, request);
	}

	/**
	 * 获取请求参数
	 *
	 * @param values  请求参数
	 * @param request 请求
	 * @return json
	 */
	private String getRequestParams(String values, HttpServletRequest request) {
		// A null or empty body becomes "{}" so that the JSON branch below handles it.
		if (StringUtils.isEmpty(values)) {
			values = "{}";
		}
		JSONObject paramsJson;
		// Only text that starts with { and ends with } is parsed as JSON. Anything else, such as
		// form text "a=1", is kept raw under "str", and every request header is added under
		// "header" so the Logic can interpret it.
		if (values.startsWith("{") && values.endsWith("}")) {
			paramsJson = new JSONObject(values);
		} else {
			paramsJson = new JSONObject();
			paramsJson.put("str", values);
			Enumeration<String> headerNames = request.getHeaderNames();
			if (headerNames != null) {
				JSONObject header = new JSONObject();
				while (headerNames.hasMoreElements()) {
					String headerName = headerNames.nextElement();
					header.put(headerName, request.getHeader(headerName));
				}
				paramsJson.put("header", header);
			}
		}
		// Query and form parameters only fill keys the body did not set, using the first value of
		// repeated parameters; for example, body {"x":"2"} with ?x=1&y=3&y=4 yields
		// {"x":"2","y":"3"}.
		Map<String, String[]> parameterMap = request.getParameterMap();
		parameterMap.forEach((key, value) -> {
			if (value.length > 0 && !paramsJson.has(key)) {
				paramsJson.put(key, value[0]);
			}
		});
		return paramsJson.toString();
	}

	/**
	 * 主方法
	 *
	 * @param logicName 名称
	 * @param values    请求参数
	 * @param request   请求
	 * @param response  响应
	 * @return 结果
	 */
	private Object runMain(String logicName, String values, HttpServletRequest request, HttpServletResponse response) {
		String requestId = request.getHeader("X-Request-ID");
		if (requestId != null) {
			LOGGER.info("请求唯一标识：{}", requestId);
		}
		// The cache flag, key field, lifetime, demote Logic and callback flag come from this
		// resource, and buildResponse reads it again.
		LogicMapper.LogicResource resource = logicMapper.getResource(logicName);
		boolean isEnableCache = resource.isCache();
		if (!isEnableCache) {
			// 没有开启缓存
			Object runResult = logicService.run(logicName, values);
			return buildResponse(logicName, runResult, response);
		}
		String cacheKeyValue = resource.getCacheKey();
		// A cache key can only be derived from a JSON object, so other parameter text runs the
		// Logic without caching.
		if (!values.startsWith("{")) {
			LOGGER.warn("Logic[{}}]的请求参数不满足获取自定义缓存Key，已跳过获取缓存", logicName);
			Object runResult = logicService.run(logicName, values);
			return buildResponse(logicName, runResult, response);
		}
		JSONObject params = new JSONObject(values);
		String paramsStr;
		// A configured key field present in the params picks that value alone, so with cacheKey
		// "id" and params {"id":7,"t":1} the key part is "7" and t is ignored.
		if (Optional.ofNullable(cacheKeyValue).isPresent() && params.has(cacheKeyValue)) {
			paramsStr = params.get(cacheKeyValue).toString();
		} else {
			// The TreeMap sorts the keys, so {"b":2,"a":1} and {"a":1,"b":2} both become "{a=1,
			// b=2}" before Base64 encoding and share one cache key.
			paramsStr = ConvertTools.base64Encode(new TreeMap<>(params.toMap()).toString().getBytes(StandardCharsets.UTF_8));
		}
		String cacheKey = CacheKey.getLogicDataCacheKey(logicName, paramsStr);
		Object cacheResult = redisService.get(cacheKey);
		// This read takes no lock; a hit skips both the lock and the Logic run.
		if (cacheResult != null) {
			// 命中缓存
			LOGGER.info("Logic[{}]命中缓存，参数：{}", logicName, values);
			return buildResponse(logicName, cacheResult, response);
		}
		try {
			long cacheTime = resource.getTime();
			// Locking on the cache key stops concurrent requests with equal parameters from all
			// running the Logic at once. A cacheTime of zero or less passes 0 instead of 60 as the
			// second argument, and the Logic then runs without storing anything.
			Object result = redisService.lock(cacheKey, cacheTime <= 0 ? 0 : 60, 300, () -> {
				if (cacheTime <= 0) {
					// 不需要缓存
					return logicService.run(logicName, values);
				} else {
					// The cache is read again inside the lock, so a request that waited can reuse
					// the value stored by the holder before it.
					Object newCacheResult = redisService.get(cacheKey);
					if (newCacheResult != null) {
						// 命中缓存
						LOGGER.info("Logic[{}]命中缓存，参数：{}", logicName, values);
						return newCacheResult;
					}
					newCacheResult = logicService.run(logicName, values);
					// Null results are never stored, so the next request runs the Logic again.
					if (newCacheResult != null) {
						redisService.set(cacheKey, newCacheResult, cacheTime);
						LOGGER.info("Logic[{}]缓存成功，存活时间：{}秒", logicName, cacheTime);
					}
					return newCacheResult;
				}
			});
			return buildResponse(logicName, result, response);
		} catch (InterruptedException e) {
			String demoteLogicName = resource.getDemoteLogicName();
			if (demoteLogicName != null) {
				return buildResponse(logicName, logicService.run(demoteLogicName, values), response);
			}
			throw new ServiceException("重复请求", 409);
		}
	}

	/**
	 * 构造返回结果
	 *
	 * @param logicName  名称
	 * @param runResult  结果
	 * @param response   响应
	 * @return 结果
	 */
	private Object buildResponse(String logicName, Object runResult, HttpServletResponse response) {
		// For example, {"header":{"X-A":"1"},"content":{"k":1}} sets the response header X-A: 1,
		// and processing continues with {"k":1}.
		if (runResult instanceof JSONObject object && object.has(RESPONSE_HEADER) && object.has(RESPONSE_CONTENT)) {
			JSONObject paramHeader = object.getJSONObject(RESPONSE_HEADER);
			for (String key : paramHeader.keySet()) {
				response.setHeader(key, String.valueOf(paramHeader.get(key)));
			}
			runResult = object.get(RESPONSE_CONTENT);
		}
		Object result;
		// JSON types become plain Map/List values, and scalars are wrapped, so a result of 5
		// becomes {"value":5}.
		if (runResult instanceof JSONObject json) {
			result = json.toMap();
		} else if (runResult instanceof JSONArray array) {
			result = array.toList();
		} else if (runResult instanceof Map || runResult instanceof Collection) {
			result = runResult;
		} else if (runResult == null) {
			result = null;
		} else {
			Map<String, Object> map = new HashMap<>(1);
			map.put(RESPONSE_VALUE, runResult);
			result = map;
		}
		LogicMapper.LogicResource resource = logicMapper.getResource(logicName);
		// Callback APIs receive the normalized data unchanged, with no status mapping.
		if (resource.isCallbackApi()) {
			// 回调API，直接返回数据
			return result;
		}
		// 其余类型返回统一 R 对象
		if (result instanceof Map<?, ?> map && map.get("status") instanceof Number number) {
			int status = number.intValue();
			if (status == 200 && map.containsKey("data")) {
				return R.ok(map.get("data"));
			} else if (status != 200 && map.containsKey("msg")) {
				return R.fail(status, (String) map.get("msg"));
			}
		}
		return R.ok(result);
	}

}
