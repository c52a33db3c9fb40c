/*
 * Turns server JSON responses into lists of the app's model objects, with one public parse method
 * per response shape, all reached through a single shared instance. Each method takes a list owned
 * by the caller and a parsed response, reads either a top-level "body" array or a "data" array
 * nested in a "body" object, builds one model per element and appends it. A method returns true
 * only when every element was read; a missing key, a wrong type or a non-object element ends the
 * parse early and returns false. The list is never cleared, so reusing one list across calls keeps
 * the earlier entries.
 */
package com.syririo.apptuan.manage;

import android.util.Log;

import com.syririo.apptuan.model.GoodsModel;
import com.syririo.apptuan.model.MainAdModel;
import com.syririo.apptuan.model.MainIconModel;
import com.syririo.apptuan.model.SubTuanCateModel;
import com.syririo.apptuan.model.SubTuanMyNearestModel;
import com.syririo.apptuan.model.SubZoneModel;
import com.syririo.apptuan.model.TuanCateModel;
import com.syririo.apptuan.model.TuanMyNearestModel;
import com.syririo.apptuan.model.ZoneModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides its own instance, so each method's result depends only on its two
 * arguments.
 */
public class JsonResultManager {
    /**
     * Created lazily on the first getInstance call and kept in this static field afterwards.
     */
    private static JsonResultManager instance = null;

    private JsonResultManager() {
    }

    /**
     * Builds the instance on first use and returns the same object on every later call; there is
     * no lock around the null check.
     */
    public static JsonResultManager getInstance() {
        if (instance == null) {
            instance = new JsonResultManager();
        }
        return instance;
    }

