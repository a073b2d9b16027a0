// Stand-in for the maker's ServiceException: hands on to Spring's ResponseStatusException.
package com.af.v4.system.common.core.exception;

import org.springframework.http.HttpStatusCode;
import org.springframework.web.server.ResponseStatusException;

/**
 * 业务异常，code即HTTP状态
 */
public class ServiceException extends ResponseStatusException {

	public ServiceException(String message, int code) {
		super(HttpStatusCode.valueOf(code), message);
	}

}
