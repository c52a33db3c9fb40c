/*
 * Sends the app's HTTP requests with Apache HttpClient and turns the replies into strings, login
 * results or filled model lists. Every request reads the session id held by SettingManager and
 * sends it as a PHPSESSID cookie. httpGet and httpPost also add user_name, password and t headers,
 * built from credentials cached on the single NetworkManage instance. The login methods parse the
 * user record into a UserModel and store it and the new session id in SettingManager, so a login
 * must come before requests that need those headers. The get methods fetch with httpGet and hand
 * the parsed JSON to JsonResultManager, which fills the caller's list.
 */
package com.syririo.apptuan.manage;

import android.util.Log;

import com.syririo.apptuan.model.GoodsModel;
import com.syririo.apptuan.model.MainAdModel;
import com.syririo.apptuan.model.MainIconModel;
import com.syririo.apptuan.model.SubTuanMyNearestModel;
import com.syririo.apptuan.model.TuanCateModel;
import com.syririo.apptuan.model.TuanMyNearestModel;
import com.syririo.apptuan.model.UserModel;
import com.syririo.apptuan.model.ZoneModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.sf.migbase64.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManage {
	/**
	 * Created on the first getInstance call and reused after that; the static request methods
	 * reach the credential caches only through it.
	 */
	private static NetworkManage instance;
	/**
	 * Set only inside getInstance, so the list methods rely on getInstance having run at least
	 * once before they use it.
	 */
	private static JsonResultManager jsonResultManager;
	// 记录最后一次成功登陆的用户信息
	private String CacheUserName;
	private String CachePassword;// MD5(password + login key)
	
	// 登录接口返回的密码和时间戳
	public String CacheTPPassword;
	public String CacheTPTimeStamp;
	
	public String getCacheUserName() {
		return CacheUserName;
	}
	
	public void setCacheUserName(String cacheUserName) {
		this.CacheUserName = cacheUserName;
	}
	
	public String getCachePassword() {
		return CachePassword;
	}
	
	/**
	 * This is the only setter for CachePassword; the request methods call it with null to drop the
	 * cached credentials.
	 */
	public void setCachePassworde(String cachePassword) {
		this.CachePassword = cachePassword;
	}

	private NetworkManage() {
	}

	/**
	 * The first call creates the instance and fetches the JsonResultManager, and later calls
	 * return the same objects.
	 */
	public static NetworkManage getInstance() {
		if (instance == null) {
			instance = new NetworkManage();
		}
		// 初始化JsonResultManager实例对象
		if (jsonResultManager == null) {
			jsonResultManager = JsonResultManager.getInstance();
		}
		return instance;
	}

	/**
	 * Returns the body only for status 200 and null for any other status; an exception is logged
	 * and also gives null. The method is synchronized on the class, so one httpGet runs at a time,
	 * but httpPost and the login methods do not take that lock.
	 */
	public static synchronized String httpGet(String uri) {
		String result = null;
		SettingManager setting = SettingManager.getSingleton();
		String SESSIONID = setting.getCookie();
		try {
			// 初始化URL，设置访问地址
			HttpGet request = new HttpGet(uri);
			// Headers are added only when a session id exists; with no session the request carries
			// no cookie and no credentials.
			if (SESSIONID != null && !SESSIONID.equals("")) {
				request.setHeader("Cookie", "PHPSESSID=" + SESSIONID);
				request.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.");
				// A logout request (LINK_USER_EXIT) or a missing cached user name takes the else
				// branch. That branch wipes every cached credential, so later requests send none
				// until the next login.
				if (!uri.equals(ContextData.LINK_USER_EXIT) && getInstance().getCacheUserName()!=null) {
					// This is whole seconds, so 123456789 ms becomes 123456, and the hash input is
					// CachePassword followed by "123456".
					long nTime =System.currentTimeMillis()/1000;
					String md5HttpPassword =MD5.MD5(getInstance().getCachePassword()+nTime);
					// The user name goes out as Base64 of its UTF-8 bytes, which lets non-ASCII
					// names travel in a header.
					request.setHeader("user_name", Base64.encodeToString(getInstance().getCacheUserName().getBytes("UTF-8"), false));
					// A token from loginPost wins over the locally computed hash, and each path
					// sends its own matching t value.
					if (null != getInstance().CacheTPPassword) {
						request.setHeader("password", getInstance().CacheTPPassword);
						request.setHeader("t", getInstance().CacheTPTimeStamp);
					}
					else {
						request.setHeader("password", md5HttpPassword);
						request.setHeader("t", nTime+"");
					}
				}else {
					getInstance().setCachePassworde(null);
					getInstance().setCacheUserName(null);
					getInstance().CacheTPPassword = null;
					getInstance().CacheTPTimeStamp = null;
				}
			}
			// 发送请求
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// 检查状态码
			if (response.getStatusLine().getStatusCode() == 200) {
				// A PHPSESSID cookie set by the server replaces the stored session id for all
				// later requests. Only the first such cookie is taken and other cookies are
				// ignored.
				List<Cookie> cookies = client.getCookieStore().getCookies();
				if (cookies != null && !cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if ("PHPSESSID".equals(cookies.get(i).getName())) {
							SESSIONID = cookies.get(i).getValue();
							setting.setCookie(SESSIONID);
							break;
						}
					}
				}
				// 取出回应字符串
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			 Log.e("Ex", e.getMessage()+"   "+e.getStackTrace().toString());
		}
		return result;
	}

	/*
	 * return String
	 */
	public static String httpPost(String uri, List<NameValuePair> params) {
		// Sends params as a UTF-8 form and returns the body for any status except 404, which
		// returns null. An exception also returns null unless the body was already read, as
		// happens when it is not JSON or lacks status.
		String result = null;// 记录服务器返回的信息
		Log.e("Url", uri);
		SettingManager setting = SettingManager.getSingleton();
		String SESSIONID = setting.getCookie();
		try {
			HttpPost request = new HttpPost(uri);
			// Follows the same header rules as httpGet, but sends no Accept header.
			if (SESSIONID != null && !SESSIONID.equals("")) {
				request.setHeader("Cookie", "PHPSESSID=" + SESSIONID);
				
				if (!uri.equals(ContextData.LINK_USER_EXIT)&& getInstance().getCacheUserName()!=null) {
					long nTime =System.currentTimeMillis()/1000;
					String md5HttpPassword =MD5.MD5(getInstance().getCachePassword()+nTime);
					request.setHeader("user_name", Base64.encodeToString(getInstance().getCacheUserName().getBytes("UTF-8"), false));
					if (null != getInstance().CacheTPPassword) {
						request.setHeader("password",getInstance().CacheTPPassword);
						request.setHeader("t", getInstance().CacheTPTimeStamp);
					}
					else {
						request.setHeader("password", md5HttpPassword);
						request.setHeader("t", ""+nTime);
					}
				} else {
					getInstance().setCachePassworde(null);
					getInstance().setCacheUserName(null);
				}
			}
			// A null params gives a POST with no body.
			if (params != null) {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// 检查状态码
			if (response.getStatusLine().getStatusCode() != 404) {
				result = EntityUtils.toString(response.getEntity());
				// A reply status of -1 drops the stored session id and user model, so later
				// requests carry no cookie and therefore no credential headers.
				if (new JSONObject(result).getInt("status") == -1) {
					setting.setCookie(null);
					setting.setUserModel(null);
					reLogin();
				}
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	/*
	 * 注册用
	 * return String
	 */
	public static String httpRegisterPost(String uri, List<NameValuePair> params) {
		// Works like httpPost but uses the separate register key as its session, so registration
		// leaves the login cookie untouched. An exception returns the initial empty result while a
		// 404 returns null, so callers must check both.
		String result = "";// 记录服务器返回的信息
		SettingManager setting = SettingManager.getSingleton();
		String SESSIONID = setting.getRegisterKey();
		try {
			HttpPost request = new HttpPost(uri);
			// Unlike httpPost, params is used here without a null check.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			if (SESSIONID != null && !SESSIONID.equals("")) {
				request.setHeader("Cookie", "PHPSESSID=" + SESSIONID);
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// 检查状态码
			if (response.getStatusLine().getStatusCode() != 404) {
				result = EntityUtils.toString(response.getEntity());
				// A PHPSESSID from this reply is saved as the register key, not as the login
				// cookie.
				List<Cookie> cookies = client.getCookieStore().getCookies();
				if (cookies != null && !cookies.isEmpty()) {
					for (int i = 0; i < cookies.size(); i++) {
						if ("PHPSESSID".equals(cookies.get(i).getName())) {
							SESSIONID = cookies.get(i).getValue();
							setting.setRegisterKey(SESSIONID);
							break;
						}
					}
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	

	public static boolean reLogin() {
		return false;
	}

	/*
	 * 登录
	 * return boolean
	 */
	public static boolean loginPost(String uri, List<NameValuePair> params,
			String SESSIONID) {
		// SESSIONID is sent verbatim as the Cookie header. The method returns true only when the
		// reply's login is 1 and every field below parses; a missing key throws and is caught as
		// false, as are a 404 and any I/O error.
		boolean flag = false;
		SettingManager setting = SettingManager.getSingleton();
		try {
			HttpPost request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			request.setHeader("Cookie", SESSIONID);
			HttpResponse response = client.execute(request);
			// 检查状态码
			if (response.getStatusLine().getStatusCode() != 404) {
				// Lines are joined without their line breaks, which does not affect JSON parsing.
				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				JSONObject jsonobject;
				JSONObject bodyObject;

				jsonobject = new JSONObject(result);
				// body is read before login is checked, so a reply without a body object ends as
				// false through the exception.
				bodyObject = jsonobject.getJSONObject("body");
				int login = jsonobject.getInt("login");
				if (login == 1) {

					UserModel userModel = new UserModel();
					userModel.setId(bodyObject.getString("id"));
					userModel.setUser_name(bodyObject.getString("user_name"));
					
					// Caching the user name here is what makes httpGet and httpPost start sending
					// credential headers.
					getInstance().setCacheUserName(bodyObject.getString("user_name"));
					
					userModel.setMoney(bodyObject.getDouble("money"));
					userModel.setScore(bodyObject.getInt("score"));
					userModel.setExp(bodyObject.getInt("exp"));
					userModel.setLevel(bodyObject.getInt("level"));
					userModel.setMobile_phone(bodyObject.getString("mobile_phone"));
					userModel.setMobile_status(bodyObject.getInt("mobile_status"));
					userModel.setEmail(bodyObject.getString("email"));
					userModel.setEmail_status(bodyObject.getInt("email_status"));
					userModel.setStatus(bodyObject.getInt("status"));
					setting.setUserModel(userModel);
					
					String str = bodyObject.getString("login");
					// The login field holds Base64 text of a JSON object, and its pwd and t become
					// the token pair used by later requests.
					String resultInfo = new String(Base64.decode(str), "UTF-8");
					JSONObject reJson= new JSONObject(resultInfo);
					getInstance().CacheTPPassword = reJson.getString("pwd");
					getInstance().CacheTPTimeStamp = reJson.getString("t");
					
					
					
					// Only a value containing PHPSESSID is stored, keeping the text after
					// "PHPSESSID=". For example, "PHPSESSID=ab12" stores "ab12", and a bare id
					// leaves the stored cookie unchanged.
					if (SESSIONID.contains("PHPSESSID")) {
						SESSIONID = SESSIONID.substring(SESSIONID.indexOf("PHPSESSID=")+"PHPSESSID=".length());
						setting.setCookie(SESSIONID);
					}
					
					
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (JSONException e) {
			flag = false;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/*
	 * 登录
	 * return boolean
	 */
	public static boolean httpLoginPost(String uri, List<NameValuePair> params) {
		// Uses the same login check and UserModel parse as loginPost, but sends no cookie and
		// takes the session id from the reply's cookies. It never sets CacheUserName or the token
		// pair, so it does not switch on the credential headers.
		boolean flag = false;
		SettingManager setting = SettingManager.getSingleton();
		try {
			HttpPost request = new HttpPost(uri);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			// 检查状态码
			if (response.getStatusLine().getStatusCode() != 404) {
				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				JSONObject jsonobject;
				JSONObject bodyObject;

				jsonobject = new JSONObject(result);
				bodyObject = jsonobject.getJSONObject("body");
				int login = jsonobject.getInt("login");
				if (login == 1) {

					UserModel userModel = new UserModel();
					userModel.setId(bodyObject.getString("id"));
					userModel.setUser_name(bodyObject
							.getString("user_name"));
					userModel.setMoney(bodyObject.getDouble("money"));
					userModel.setScore(bodyObject.getInt("score"));
					userModel.setExp(bodyObject.getInt("exp"));
					userModel.setLevel(bodyObject.getInt("level"));
					userModel.setMobile_phone(bodyObject
							.getString("mobile_phone"));
					userModel.setMobile_status(bodyObject
							.getInt("mobile_status"));
					userModel.setEmail(bodyObject.getString("email"));
					userModel.setEmail_status(bodyObject
							.getInt("email_status"));
					userModel.setStatus(bodyObject.getInt("status"));
					setting.setUserModel(userModel);
					// The cookie comes from this call's own client, so it is the session the
					// server just issued.
					List<Cookie> cookies = client.getCookieStore().getCookies();
					if (cookies != null && !cookies.isEmpty()) {
						for (int i = 0; i < cookies.size(); i++) {
							if ("PHPSESSID".equals(cookies.get(i).getName())) {
								String SESSIONID = cookies.get(i).getValue();
								setting.setCookie(SESSIONID);
								break;
							}
						}
					}
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (JSONException e) {
			flag = false;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/***********************************************************
	 *  主页主Icon接口
	 *  @param datas 保存结果的列表
	 *  @param uri 接口地址
	 *  @return boolean 是否成功
	 */
	public static boolean getMainIcon(List<MainIconModel> datas, String uri) {
		// Returns false for a missing or empty reply or for text that is not JSON; otherwise it
		// returns whatever JsonResultManager reports after filling datas.
		boolean flag = false;
		String strResult = httpGet(uri);
		// String.valueOf lets a null reply be logged without throwing before the null check below.
		Log.w("TTT", String.valueOf(strResult));
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getMainIcon(datas, jsonobject);
		return flag;

	}

	/***********************************************************
	 *  主页广告数据接口
	 *  @param datas 保存结果的列表
	 *  @param uri 接口地址
	 *  @return boolean 是否成功
	 */
	public static boolean getMainAd(List<MainAdModel> datas, String uri) {
		// Follows the same flow as getMainIcon, and the raw reply is also logged just before
		// parsing.
		boolean flag = false;
		String strResult = httpGet(uri);
		Log.w("TTT", String.valueOf(strResult));
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			Log.e("Console", strResult);
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getMainAd(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  主页推荐商品数据接口
	 *  @param datas 保存结果的列表
	 *  @param uri 接口地址
	 *  @return boolean 是否成功
	 */
	public static boolean getMainGoods(List<GoodsModel> datas, String uri) {
		// datas is passed straight to JsonResultManager and is not cleared here, so the caller
		// decides whether old entries stay.
		boolean flag = false;
		String strResult = httpGet(uri);
		Log.w("TTT", String.valueOf(strResult));
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getMainGoods(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  开启选择区域数据
	 *  @param datas 保存结果的列表
	 *  @param uri 接口地址
	 *  @return boolean 是否成功
	 */
	public static boolean getMainZone(List<ZoneModel> datas, String uri) {
		// Unlike the methods above, this one does not log the reply; failures still show only as
		// false.
		boolean flag = false;
		String strResult = httpGet(uri);
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getMainZone(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  团购分类列表地址数据接口
	 */
	public static boolean getTuanCate(List<TuanCateModel> datas, String uri) {
		// Calls httpGet like the other list methods, so it sends the same cookie and credential
		// headers.
		boolean flag = false;
		String strResult = httpGet(uri);
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getTuanCate(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  获取团购搜索热门词汇接口
	 */
	public static boolean getTuanSearchHot(List<String> datas, String uri) {
		// Search words are gathered as plain strings in datas rather than model objects.
		boolean flag = false;
		String strResult = httpGet(uri);
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getTuanSearchHot(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  地图模式附近团购商家接口
	 */
	public static boolean getMyNearest(List<TuanMyNearestModel> datas,
			String uri) {
		// Parsing of the map-mode nearby merchants is left entirely to
		// JsonResultManager.getMyNearest.
		boolean flag = false;
		String strResult = httpGet(uri);
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getMyNearest(datas, jsonobject);
		return flag;
	}

	/***********************************************************
	 *  列表附近商家接口
	 */
	public static boolean getNunMyNearest(List<SubTuanMyNearestModel> datas,
			String uri) {
		// Follows the same fetch-then-parse flow, filling SubTuanMyNearestModel entries through
		// getNunMyNearest.
		boolean flag = false;
		String strResult = httpGet(uri);
		if (strResult == null || strResult.equals(""))
			return flag;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(strResult);
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		flag = jsonResultManager.getNunMyNearest(datas, jsonobject);
		return flag;
	}

}