    /**
     * Expects {"body":[{"name","path","icon"},...]} with all three values read as strings.
     * Elements are appended in array order, so if the third of five elements lacks "icon", the
     * first two stay in datas, the rest are skipped, and the method returns false.
     */
    public boolean getMainIcon(List<MainIconModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONArray bodyJSONArray = jsonobject.getJSONArray("body");

            for(int i=0;i<bodyJSONArray.length();i++){
                // opt returns a plain Object, so an element that is not a JSON object (a string, a
                // number or JSON null) makes this cast throw ClassCastException; the generic
                // handler below catches it and the method returns false without logging anything.
                JSONObject bodyItem =  (JSONObject)bodyJSONArray.opt(i);

                MainIconModel datum = new MainIconModel();

                datum.setName(bodyItem.getString("name"));
                datum.setPath(bodyItem.getString("path"));
                datum.setIcon(bodyItem.getString("icon"));
                datas.add(datum);
            }
            // Reached only after the loop finishes, so true means every element was converted; an
            // empty "body" array also yields true with nothing added.
            success = true;
        }catch (JSONException pE) {
            // Only JSON errors are logged, at verbose level with an empty tag; any other exception
            // is swallowed silently, and both paths leave success false.
            Log.v("", "---------------JSONException   " + pE.getMessage());
        }catch (Exception pE) {
        }
        return success;
    }
    /**
     * Same flow as getMainIcon, for ad entries under a top-level "body" array with "img_url",
     * "ad_type" and "ad_url".
     */
    public boolean getMainAd(List<MainAdModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONArray bodyJSONArray = jsonobject.getJSONArray("body");

            for(int i=0;i<bodyJSONArray.length();i++){
                JSONObject bodyItem =  (JSONObject)bodyJSONArray.opt(i);

                MainAdModel datum = new MainAdModel();

                datum.setImg_url(bodyItem.getString("img_url"));
                // ad_type is read as an int, so a value that cannot be turned into a number throws
                // and fails the whole parse.
                datum.setAd_type(bodyItem.getInt("ad_type"));
                datum.setAd_url(bodyItem.getString("ad_url"));
                datas.add(datum);
            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
        }catch (Exception pE) {
        }
        return success;
    }

    /**
     * Unlike the icon and ad parsers, the goods list sits one level deeper, at body.data, so a
     * response whose "body" is an array fails at the first getJSONObject call and adds nothing.
     */
    public boolean getMainGoods(List<GoodsModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {

            JSONObject bodyJSONObject = jsonobject.getJSONObject("body");

            JSONArray bodyJSONArray = bodyJSONObject.getJSONArray("data");
            for(int i=0;i<bodyJSONArray.length();i++){
                JSONObject bodyItem =  (JSONObject)bodyJSONArray.opt(i);

                GoodsModel item = new GoodsModel();

                // id is kept as a string while supplier_id is read as an int, and xpoint and
                // ypoint are kept as strings here although the zone parser reads its own xpoint
                // and ypoint as doubles.
                item.setId(bodyItem.getString("id"));
                item.setShow_name(bodyItem.getString("show_name"));
                item.setImg_url(bodyItem.getString("img_url"));
                // Prices are read as doubles; is_new and no_book below are read as ints.
                item.setShop_price(bodyItem.getDouble("shop_price"));
                item.setMarket_price(bodyItem.getDouble("market_price"));
                item.setSupplier_id(bodyItem.getInt("supplier_id"));
                item.setBuy_count(bodyItem.getInt("buy_count"));
                item.setSupplier(bodyItem.getString("supplier"));
                item.setXpoint(bodyItem.getString("xpoint"));
                item.setYpoint(bodyItem.getString("ypoint"));
                item.setIs_new(bodyItem.getInt("is_new"));
                item.setNo_book(bodyItem.getInt("no_book"));

                datas.add(item);

            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
        }catch (Exception pE) {
        }
        return success;
    }
    /**
     * Reads zones from a top-level "body" array; each zone carries the same seven fields as its
     * children under "sub", and both levels read xpoint and ypoint as doubles.
     */
    public boolean getMainZone(List<ZoneModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONArray bodyJSONArray =jsonobject.getJSONArray("body");
            for(int i=0;i<bodyJSONArray.length();i++) {
                ZoneModel zone = new ZoneModel();
                JSONObject bodyItem = (JSONObject) bodyJSONArray.opt(i);

                zone.setId(bodyItem.getInt("id"));
                zone.setName(bodyItem.getString("name"));
                zone.setXpoint(bodyItem.getDouble("xpoint"));
                zone.setYpoint(bodyItem.getDouble("ypoint"));
                zone.setZoom(bodyItem.getInt("zoom"));
                zone.setPath(bodyItem.getString("path"));
                zone.setCount(bodyItem.getInt("count"));

                // getJSONArray throws instead of returning null when "sub" is absent or not an
                // array, so a zone with no "sub" key fails the whole parse; a zone without
                // children needs an empty "sub" array.
                JSONArray subJSONArray=  bodyItem.getJSONArray("sub");
                // With an empty "sub" array, setSub is never called, so the zone keeps whatever
                // default its model gives that field.
                if(null!=subJSONArray&&subJSONArray.length()>0){
                    List<SubZoneModel> datum = new ArrayList<SubZoneModel>();
                    for(int j=0;j<subJSONArray.length();j++){
                        SubZoneModel item = new SubZoneModel();
                        JSONObject sunObject = (JSONObject) subJSONArray.opt(j);

                        item.setId(sunObject.getInt("id"));
                        item.setName(sunObject.getString("name"));
                        item.setXpoint(sunObject.getDouble("xpoint"));
                        item.setYpoint(sunObject.getDouble("ypoint"));
                        item.setZoom(sunObject.getInt("zoom"));
                        item.setPath(sunObject.getString("path"));
                        item.setCount(sunObject.getInt("count"));

                        datum.add(item);
                    }
                    // A fresh list is built for each zone, so children never carry over between
                    // zones.
                    zone.setSub(datum);
                }
                datas.add(zone);
            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
            success = false;
        }catch (Exception pE) {
        }
        return success;
    }

    /**
     * Reads categories from body.data; each has name, path and count plus a required "sub" array
     * of child categories with the same three fields.
     */
    public boolean getTuanCate(List<TuanCateModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONObject bodyJSONObject = jsonobject.getJSONObject("body");

            JSONArray bodyJSONArray = bodyJSONObject.getJSONArray("data");

            for(int i=0;i<bodyJSONArray.length();i++){
                JSONObject bodyItem =  (JSONObject)bodyJSONArray.opt(i);

                TuanCateModel datum = new TuanCateModel();

                datum.setName(bodyItem.getString("name"));
                datum.setPath(bodyItem.getString("path"));
                datum.setCount(bodyItem.getInt("count"));

                JSONArray subJSONArray=  bodyItem.getJSONArray("sub");
                // An empty "sub" array sets sub to null explicitly, so consumers see null rather
                // than an empty list for childless categories; either branch appends the category
                // exactly once.
                if(null ==subJSONArray||subJSONArray.length() <=0){
                    datum.setSub(null);
                    datas.add(datum);
                }else{

                    // Holds whenever the else branch is taken, so every category with children is
                    // added only after its child list is built and attached.
                    if(null!=subJSONArray&&subJSONArray.length()>0){
                        List<SubTuanCateModel> sub = new ArrayList<SubTuanCateModel>();
                        for(int j=0;j<subJSONArray.length();j++){
                            SubTuanCateModel subTuanCateModel = new SubTuanCateModel();
                            JSONObject sunObject = (JSONObject) subJSONArray.opt(j);

                            subTuanCateModel.setName(sunObject.getString("name"));
                            subTuanCateModel.setPath(sunObject.getString("path"));
                            subTuanCateModel.setCount(sunObject.getInt("count"));

                            sub.add(subTuanCateModel);
                        }
                        datum.setSub(sub);

                        datas.add(datum);
                    }
                }
            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
            success = false;
        }catch (Exception pE) {
        }
        return success;
    }



    /**
     * Collects only the "keyword" string of each element under body.data into datas; any other
     * fields in those elements are ignored.
     */
    public boolean getTuanSearchHot(List<String> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONObject bodyJSONObject = jsonobject.getJSONObject("body");

            JSONArray bodyJSONArray = bodyJSONObject.getJSONArray("data");

            for(int i=0;i<bodyJSONArray.length();i++) {

                JSONObject bodyItem = (JSONObject) bodyJSONArray.opt(i);

                datas.add(bodyItem.getString("keyword"));

            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
        }catch (Exception pE) {
        }
        return success;
    }

    /**
     * Reads entries from body.data, each with id, name, a double distance and goods_count, plus a
     * required "goods_list" array whose elements become nested models.
     */
    public boolean getMyNearest(List<TuanMyNearestModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONObject bodyJSONObject = jsonobject.getJSONObject("body");

            JSONArray bodyJSONArray = bodyJSONObject.getJSONArray("data");

            for(int i=0;i<bodyJSONArray.length();i++) {

                JSONObject bodyItem = (JSONObject) bodyJSONArray.opt(i);

                TuanMyNearestModel tuanMyNearestModel = new TuanMyNearestModel();

                tuanMyNearestModel.setId(bodyItem.getString("id"));
                tuanMyNearestModel.setName(bodyItem.getString("name"));
                tuanMyNearestModel.setDistance(bodyItem.getDouble("distance"));
                // goods_count is read with getString, so a numeric value is stored as its string
                // form rather than as a number.
                tuanMyNearestModel.setGoods_count(bodyItem.getString("goods_count"));

                // As with "sub" in the zone parser, a missing "goods_list" key throws and aborts
                // the parse, while an empty array leaves goods_list unset.
                JSONArray subJSONArray=  bodyItem.getJSONArray("goods_list");

                if(null!=subJSONArray&&subJSONArray.length()>0){
                    List<SubTuanMyNearestModel> goods_list = new ArrayList<SubTuanMyNearestModel>();
                    for(int j=0;j<subJSONArray.length();j++){

                        JSONObject subJSONObject = (JSONObject) subJSONArray.opt(j);
                        SubTuanMyNearestModel subTuanMyNearestModel = new SubTuanMyNearestModel();

                        // Each nested item has the same fields as a goods record in getMainGoods
                        // except supplier_id, which is not read here.
                        subTuanMyNearestModel.setId(subJSONObject.getString("id"));
                        subTuanMyNearestModel.setShow_name(subJSONObject.getString("show_name"));
                        subTuanMyNearestModel.setImg_url(subJSONObject.getString("img_url"));
                        subTuanMyNearestModel.setShop_price(subJSONObject.getDouble("shop_price"));
                        subTuanMyNearestModel.setMarket_price(subJSONObject.getDouble("market_price"));
                        subTuanMyNearestModel.setBuy_count(subJSONObject.getInt("buy_count"));
                        subTuanMyNearestModel.setSupplier(subJSONObject.getString("supplier"));
                        subTuanMyNearestModel.setXpoint(subJSONObject.getString("xpoint"));
                        subTuanMyNearestModel.setYpoint(subJSONObject.getString("ypoint"));
                        subTuanMyNearestModel.setIs_new(subJSONObject.getInt("is_new"));
                        subTuanMyNearestModel.setNo_book(subJSONObject.getInt("no_book"));

                        goods_list.add(subTuanMyNearestModel);

                    }
                    tuanMyNearestModel.setGoods_list(goods_list);

                }
                datas.add(tuanMyNearestModel);

            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
            success = false;
        }catch (Exception pE) {
        }
        return success;
    }



    /**
     * Parses a flat body.data array into the same nested-item model used for goods_list in
     * getMyNearest, field for field, so a field change to that model needs the same change in both
     * readers.
     */
    public boolean getNunMyNearest(List<SubTuanMyNearestModel> datas,JSONObject jsonobject){
        boolean success = false;
        try {
            JSONObject bodyJSONObject = jsonobject.getJSONObject("body");

            JSONArray bodyJSONArray = bodyJSONObject.getJSONArray("data");

            for(int i=0;i<bodyJSONArray.length();i++) {

                JSONObject bodyItem = (JSONObject) bodyJSONArray.opt(i);

                SubTuanMyNearestModel subTuanMyNearestModel = new SubTuanMyNearestModel();

                subTuanMyNearestModel.setId(bodyItem.getString("id"));
                subTuanMyNearestModel.setShow_name(bodyItem.getString("show_name"));
                subTuanMyNearestModel.setImg_url(bodyItem.getString("img_url"));
                subTuanMyNearestModel.setShop_price(bodyItem.getDouble("shop_price"));
                subTuanMyNearestModel.setMarket_price(bodyItem.getDouble("market_price"));
                subTuanMyNearestModel.setBuy_count(bodyItem.getInt("buy_count"));
                subTuanMyNearestModel.setSupplier(bodyItem.getString("supplier"));
                subTuanMyNearestModel.setXpoint(bodyItem.getString("xpoint"));
                subTuanMyNearestModel.setYpoint(bodyItem.getString("ypoint"));
                subTuanMyNearestModel.setIs_new(bodyItem.getInt("is_new"));
                subTuanMyNearestModel.setNo_book(bodyItem.getInt("no_book"));

                datas.add(subTuanMyNearestModel);

            }
            success = true;
        }catch (JSONException pE) {
            Log.v("", "---------------JSONException   " + pE.getMessage());
        }catch (Exception pE) {
        }
        return success;
    }
}
