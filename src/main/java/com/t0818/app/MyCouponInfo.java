/*
 * Shows one coupon's details, fetched from LINK_GROUPBOND_INFO with the id passed in the launching
 * intent. A background thread stores the response in httpResult and posts MSG_GROUPBOND_INFO, and
 * the main-thread handler parses it into the text views. A second thread then downloads the QR
 * code image and posts 37, and the handler puts that bitmap into its view. Tapping the phone text
 * view dials the supplier number kept from the parse.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.manage.TelManager;
import com.syririo.apptuan.view.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponInfo extends Activity{

	private ImageView back,mycouponinfo_qrcode;
	private TextView mycouponinfo_sn,mycouponinfo_tuanName,mycouponinfo_buytime,
	mycouponinfo_endtime,mycouponinfo_state,mycouponinfo_shopName,mycouponinfo_tel,
	mycouponinfo_address;

	private NetworkManage networkManage;
	private int id;
	/**
	 * link is built once in onCreate and also gives isApiHost its reference host. supplier_tel
	 * stays null until the detail response is parsed.
	 */
	private String link,httpResult,supplier_tel;
	private LoadingDialog dialog;
	private Bitmap qrcodeBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_mycouponinfo);
		initview();
		initlistener();
		// A missing extra gives id 0, which is still sent in the request.
		id=getIntent().getIntExtra("id", 0);
		link=ContextData.LINK_GROUPBOND_INFO+"&id="+id;
		dialog=new LoadingDialog(this);
		networkManage=NetworkManage.getInstance();
		dialog.show();
		Thread allrun=new Thread(new Runnable(){
			@Override
			public void run(){
				httpResult=NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_GROUPBOND_INFO);
			}
		}); 
		allrun.start();
	}

	private void initview() {
		back=(ImageView) findViewById(R.id.mycouponinfo_back);
		mycouponinfo_qrcode=(ImageView) findViewById(R.id.mycouponinfo_qrcode); 
		mycouponinfo_sn=(TextView) findViewById(R.id.mycouponinfo_sn);
		mycouponinfo_tuanName=(TextView) findViewById(R.id.mycouponinfo_tuanName);
		mycouponinfo_buytime=(TextView) findViewById(R.id.mycouponinfo_buytime);
		mycouponinfo_endtime=(TextView) findViewById(R.id.mycouponinfo_endtime);
		mycouponinfo_state=(TextView) findViewById(R.id.mycouponinfo_state);
		mycouponinfo_shopName=(TextView) findViewById(R.id.mycouponinfo_shopName);
		mycouponinfo_tel=(TextView) findViewById(R.id.mycouponinfo_tel);
		mycouponinfo_address=(TextView) findViewById(R.id.mycouponinfo_address);
	}

	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		mycouponinfo_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dials whatever number the last parse stored, which is null before the details
				// arrive.
				TelManager.dial(supplier_tel, MyCouponInfo.this);
			}
		});
	}

	/**
	 * An absent or empty response shows a failure toast and leaves the views unfilled.
	 */
	private void analyzeJson(){
		if(httpResult==null||httpResult.equals("")){
			Toast.makeText(this, "加载数据失败！", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONObject jsonobject=new JSONObject(httpResult);
				JSONObject bodyobject=jsonobject.getJSONObject("body");
				JSONObject dataobject=bodyobject.getJSONObject("data");
				
				final String qrcode_url;
				// The top-level status must be an integer and every data field must exist. A
				// missing one throws and shows the failure toast before any view is filled.
				jsonobject.getInt("status");
				String sn=dataobject.getString("sn");
				String goods_name=dataobject.getString("goods_name");
				String create_time=dataobject.getString("create_time");
				String end_time=dataobject.getString("end_time");
				String status2=dataobject.getString("status");
				String supplier_name=dataobject.getString("supplier_name"); 
				supplier_tel=dataobject.getString("supplier_tel");
				String supplier_address=dataobject.getString("supplier_address");
				qrcode_url=dataobject.getString("qrcode_url"); 
				mycouponinfo_sn.setText(sn);
				mycouponinfo_tuanName.setText(goods_name);
				mycouponinfo_buytime.setText(create_time);
				mycouponinfo_endtime.setText(end_time);
				mycouponinfo_state.setText(status2);
				mycouponinfo_shopName.setText(supplier_name);
				mycouponinfo_tel.setText(supplier_tel);
				mycouponinfo_address.setText(supplier_address); 
				// The image is fetched off the main thread after the text is shown, because
				// getHttpBitmap blocks on the network.
				new Thread(new Runnable(){
					@Override
					public void run(){
						qrcodeBitmap=getHttpBitmap(qrcode_url); 
						handler.sendEmptyMessage(37);
					}
				}).start();
				
			} catch (JSONException e) {
				Toast.makeText(this, "加载数据失败！", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				Log.e("Exception", e.getMessage());
			}
		}
	}
	
	/**
	 * Downloads an image with a blocking call. It returns null on any failure, including a
	 * malformed URL, a network error or data that BitmapFactory cannot decode.
	 */
	public Bitmap getHttpBitmap(String url){
		String cookie=SettingManager.getSingleton().getCookie(); 
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			// The session cookie is attached only when the image host matches the detail link's
			// host, so it is not sent to other servers.
			if(cookie!=null&&!cookie.equals("")&&isApiHost(myFileUrl)){
				conn.setRequestProperty("Cookie","PHPSESSID="+cookie);
			}
			InputStream is = conn.getInputStream();  
			bitmap = BitmapFactory.decodeStream(is);  
			is.close();  
			conn.disconnect(); 
		} catch (Exception e) {
			// any failure yields no bitmap and releases the connection
			bitmap = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;  
	}

	/**
	 * Compares hosts ignoring case, so API.host matches api.host. It returns false when link is
	 * unset, when the target has no host, or when link cannot be parsed.
	 */
	private boolean isApiHost(URL target){
		if(link==null||target.getHost()==null){
			return false;
		}
		try {
			return target.getHost().equalsIgnoreCase(new URL(link).getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_GROUPBOND_INFO:
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				analyzeJson();
				break;
			// Dismisses the dialog if it is still showing. When the download produced no bitmap,
			// the image view is left unchanged.
			case 37:
				if (dialog != null && dialog.isShowing()) { 
					dialog.dismiss();
				}
				if(qrcodeBitmap!=null){
					mycouponinfo_qrcode.setImageBitmap(qrcodeBitmap);
				}
				break;
			default:
				break;
			}
		}
	};
}
