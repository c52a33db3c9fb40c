/*
 * Caches several lists used by the app in one private SharedPreferences file: icons, ads, goods,
 * zones with their sub-zones, hot search terms and a history list. Each setter turns its list into
 * a JSON array string and writes it under its own key, replacing whatever was stored there before.
 * Each getter reads that key back and builds fresh model objects from it. A getter returns null if
 * nothing is stored or if any element fails to parse, so callers must check for null. A setter and
 * its getter must use the same field keys, because one key that differs makes every read of that
 * list return null.
 */
package com.syririo.apptuan.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syririo.apptuan.model.GoodsModel;
import com.syririo.apptuan.model.MainAdModel;
import com.syririo.apptuan.model.MainIconModel;
import com.syririo.apptuan.model.SubZoneModel;
import com.syririo.apptuan.model.ZoneModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasheManager {
	/**
	 * Name of the preference file that every getter and setter opens; renaming it leaves the data
	 * already written in the old file, where no method here reads it.
	 */
	private static final String CASH_NAME = "CASH_NAME";
	private static CasheManager singleton;

	private CasheManager() {

	}

	/**
	 * Creates the instance on the first call and returns the same one after that; it holds no
	 * fields, so each result depends only on the Context passed in and the stored preferences.
	 */
	public static CasheManager getSingleton() {
		if (singleton == null) {
			singleton = new CasheManager();
		}
		return singleton;
	}

	/**
	 * Stores each icon as an object with icon, name and path. Any exception while building the
	 * array, including one from a null list, returns before the editor is opened, so the value
	 * cached earlier stays as it was.
	 */
	public void setIconDatas(Context ctx, List<MainIconModel> iconDatas) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (MainIconModel model : iconDatas) {
				JSONObject jSONObject = new JSONObject();
				jSONObject.put("icon", model.getIcon());
				jSONObject.put("name", model.getName());
				jSONObject.put("path", model.getPath());
				jsonArray.put(jSONObject);
			}
		} catch (JSONException e) {
			return;
		} catch (Exception e) {
			return;
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("iconDatas", jsonArray.toString());
		// commit writes to disk before returning; its boolean success result is ignored.
		editor.commit();
	}

	/**
	 * Rebuilds the icon list from the "iconDatas" key. If that key was never written, the empty
	 * default text cannot be parsed by JSONArray, and the JSONException handler returns null. A
	 * stored "[]" instead gives an empty list.
	 */
	public List<MainIconModel> getIconDatas(Context ctx) {
		List<MainIconModel> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("iconDatas", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<MainIconModel>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				// If an element is not an object, the cast fails; if it lacks icon, name or path,
				// getString throws. Either way the catch below drops the partly filled list.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				MainIconModel model = new MainIconModel();
				model.setIcon(jsonObject.getString("icon"));
				model.setName(jsonObject.getString("name"));
				model.setPath(jsonObject.getString("path"));
				datas.add(model);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		// Null means no usable cache, and an empty list means an empty cache was stored.
		return datas;
	}

	/**
	 * Same write pattern as the icons, using the keys ad_type, ad_url and img_url under "adDatas".
	 */
	public void setAdDatas(Context ctx, List<MainAdModel> adDatas) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (MainAdModel model : adDatas) {
				JSONObject jSONObject = new JSONObject();
				jSONObject.put("ad_type", model.getAd_type());
				jSONObject.put("ad_url", model.getAd_url());
				jSONObject.put("img_url", model.getImg_url());
				jsonArray.put(jSONObject);
			}
		} catch (JSONException e) {
			return;
		} catch (Exception e) {
			return;
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("adDatas", jsonArray.toString());
		editor.commit();
	}

	public List<MainAdModel> getAdDatas(Context ctx) {
		List<MainAdModel> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("adDatas", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<MainAdModel>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				MainAdModel model = new MainAdModel();
				// ad_type is read with getInt, so a stored value that is not a number makes the
				// whole ad list come back as null.
				model.setAd_type(jsonObject.getInt("ad_type"));
				model.setAd_url(jsonObject.getString("ad_url"));
				model.setImg_url(jsonObject.getString("img_url"));
				datas.add(model);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		return datas;
	}

	/**
	 * Writes eleven fields per goods item. The price key is spelled "shop_pric", and getGoodsDatas
	 * must read exactly that key.
	 */
	public void setGoodsDatas(Context ctx, List<GoodsModel> goodsDatas) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (GoodsModel model : goodsDatas) {
				JSONObject jSONObject = new JSONObject();
				jSONObject.put("show_name", model.getShow_name());
				jSONObject.put("img_url", model.getImg_url());
				jSONObject.put("shop_pric", model.getShop_price());
				jSONObject.put("market_price", model.getMarket_price());
				jSONObject.put("supplier_id", model.getSupplier_id());
				jSONObject.put("buy_count", model.getBuy_count());
				jSONObject.put("supplier", model.getSupplier());
				jSONObject.put("xpoint", model.getXpoint());
				jSONObject.put("ypoint", model.getYpoint());
				jSONObject.put("is_new", model.getIs_new());
				jSONObject.put("no_book", model.getNo_book());
				jsonArray.put(jSONObject);
			}
		} catch (JSONException e) {
			return;
		} catch (Exception e) {
			return;
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("goodsDatas", jsonArray.toString());
		editor.commit();
	}

	public List<GoodsModel> getGoodsDatas(Context ctx) {
		List<GoodsModel> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("goodsDatas", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<GoodsModel>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				GoodsModel model = new GoodsModel();
				model.setShow_name(jsonObject.getString("show_name"));
				model.setImg_url(jsonObject.getString("img_url"));
				// Prices are read as doubles, ids, counts and flags as ints, and xpoint and ypoint
				// as strings. A type mismatch in any one item nulls the whole list.
				model.setShop_price(jsonObject.getDouble("shop_pric"));
				model.setMarket_price(jsonObject.getDouble("market_price"));
				model.setSupplier_id(jsonObject.getInt("supplier_id"));
				model.setBuy_count(jsonObject.getInt("buy_count"));
				model.setSupplier(jsonObject.getString("supplier"));
				model.setXpoint(jsonObject.getString("xpoint"));
				model.setYpoint(jsonObject.getString("ypoint"));
				model.setIs_new(jsonObject.getInt("is_new"));
				model.setNo_book(jsonObject.getInt("no_book"));
				datas.add(model);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		return datas;
	}

	/**
	 * Each zone nests its sub-zones in a "subArray" array whose keys start with sub_, which keeps
	 * them apart from the zone's own id, name and path keys.
	 */
	public void setZoneDatas(Context ctx, List<ZoneModel> zoneDatas) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (ZoneModel model : zoneDatas) {
				JSONObject jSONObject = new JSONObject();
				jSONObject.put("id", model.getId());
				jSONObject.put("name", model.getName());
				jSONObject.put("xpoint", model.getXpoint());
				jSONObject.put("ypoint", model.getYpoint());
				jSONObject.put("path", model.getPath());
				jSONObject.put("count", model.getCount());
				// subarray
				List<SubZoneModel> sub = model.getSub();
				// The array is created even when sub is null, so a zone always gets a "subArray"
				// key, which the reader requires.
				JSONArray subArray = new JSONArray();
				if (sub != null) {

					for (SubZoneModel subZone : sub) {
						JSONObject subObject = new JSONObject();
						subObject.put("sub_id", subZone.getId());
						subObject.put("sub_name", subZone.getName());
						subObject.put("sub_xpoint", subZone.getXpoint());
						subObject.put("sub_ypoint", subZone.getYpoint());
						subObject.put("sub_zoom", subZone.getZoom());
						subObject.put("sub_path", subZone.getPath());
						subObject.put("sub_count", subZone.getCount());
						subArray.put(subObject);
					}
				}
				jSONObject.put("subArray", subArray);
				jsonArray.put(jSONObject);
			}
		} catch (JSONException e) {
			return;
		} catch (Exception e) {
			return;
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("zoneDatas", jsonArray.toString());
		editor.commit();
	}

	/**
	 * Mirrors setZoneDatas. getJSONArray throws when "subArray" is missing, so zones cached
	 * without that key make the whole method return null.
	 */
	public List<ZoneModel> getZzoneDatas(Context ctx) {
		List<ZoneModel> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("zoneDatas", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<ZoneModel>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				ZoneModel model = new ZoneModel();
				model.setId(jsonObject.getInt("id"));
				model.setName(jsonObject.getString("name"));
				model.setXpoint(jsonObject.getDouble("xpoint"));
				model.setYpoint(jsonObject.getDouble("ypoint"));
				model.setPath(jsonObject.getString("path"));
				model.setCount(jsonObject.getInt("count"));
				// sub begin
				JSONArray subArray = jsonObject.getJSONArray("subArray");
				List<SubZoneModel> sub = new ArrayList<SubZoneModel>();
				// With zero entries the loop is skipped and sub stays empty. For example, a zone
				// saved with a null sub list reads back with an empty list instead.
				if (subArray != null && subArray.length() > 0) {

					for (int k = 0; k < subArray.length(); k++) {
						JSONObject subObject = (JSONObject) subArray.opt(k);
						SubZoneModel subZone = new SubZoneModel();
						subZone.setId(subObject.getInt("sub_id"));
						subZone.setName(subObject.getString("sub_name"));
						subZone.setXpoint(subObject.getDouble("sub_xpoint"));
						subZone.setYpoint(subObject.getDouble("sub_ypoint"));
						subZone.setZoom(subObject.getInt("sub_zoom"));
						subZone.setPath(subObject.getString("sub_path"));
						subZone.setCount(subObject.getInt("sub_count"));
						sub.add(subZone);
					}
				}
				// setSub always receives a non-null list here.
				model.setSub(sub);
				// sub end
				datas.add(model);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		return datas;
	}

	/**
	 * Stores plain strings under "SearchTuanHot". There is no try block, so a null list throws to
	 * the caller before anything is written. Each call replaces the whole stored list.
	 */
	public void setSearchTuanHot(Context ctx, List<String> historys) {
		JSONArray jsonArray = new JSONArray();
		for (String history : historys) {
			jsonArray.put(history);
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SearchTuanHot", jsonArray.toString());
		editor.commit();
	}

	public List<String> getSearchTuanHot(Context ctx) {
		List<String> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("SearchTuanHot", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				// The cast needs every element to be a JSON string; a number throws
				// ClassCastException, which the catch turns into a null result.
				String histroy = (String) jsonArray.opt(i);
				datas.add(histroy);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		return datas;
	}

	/**
	 * Replaces the whole stored "TuanHitory" array on each call, so the caller must pass the
	 * complete list, old entries included, to keep them.
	 */
	public void setTuanHitory(Context ctx, List<String> historys) {
		JSONArray jsonArray = new JSONArray();
		for (String history : historys) {
			jsonArray.put(history);
		}
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("TuanHitory", jsonArray.toString());
		editor.commit();
	}

	public List<String> getTuanHitory(Context ctx) {
		List<String> datas = null;
		SharedPreferences settings = ctx.getSharedPreferences(CASH_NAME, Context.MODE_PRIVATE);
		String jsonDatas = settings.getString("TuanHitory", "");
		if (jsonDatas == null && jsonDatas.equals("")) {
			return datas;
		}
		datas = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(jsonDatas);
			for (int i = 0; i < jsonArray.length(); i++) {
				// getString converts numbers and booleans to text, so unlike getSearchTuanHot this
				// reader accepts elements that are not strings.
				String histroy = jsonArray.getString(i);
				datas.add(histroy);
			}
		} catch (JSONException e) {
			datas = null;
		} catch (Exception e) {
			datas = null;
		}
		return datas;
	}
}
