// Stand-in for the maker's DynamicFeignClientFactory: hands on to Spring Cloud OpenFeign's FeignClientBuilder.
package com.af.v4.system.api.factory;

import org.springframework.cloud.openfeign.FeignClientBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 按服务名创建Feign客户端
 */
@Component
public class DynamicFeignClientFactory<T> {

	private final ApplicationContext applicationContext;

	public DynamicFeignClientFactory(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public T getFeignClient(Class<T> type, String serviceName) {
		return new FeignClientBuilder(applicationContext).forType(type, serviceName).build();
	}

}
