/*
 * Holds app settings in two places. Session data (cookie, register key and user model) lives only
 * in the single in-memory instance and is lost when the process ends. The last zone, the fristTiem
 * flag and the remembered login go to one private SharedPreferences file. NetworkManage reads and
 * replaces the cookie and user model during requests and logins, and every preference method opens
 * that file by name and commits synchronously.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syririo.apptuan.model.UserModel;
import com.syririo.apptuan.model.ZoneModel;

public class SettingManager {
	private SettingManager(){}
	private static final String SETTING_NAME = "SETTING_NAME0750";
	
	public String UserName;
	public String Password;
	
	private static SettingManager singleton;
	public static SettingManager getSingleton(){
		if(singleton == null){
			singleton = new SettingManager();
		}
		return singleton;
	}
	
	
	
	//start 记录上一个城市  进入时选择城市
	public void setLastZone(Context ctx,ZoneModel zone){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("zone_id", zone.getId());
		editor.putString("zone_name", zone.getName());
		editor.putString("zone_path", zone.getPath());
		editor.commit();
	}
	
	public ZoneModel getLastZone(Context ctx){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		ZoneModel last = new ZoneModel();
		// If nothing was saved, the id defaults to 0 and the name and path to empty strings, so
		// the result is never null.
		last.setId(setting.getInt("zone_id", 0));
		last.setName(setting.getString("zone_name", ""));
		last.setPath(setting.getString("zone_path", ""));
		return last;
	}
	//end
	
	
	//start是否第一次使用应用
	public void setFristTiem(Context ctx,boolean flag){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("fristTiem", flag);
		editor.commit();
	}
	public boolean getFristTiem(Context ctx){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		// Defaults to true until setFristTiem stores a value.
		return setting.getBoolean("fristTiem", true);
	}
	//end
	String registerKey;
	private UserModel userModel;
	/**
	 * Holds the bare PHPSESSID value without its name prefix; when null or empty, requests go out
	 * without a cookie.
	 */
	private String cookie;
	
	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	public String getRegisterKey() {
		return registerKey;
	}

	public void setRegisterKey(String registerKey) {
		this.registerKey = registerKey;
	}
	
	
	
	
	/*
	 * 记住账号用: password is MD5(typed password + login key), never the typed text
	 */
	public void setRememberKeyWord(Context ctx,boolean flag ,String user_name,String password){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("remember", flag);
		editor.putString("user_name", user_name);
		editor.putString("password", password);
		editor.commit();
	}
	
	public boolean getRemember(Context ctx){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		// Defaults to true when nothing has been stored.
		return setting.getBoolean("remember", true);
	}
	
	public String getUse_name(Context ctx){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		String user_name=setting.getString("user_name", "");
		// As a side effect, the stored value is copied into the public UserName field.
		UserName=new String(user_name);
		return user_name;
	}
	
	public String getPassword(Context ctx){
		SharedPreferences setting = ctx.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		String password=setting.getString("password", "");
		// As a side effect, the stored value is copied into the public Password field.
		Password = new String(password);
		return password;
	}
}
