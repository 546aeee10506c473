/*
 * Reads the envelope's result string and data element, then turns data into an object of the given
 * class with Gson; parseEnvelope is shared with BasicList, so both report result the same way.
 */
package com.aldevik.common.apijson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 接口返回 {"result":"0","data":{...}}，data 为一个对象
 */
public class BasicObject<T> {
	private String result;
	private T data;

	@SuppressWarnings("unchecked")
	public void fromJson(String json, Class<?> clazz) {
		JsonElement dataElement = parseEnvelope(json);
		if (dataElement != null) {
			try {
				// A data element that does not fit the class leaves data null instead of throwing.
				data = (T) new Gson().fromJson(dataElement, clazz);
			} catch (Exception e) {
				data = null;
			}
		}
	}

	/**
	 * 读取 result，返回 data；无法解析时 result 为 null
	 */
	JsonElement parseEnvelope(String json) {
		try {
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			JsonElement resultElement = object.get("result");
			result = resultElement == null || resultElement.isJsonNull() ? null : resultElement.getAsString();
			JsonElement dataElement = object.get("data");
			return dataElement == null || dataElement.isJsonNull() ? null : dataElement;
		} catch (Exception e) {
			return null;
		}
	}

	public String getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}
