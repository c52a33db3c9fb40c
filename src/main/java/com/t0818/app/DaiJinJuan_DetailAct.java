/*
 * Shows the details of one voucher and lets the user add another voucher by its serial number.
 * onCreate reads the "id" extra, shows a loading dialog and starts a worker thread that GETs the
 * detail link. The reply is posted to the handler as message 47, which runs on the main thread,
 * closes the dialog and fills three text views from body.data. The add button opens an input
 * dialog whose confirm button POSTs the serial on another thread and posts message 33. Status 0
 * sets RESULT_OK and finishes, which makes the list screen reload page 1.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiJinJuan_DetailAct extends Activity implements View.OnClickListener{
	private TextView tv_name,tv_index,tv_limit;
	private NetworkManage networkManage;
	/**
	 * Loading dialog for the request in flight; each request replaces it, and the handler
	 * dismisses whichever one the field holds when a reply arrives.
	 */
	private LoadingDialog dialog;
	/**
	 * Voucher id from the starting intent; it is 0 when the extra is missing, and that 0 is still
	 * sent in the request.
	 */
	private int daijin_ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.daijinjuan_detail);
		
		initView();
		networkManage = NetworkManage.getInstance();
		daijin_ID = getIntent().getIntExtra("id", 0);
		dialog = new LoadingDialog(this);
		dialog.show();
		startThread(daijin_ID);
	}

	private void initView(){
		ImageView back = (ImageView) findViewById(R.id.daijinjuan_detail_tv_back);
		TextView add = (TextView) findViewById(R.id.daijinjuan_detail_tv_add);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.daijinjuan_detail_tv_name);
		tv_index = (TextView) findViewById(R.id.daijinjuan_detail_tv_index);
		tv_limit = (TextView) findViewById(R.id.daijinjuan_detail_tv_limit);
	}
	
	/**
	 * Message codes that let the single handler tell the detail reply from the add reply.
	 */
	final private static int get_kinds = 47;
	final private static int add_daijinjuan = 33;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker
	 * threads only post messages into it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case get_kinds:
				try {
					// The dialog is closed before parsing, so it closes even when the reply is
					// malformed.
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					String result = (String) msg.obj;
					if(result !=null && !"".equals(result)){
						// Expected shape is {body:{data:{name, sn, status, available}}}; a missing
						// key throws JSONException, which is only printed, and the views keep
						// their layout text.
						JSONObject jsonobject = new JSONObject(result);
						JSONObject bodyobject = jsonobject.getJSONObject("body");
						JSONObject dataobject = bodyobject.getJSONObject("data");
						
						tv_name.setText(dataobject.getString("name"));
						tv_index.setText(dataobject.getString("sn"));
						tv_limit.setText(dataobject.getString("status"));
						dataobject.getInt("available");
						
					}else{
						Toast.makeText(DaiJinJuan_DetailAct.this, "数据返回为空", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}
				break;
			case add_daijinjuan:
				try {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					
					String result = (String) msg.obj;
					// An empty or unparsable reply ends in the catch blocks, which show a failure
					// toast.
					JSONObject jsonobject = new JSONObject(result);
					int status = jsonobject.getInt("status");
					String message = jsonobject.getString("message");
					// Status 0 means the add worked; RESULT_OK tells the list screen to reload,
					// and any other status shows the server's message text.
					if(status == 0){
						Toast.makeText(DaiJinJuan_DetailAct.this, "添加代金卷成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						// Called after finish so that the closing uses these animations.
						overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
					}else{
						Toast.makeText(DaiJinJuan_DetailAct.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DaiJinJuan_DetailAct.this, "添加代金卷失败，请重试", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(DaiJinJuan_DetailAct.this, "添加代金卷失败，请重试", Toast.LENGTH_SHORT).show();
					Log.e("Exception", e.getMessage());
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取详细的代金卷信息
	 */
	private void startThread(final int id){
		// Network calls run off the main thread, because Android refuses network access on the
		// main thread.
		Thread allrun = new Thread (new Runnable() {
			public void run() {
				String link = ContextData.LINK_ECV_DETAIL+"&id=" + id;
				String result = NetworkManage.httpGet(link);
				// The reply string travels in msg.obj, and the handler casts it back to String.
				Message msg = handler.obtainMessage(get_kinds,result);
				handler.sendMessage(msg);
			}
		});
		allrun.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daijinjuan_detail_tv_back:
			finish();
			overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			break;
		case R.id.daijinjuan_detail_tv_add:
			addDaiJinJuanDialog();  //添加代金卷的对话框
			break;

		default:
			break;
		}
	}
	
	/**
	 * 终端添加代金卷的对话框
	 */
	private void addDaiJinJuanDialog(){
		// The dialog is shown first and its window content then replaced with the custom layout,
		// so the input and buttons are looked up through the window.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.daijinjuan_dialog);
		final EditText et_input = (EditText) window.findViewById(R.id.daijinjuan_dialog_et_input);
		Button btn_yes = (Button) window.findViewById(R.id.daijinjuan_dialog_btn_yes);
		Button btn_cancel = (Button) window.findViewById(R.id.daijinjuan_dialog_btn_cancle);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an exactly empty string is rejected; input made only of spaces is still
				// sent.
				final String str = et_input.getText().toString();
				if("".equals(str)){
					Toast.makeText(DaiJinJuan_DetailAct.this, "序列号不能为空",Toast.LENGTH_SHORT).show();
					return ;
				}
				// Stored in the shared field so that the message-33 branch of the handler
				// dismisses this dialog.
				dialog = new LoadingDialog(DaiJinJuan_DetailAct.this);
				dialog.show();
				Thread allrun = new Thread(new Runnable() {
					public void run() {
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("ecv_sn",str));
						String result = NetworkManage.httpPost(ContextData.LINK_ADD_ECV,params);
						Message msg = handler.obtainMessage(add_daijinjuan,result);
						handler.sendMessage(msg);
					}
				});
				allrun.start();
				// The input dialog closes at once, without waiting for the reply.
				dlg.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}

}
