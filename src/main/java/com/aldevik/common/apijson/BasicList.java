/*
 * Parses a response whose data is a JSON array into a list, reusing BasicObject's envelope parsing
 * to read result.
 */
package com.aldevik.common.apijson;

import com.aldevik.qystudent.utils.ResolveJsonHelper;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回 {"result":"0","data":[...]}，data 为一个数组；没有 data 时为空列表
 */
public class BasicList<T> {
	private final BasicObject<Object> envelope = new BasicObject<Object>();
	private ArrayList<T> data = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	public void fromJson(String json, Class<?> clazz) {
		JsonElement dataElement = envelope.parseEnvelope(json);
		if (dataElement != null && dataElement.isJsonArray()) {
			ArrayList<T> list = (ArrayList<T>) ResolveJsonHelper.getInstance().getModelArrayList(dataElement.toString(), clazz);
			// A null from the helper keeps the empty default, so getData never returns null and
			// callers can call isEmpty on it directly.
			if (list != null) {
				data = list;
			}
		}
	}

	public String getResult() {
		return envelope.getResult();
	}

	public List<T> getData() {
		return data;
	}
}
