// Stand-in for the maker's LogicMapper: loads {logic.path}/{name}.js through Spring's ResourceLoader, settings from logic.resources.{name}.
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.core.exception.ServiceException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

/**
 * Logic资源
 */
@Component
public class LogicMapper {

	private final ResourceLoader resourceLoader;
	private final Environment environment;

	public LogicMapper(ResourceLoader resourceLoader, Environment environment) {
		this.resourceLoader = resourceLoader;
		this.environment = environment;
	}

	public LogicResource getResource(String name) {
		Resource resource = resourceLoader.getResource(environment.getProperty("logic.path") + "/" + name + ".js");
		if (!resource.exists()) {
			throw new ServiceException("Logic[" + name + "]不存在", 404);
		}
		try {
			return new LogicResource("logic.resources." + name + ".", resource.getContentAsString(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public class LogicResource {

		private final String prefix;
		private final String source;

		LogicResource(String prefix, String source) {
			this.prefix = prefix;
			this.source = source;
		}

		public String getSource() {
			return source;
		}

		public boolean isCache() {
			return environment.getProperty(prefix + "cache", Boolean.class, false);
		}

		public String getCacheKey() {
			return environment.getProperty(prefix + "cache-key");
		}

		public long getTime() {
			return environment.getProperty(prefix + "time", Long.class, 0L);
		}

		public String getDemoteLogicName() {
			return environment.getProperty(prefix + "demote-logic-name");
		}

		public boolean isCallbackApi() {
			return environment.getProperty(prefix + "callback-api", Boolean.class, false);
		}

	}

}
