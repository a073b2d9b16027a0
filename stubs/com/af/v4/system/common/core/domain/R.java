// Stand-in for the maker's R: the plain result object {code, msg, data}.
package com.af.v4.system.common.core.domain;

/**
 * 统一返回结果
 */
public class R<T> {

	private int code;
	private String msg;
	private T data;

	public static <T> R<T> ok(T data) {
		R<T> r = new R<>();
		r.code = 200;
		r.data = data;
		return r;
	}

	public static <T> R<T> fail(int code, String msg) {
		R<T> r = new R<>();
		r.code = code;
		r.msg = msg;
		return r;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
