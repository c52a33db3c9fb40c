/*
 * Handles JPush broadcasts for an opened notification or a received custom message. It parses the
 * JSON in the push extras and starts one screen, chosen by the "key" field and given the "value"
 * field. Keys g_list and g_search open TuanLiebiaoActivity with a path or a search keyword, g_info
 * opens TuanDetailActivity with a deal id, and s_info opens ShopDetailAct with an integer id. A
 * broadcast whose extras cannot be parsed, or whose key matches none of these, starts nothing.
 */
package com.syririo.apptuan.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.t0818.app.TuanDetailActivity;
import com.t0818.app.TuanLiebiaoActivity;
import com.syririo.apptuan.shop.ShopDetailAct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * JPush notify响应类
 * 
 * key: g_list 连接到团购列表
 * 		 g_info 连接到团购详情
 * 		 g_search 连接到团购搜索结果
 * 		 s_info 连接到商家详情
 *
 */
public class JPushReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) ||
				JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			{
				Bundle bundle = null;
				JSONObject json = null;
				
				try {
					// 获取json
					bundle = intent.getExtras();
					json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				} catch (Exception ex) {
					// Missing extras, or extra text that is not valid JSON, end handling here with
					// no screen started.
					return ;
				}
				
				// Each key is tested in its own if, so only the branch for the matching key runs.
				// A missing "key" or "value" field throws and is swallowed by the empty catch
				// below.
				try {
					// 连接到团购列表
					if (json.getString("key").equals("g_list")) {
						Intent i = new Intent(context, TuanLiebiaoActivity.class);
						Bundle Tuan_Bundle = new Bundle();
						Tuan_Bundle.putString("Tuan_path",json.getString("value"));
						Tuan_Bundle.putString("Tuan_name", "");
						
						i.putExtras(Tuan_Bundle);
						// The receiver's context is not an Activity, so the new-task flag is
						// needed for startActivity to work from here.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						
						context.startActivity(i);
					}
					
					// 连接到团购详情
					if (json.getString("key").equals("g_info")) {
						Intent i = new Intent(context, TuanDetailActivity.class);
						Bundle Tuan_Bundle = new Bundle();
						Tuan_Bundle.putString("Tuan_id",json.getString("value"));
						
						i.putExtras(Tuan_Bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						
						context.startActivity(i);
					}
					
					// 连接到商家详情
					if (json.getString("key").equals("s_info")) {
						Intent i = new Intent(context, ShopDetailAct.class);
						// getInt accepts a number or a numeric string; anything else throws and no
						// shop screen opens.
						i.putExtra("id",json.getInt("value"));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						
						context.startActivity(i);
					}
					
					// 连接到团购搜索结果
					if (json.getString("key").equals("g_search")) {
						String keyword_tuan_en1 = json.getString("value");
						String keyword_tuan_cn1 = json.getString("value");
						
						//编码搜索关键字
						try {
							// Only this copy of the keyword is URL-encoded (a space becomes "+"),
							// while Tuan_name keeps the raw text. If encoding fails, the raw text
							// is sent in both extras.
							keyword_tuan_en1 = URLEncoder.encode(keyword_tuan_en1, "UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						
						// 连接到团购列表
						Intent i = new Intent(context, TuanLiebiaoActivity.class);
						Bundle Tuan_Bundle = new Bundle();
						Tuan_Bundle.putString("Tuan_path","");
						Tuan_Bundle.putString("Tuan_keyword", keyword_tuan_en1);
						Tuan_Bundle.putString("Tuan_name", keyword_tuan_cn1);
						
						i.putExtras(Tuan_Bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						
						context.startActivity(i);
					}

				} catch (Exception ex) {
					
				}
			}
		}

}
