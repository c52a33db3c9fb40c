/*
 * Process-wide application object that starts the Baidu map, ShareSDK and JPush SDKs at launch. It
 * also holds state that screens hand to one another: route planning results, the city list, detail
 * photos, the avalid_ecv list, the current deal id, the order model and the isShiWu flag. onCreate
 * stores the instance in a static field, so getSingleton returns null only before onCreate has
 * run. The setters keep the references they are given as is.
 */
package com.syririo.apptuan.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.RouteLine;
import com.syririo.apptuan.adapter.TuanDetailPhotoModel;
import com.syririo.apptuan.model.Avalid_ecvModel;
import com.syririo.apptuan.model.OrderModel;
import com.syririo.apptuan.model.ZoneModel;

import java.util.ArrayList;
import java.util.List;

public class TuanApplication extends Application{
	
	
	private static TuanApplication singleton;
	// 保存百度地图驾车路线的规划结果
	public RouteLine routeDrive = null;
	// 保存百度地图步行路线的规划结果
	public RouteLine routeWalk = null;
	// 保存百度地图所有路线的规划结果
	public ArrayList<RouteLine> routeList = new ArrayList<RouteLine>();
	//城市列表
	private List<ZoneModel>zoneDatas;
	//详情图片
	private List<TuanDetailPhotoModel> photoData;
	private List<Avalid_ecvModel>avalid_ecvData;
	//当前团购Id
	private String currentTuanId;
	//订单模型
	private OrderModel orderModel;
	//是否实物
	private boolean isShiWu = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any SDK is started, so getSingleton is non-null from here on for the life of
		// the process.
		singleton = this;
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(this);
		//初始化ShareSDK信息
		ShareSDK.initSDK(this);
		// Both branches turn JPush debug mode off and call init. They differ only in the alias:
		// the fixed "demo_alias" when the domain contains "0750", otherwise null.
		if (ContextData.domain.contains("0750"))
		{
			// 极光推送
			JPushInterface.setDebugMode(false);
			JPushInterface.setAlias(this, "demo_alias", null);
		    JPushInterface.init(this); 
		}
		else
		{
			JPushInterface.setDebugMode(false);
			JPushInterface.setAlias(this, null, null);
			JPushInterface.init(this); 	
		}
		
	    
	}
	
	
	
	/**
	 * 获取手机标识
	 */
    public String getDeviceId_2()
    {
    	String imei="tuan0750android";
    	
    	try
    	{
        	TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	// If the telephony lookup throws, the built-in default string is returned instead. A
        	// null id from the manager is returned as null.
        	imei=manager.getDeviceId();
    	}
    	catch (Exception ex)
    	{
    		
    	}
    	
        return imei;
    }
	
	

	public static TuanApplication getSingleton()
	{
        return singleton;
    }



	public List<ZoneModel> getZoneDatas() {
		return zoneDatas;
	}



	public void setZoneDatas(List<ZoneModel> zoneDatas) {
		this.zoneDatas = zoneDatas;
	}



	public List<TuanDetailPhotoModel> getPhotoData() {
		return photoData;
	}



	public void setPhotoData(List<TuanDetailPhotoModel> photoData) {
		this.photoData = photoData;
	}



	public List<Avalid_ecvModel> getAvalid_ecvData() {
		return avalid_ecvData;
	}



	public void setAvalid_ecvData(List<Avalid_ecvModel> avalid_ecvData) {
		this.avalid_ecvData = avalid_ecvData;
	}



	public String getCurrentTuanId() {
		return currentTuanId;
	}



	public void setCurrentTuanId(String currentTuanId) {
		this.currentTuanId = currentTuanId;
	}

	


	public OrderModel getOrderModel() {
		return orderModel;
	}

	public void setOrderModel(OrderModel orderModel) {
		this.orderModel = orderModel;
	}



	public boolean isShiWu() {
		return isShiWu;
	}



	public void setShiWu(boolean isShiWu) {
		this.isShiWu = isShiWu;
	}
	
}
