/*
 * Converts between JSON text and model objects with Gson, behind a lazily created singleton that
 * holds no state; a new Gson is made on each call. Empty input, or a null object for ObjectToJson,
 * returns null without parsing. Parse errors are caught and printed or logged rather than thrown.
 */
package com.aldevik.qystudent.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @className ResolveJsonHelper
 * @description json解析模块
 */
public class ResolveJsonHelper {
	
	private static ResolveJsonHelper instance;
	
	private ResolveJsonHelper() {
		
	}
	
	public static ResolveJsonHelper getInstance() {
		if (instance == null) {
			instance = new ResolveJsonHelper();
		}
		return instance;
	}
	
	/**
	 * 
	 * @Title: getModel
	 * @Description: 将json解析为对象，失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public <T> T getModel(String json, Class<T> className) {
		
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			Gson gson = new Gson();
			try {
				// A type mismatch or malformed JSON is caught and yields null.
				return gson.fromJson(json, className);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		}
	}
	
	/**
	 * 
	 * @Title: getModelArray
	 * @Description: 将json数组解析为列表，出错时返回已解析的部分
	 */
	public <T> List<T> getModelArray(String arrayJson, Class<T> className) {
		if (TextUtils.isEmpty(arrayJson)) {
			return null;
		} else {
			List<T> li = new ArrayList<T>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// Text that is not a JSON array, such as "{}", throws here and is caught, leaving
				// an empty list. A failure on the third element leaves the first two.
				JsonArray array = parser.parse(arrayJson).getAsJsonArray();
				
				for (JsonElement element : array) {
					li.add(gson.fromJson(element, className));
				}
				
			} catch (Exception e) {
				Log.i("gson解析问题", e.toString());
			}
			return li;
		}
	}
	
	public <T> ArrayList<T> getModelArrayList(String arrayJson, Class<T> className) {
		if (TextUtils.isEmpty(arrayJson)) {
			return null;
		} else {
			ArrayList<T> li = new ArrayList<T>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(arrayJson).getAsJsonArray();
				
				for (JsonElement element : array) {
					li.add(gson.fromJson(element, className));
				}
				
			} catch (Exception e) {
				Log.i("json解析错误", e.toString());
				// Unlike getModelArray, any error discards the elements read so far and returns
				// null.
				li = null;
			}
			return li;
		}
	}
	/**
	 * 
	* @function 将对象转换成json
	*
	 */
	public <T> String ObjectToJson(T object) {
		if (object == null) {
			return null;
		} else {
			Gson gson = new Gson();
			try {
				return gson.toJson(object);
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		}
	}
}
