// Stand-in for the maker's logic engine, not rebuilt: runs the script with Nashorn, data being the parsed parameters.
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.resource.mapper.LogicMapper;

import java.util.concurrent.CompletableFuture;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;
import org.springframework.stereotype.Service;

/**
 * 执行Logic
 */
@Service
public class LogicService {

	private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
	private final LogicMapper logicMapper;

	public LogicService(LogicMapper logicMapper) {
		this.logicMapper = logicMapper;
	}

	public Object run(String logicName, String params) {
		String source = logicMapper.getResource(logicName).getSource();
		Bindings bindings = engine.createBindings();
		try {
			ScriptObjectMirror json = (ScriptObjectMirror) engine.eval("JSON", bindings);
			bindings.put("data", json.callMember("parse", params));
			Object result = engine.eval(source, bindings);
			if (result instanceof ScriptObjectMirror mirror) {
				String text = (String) json.callMember("stringify", mirror);
				return mirror.isArray() ? new JSONArray(text) : new JSONObject(text);
			}
			return result;
		} catch (ScriptException e) {
			throw new IllegalStateException("Logic[" + logicName + "]执行失败", e);
		}
	}

	public CompletableFuture<Object> runAsync(String logicName, String params) {
		return CompletableFuture.supplyAsync(() -> run(logicName, params));
	}

}
