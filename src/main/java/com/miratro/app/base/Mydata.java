/*
 * Keeps the logged-in user and the channel menu list in static fields, mirrored to
 * SharedPreferences as JSON through Gson. init must run first, because every other method reads
 * the stored Context. It restores the user, pushes the user's auth token into BaseRequest.mAuth,
 * then restores the menu. setUser keeps the in-memory user, the stored copy and the request auth
 * in step.
 */
package com.miratro.app.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.miratro.app.entity.DataAllMenu;
import com.miratro.app.entity.DataUserInfor;
import com.google.gson.Gson;
import com.jalmebex.base.BaseRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Mydata {
	
	//登陆信息
	private static DataUserInfor user;
	// 所有主题列表	
	public static ArrayList<DataAllMenu.DataMenu> allMenu;

	private static Context sContext;
	
	public static void setUser(DataUserInfor msg) {
		user = msg;
		// 缓存到本地
		SharedPreferences sp = sContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// A null user or a missing auth clears the token and stores "{}", so the next
		// initUserInfor restores a user with no auth rather than null.
		if (msg == null || msg.auth == null) {
			BaseRequest.mAuth = null;// 放弃登录
			sp.edit().putString("data", "{}").commit();
		} else {
			BaseRequest.mAuth = msg.auth;// 执行登录
			Gson gson = new Gson();
			String usStr = gson.toJson(msg);
			sp.edit().putString("data", usStr).commit();
		}
	}

	public static DataUserInfor getUserInfor() {
		return user;
	}
	
	/**
	 * 判断当前是否处于未登录状态
	 * 
	 * @return true,未登录;反之
	 */
	public static boolean isNotLogin() {
		// Being logged in means having a non-null auth, not just a user object, so a restored user
		// with no auth counts as logged out.
		if (user == null || user.auth == null) {
			return true;
		}
		return false;
	}
	
	public static void init(Context context) {
		sContext = context;
		
		initUserInfor();
		initAllMenu();
	}
	
	private static void initAllMenu() {
		Gson gson = new Gson();
		String usStr;
		SharedPreferences sp = sContext.getSharedPreferences("allMenu",
				Context.MODE_PRIVATE);
		// Each array element is parsed again on its own through optString and Gson. Malformed JSON
		// leaves allMenu at its previous value, which is null on first start.
		usStr = sp.getString("data", "[]");
		
		try {
			ArrayList<DataAllMenu.DataMenu> allDataMenu = new ArrayList<DataAllMenu.DataMenu>();
			JSONArray jArray = new JSONArray(usStr);
			for (int i = 0; i < jArray.length(); i++) {
				String item = jArray.optString(i);
				DataAllMenu.DataMenu d = gson.fromJson(item, DataAllMenu.DataMenu.class);
				allDataMenu.add(d);
			}
			allMenu = allDataMenu;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void saveAllMenu() {
		if (allMenu == null) {
			return;
		}
		Gson gson = new Gson();
		String usStr = gson.toJson(allMenu);
		SharedPreferences sp = sContext.getSharedPreferences("allMenu",
				Context.MODE_PRIVATE);
		sp.edit().putString("data", usStr).commit();
		
	}
	
	private static void initUserInfor() {
		Gson gson = new Gson();
		String usStr;
		SharedPreferences sp = sContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		usStr = sp.getString("data", "{}");
		user = gson.fromJson(usStr, DataUserInfor.class);
		BaseRequest.mAuth = user.auth;
	}
}
