/*
 * Builds the "more" tab, a list of rows that open other screens, clear the download cache, check
 * for a new app version, or share to WeChat Moments. The slow jobs run on plain background
 * threads. Deleting the cache directory stores its result in deleted, and fetching the version
 * JSON stores it in httpVersion. Each thread then posts a numeric code to handler, which runs on
 * the main thread, closes the shared loading dialog and reports the outcome. onActivityCreated
 * must run before any row is clicked because it creates that dialog, and onResume recomputes the
 * cache size label every time the tab is shown.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.service.DownloadService;
import com.syririo.apptuan.utill.FileHelper;
import com.syririo.apptuan.utill.FileManager;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMore extends Fragment implements View.OnClickListener{
	
	//view
	private View mView;
	/**
	 * Row views are looked up in onCreateView, and all of them except the two share rows always
	 * get this fragment as their click listener.
	 */
	private RelativeLayout tabmore_sharesetting;
	private RelativeLayout tabmore_share;
	private LinearLayout tabmore_clearCash;
	private TextView tabmore_clearCashSize;
	private RelativeLayout tabmore_feedback;
	private RelativeLayout tabmore_checkVersion;
	private RelativeLayout tabmore_aboutMe;
	//data
	private NetworkManage networkManage;
	/**
	 * A single dialog serves both the cache clear and the version check, and handler closes it
	 * when either job reports back.
	 */
	private LoadingDialog dialog;
	/**
	 * Holds the raw body from the version request, which the worker thread writes just before
	 * posting 19; null or empty is treated as "already up to date".
	 */
	private String httpVersion;
	/**
	 * Holds the result of the last cache deletion, written on the worker thread and read once code
	 * 47 arrives.
	 */
	boolean deleted;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.tabmore, container,false);
		tabmore_sharesetting=(RelativeLayout) mView.findViewById(R.id.tabmore_sharesetting);
		tabmore_share=(RelativeLayout) mView.findViewById(R.id.tabmore_share);
		// Sharing is offered only when the domain passes this check; for any other domain both
		// share rows are hidden and never get a listener, so their click cases cannot fire.
		if(ContextData.domain.contains("www.0750tuan"))
		{
			tabmore_sharesetting.setOnClickListener(this);
			tabmore_share.setOnClickListener(this);
		}else
		{
			tabmore_sharesetting.setVisibility(View.GONE);
			tabmore_share.setVisibility(View.GONE);
		}
		tabmore_clearCash=(LinearLayout) mView.findViewById(R.id.tabmore_clearCash);
		tabmore_clearCashSize=(TextView) mView.findViewById(R.id.tabmore_clearCashSize);
		tabmore_clearCash.setOnClickListener(this);
		tabmore_feedback=(RelativeLayout) mView.findViewById(R.id.tabmore_feedback);
		tabmore_feedback.setOnClickListener(this);
		tabmore_checkVersion=(RelativeLayout) mView.findViewById(R.id.tabmore_checkVersion);
		tabmore_checkVersion.setOnClickListener(this);
		tabmore_aboutMe=(RelativeLayout) mView.findViewById(R.id.tabmore_aboutMe);
		tabmore_aboutMe.setOnClickListener(this);
		return mView;
	}
	@Override
	public void onResume() {
		super.onResume();
		//更新cash size
		long filesize=FileHelper.getFileSize(FileManager.getSaveFilePath());
		// Sizes are whole units from integer division, so they are truncated: 1536 bytes shows as
		// 1K, and 5,000,000 bytes shows as 4M (5,000,000 / 1,048,576 = 4.77).
		if(filesize<1024)
		{
			tabmore_clearCashSize.setText(filesize+"B");
		}else if(filesize>=1024&&filesize<1024*1024)
		{
			tabmore_clearCashSize.setText(filesize/1024+"K");
		}else if(filesize>=1024*1024)
		{
			tabmore_clearCashSize.setText(filesize/(1024*1024)+"M");
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		networkManage=NetworkManage.getInstance();
		dialog=new LoadingDialog(getActivity());
	}
	/**
	 * The handler is built without a looper argument, so it delivers on the thread that created
	 * the fragment, which lets worker threads pass results back for UI updates. Only codes 19 and
	 * 47 are acted on, and any other what value goes through the switch untouched.
	 */
	final Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            // A reply that comes after the user left has no activity to show it in.
            if(getActivity()==null)
            {
            	return;
            }
            switch (msg.what) {
            // Code 19 means the version check is done. The response must be JSON with a body
            // object holding version, url and content. A missing body or field throws
            // JSONException, which shows the same "already latest" toast as an empty response.
            case 19:
            	if(dialog!=null&&dialog.isShowing())
            	{
            		dialog.dismiss();
            	}
            	if(httpVersion!=null&&!httpVersion.equals(""))
            	{
            		try {
						JSONObject jsonobject=new JSONObject(httpVersion);
						Object obj=jsonobject.getJSONObject("body");
						if(obj instanceof Object[])
						{
							//提示未连接到网络
							Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
						}else
						{
							JSONObject bodyObject=jsonobject.getJSONObject("body");
							if(bodyObject!=null)
							{
								double version=bodyObject.getDouble("version");
								final String url=bodyObject.getString("url");
								String content=bodyObject.getString("content");
								showVersionDialog(version, url, content);
							}else
							{
								Toast.makeText(getActivity(), "亲，已经是最新的版本了噢！", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						Toast.makeText(getActivity(), "亲，已经是最新的版本了噢！", Toast.LENGTH_SHORT).show();
					}catch(Exception e)
					{
						Log.e("Exception", e.getMessage());
					}
            	}else
            	{
            		Toast.makeText(getActivity(), "亲，已经是最新的版本了噢！", Toast.LENGTH_SHORT).show();
            	}
            	break;
            case 47:
            	if(dialog!=null&&dialog.isShowing())
            	{
            		dialog.dismiss();
            	}
            	// If deletion failed, the dialog simply closes with no toast and the size label
            	// keeps its old value.
            	if(deleted)
            	{
            		Toast.makeText(getActivity(), "删除缓存成功", Toast.LENGTH_SHORT).show();
            		tabmore_clearCashSize.setText("0K");
            	}
            	break;
            }  
        };  
    };  
	/**
	 * setContentView runs after show(), so the custom layout replaces whatever content the dialog
	 * installs when it is first shown.
	 */
	private void showVersionDialog(double version, final String url, String content) {
		final AlertDialog dlg=new AlertDialog.Builder(getActivity()).create();
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.versiondialog);
		TextView title=(TextView) window.findViewById(R.id.versiondialog_title);
		TextView contentTv=(TextView) window.findViewById(R.id.versiondialog_content);
		// For example, version 2.1 produces the title "更新  V2.1", because the double is appended
		// with its default string form.
		title.setText("更新  V"+version);
		contentTv.setText(content);
		Button ok=(Button) window.findViewById(R.id.versiondialog_ok);
		Button cancel=(Button) window.findViewById(R.id.versiondialog_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming passes the download URL to DownloadService, along with a display name
				// taken from the first domain substring that matches. The checks run in order, so
				// a domain containing several substrings gets the earliest name, and a domain
				// matching none sends no name extra.
				Intent intent=new Intent(getActivity(),DownloadService.class);
				intent.putExtra("url", url);
				if(ContextData.domain.contains("www.0750tuan"))
				{
					intent.putExtra("name", "0750团购网");
				}else if(ContextData.domain.contains("0477"))
				{
					intent.putExtra("name", "0477团购网");
				}else if(ContextData.domain.contains("51"))
				{
					intent.putExtra("name", "51团购网");
				}else if(ContextData.domain.contains("tongrentuan"))
				{
					intent.putExtra("name", "铜仁团购网");
				}else if(ContextData.domain.contains("ntuan"))
				{
					intent.putExtra("name", "牛团团购网");
				}else if(ContextData.domain.contains("qufu"))
				{
					intent.putExtra("name", "曲阜团购网");
				}else if(ContextData.domain.contains("0996"))
				{
					intent.putExtra("name", "0996团购网");
				}else if(ContextData.domain.contains("0818"))
				{
					intent.putExtra("name", "0818团购");
				}else if(ContextData.domain.contains("njtctg"))
				{
					intent.putExtra("name", "甜城团购");
				}
				getActivity().startService(intent);
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabmore_sharesetting:
			Intent intent=new Intent(getActivity(),ShareActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
		case R.id.tabmore_clearCash:
			// The dialog opens before the thread starts, and the worker reports back with code 47
			// whether or not the deletion succeeded.
			dialog.show();
			dialog.setText("正在清除缓存...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleted=FileHelper.deleteDirectory(FileManager.getSaveFilePath());
					handler.sendEmptyMessage(47);
				}
			}).start();
			break;
		case R.id.tabmore_feedback:
			Intent intent2=new Intent(getActivity(),FeadbackActivity.class);
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
		case R.id.tabmore_share:
			if(ContextData.domain.contains("www.0750tuan"))
			{
				 // The share is a webpage card built from a title, text, link and image URL, and
				 // it is sent only to WeChat Moments.
				 Platform.ShareParams sp = new Platform.ShareParams();
		         sp.setTitle("0750团购网-安卓版客户端正式上线了");
		         sp.setComment("0750团购网-手机App分享");
		         sp.setText("0750团购网最新安卓版app已经上线了，欢迎大家使用并提供宝贵意见，谢谢");
		         sp.setShareType(Platform.SHARE_WEBPAGE);
		         sp.setUrl("http://tuan-share.example/mobile/download.php");
		         sp.setExtInfo("0750团购网app 2.0");
		         sp.setImageUrl("http://www.tuan-share.example/app/Tpl/default/Public/images/form.jpg");
		         //2、设置分享事件监听器
		         Platform wechatMoments =ShareSDK.getPlatform(getActivity(),WechatMoments.NAME);
		         wechatMoments.setPlatformActionListener(new PlatformActionListener() {
		             public void onError(Platform platform, int action, Throwable t) {
			             Message msg=new Message();
		            	 msg.what=-5;
		            	 msg.obj=false;
		            	 handler.sendMessage(msg);
		             }
		             public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			             Message msg=new Message();
		            	 msg.what=5;
		            	 msg.obj=true;
		            	 handler.sendMessage(msg);
		             }
		             public void onCancel(Platform platform, int action) {
			             Message msg=new Message();
		            	 msg.what=-6;
		            	 msg.obj=false;
		            	 handler.sendMessage(msg);
		             }
		         });
		     //3、执行图文分享
		         wechatMoments.share(sp);
			}
			break;
		case R.id.tabmore_checkVersion:
			// The request runs off the main thread, and httpVersion is assigned before code 19 is
			// posted so the handler parses the new response and not an older one.
			dialog.show();
			dialog.setText("正在检查更新...");
			Thread allrun=new Thread(new Runnable() {
				@Override
				public void run() {
					String url=ContextData.LINK_VERSION;
					httpVersion=NetworkManage.httpGet(url);
					handler.sendEmptyMessage(19);
				}
			});
			allrun.start();
			break;
		case R.id.tabmore_aboutMe:
			Intent intent3=new Intent(getActivity(),AboutMeActivity.class);
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
		default:
			break;
		}
	}
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
