// Stand-in for the Gson copy bundled in the Alibaba SDK: hands on to com.google.gson.Gson.
package com.alibaba.external.google.gson;

public class Gson {
	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
