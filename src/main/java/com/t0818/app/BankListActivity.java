/*
 * Lists the signed-in user's bank cards in a GridView and lets the user add a card by number or
 * delete one. Each request runs on a plain thread, which builds a URL from a ContextData link plus
 * the user id passed through MD5.MD5, calls httpGet and sends the raw body to handler in a Bundle
 * under "value" with a message code. The handler parses on the main thread: a list response
 * refills data in place and notifies the adapter, while add and delete responses with status 1
 * start initThread again to reload. This activity is passed to BankListAdapter as its
 * OnUserCardListener and also handles the add TextView's clicks.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.interfaces.OnUserCardListener;
import com.syririo.apptuan.adapter.BankListAdapter;
import com.syririo.apptuan.manage.MD5;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import com.syririo.apptuan.model.CardModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends Activity implements OnUserCardListener,View.OnClickListener {

	/**
	 * Shared with the BankListAdapter built in onCreate; the handler refills it with clear and add
	 * rather than assigning a new list.
	 */
	private List<CardModel> data;
	private GridView gv;
	private LoadingDialog loadingdialog;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_U_USER_BANKLIST:
				if (loadingdialog != null && loadingdialog.isShowing()) {
					loadingdialog.dismiss();
				}
				// Any failure, including a null body, is swallowed by the catch below, and the
				// grid keeps what it showed before.
				String re1 = msg.getData().getString("value");
				try {
					JSONObject object = new JSONObject(re1);
					JSONObject body = object.getJSONObject("body");
					JSONArray arr = new JSONArray(body.getString("data"));
					// Cleared only after the envelope parses, so a bad body keeps the old rows,
					// but a bad item partway through leaves a partial list.
					data.clear();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i);
						CardModel item=new CardModel();
						item.setBankName(o.getString("bank_name"));
						item.setCardNo(o.getString("card_no"));
						item.setId(o.getInt("id"));
						item.setCardType(o.getString("card_type"));
						data.add(item);
					}
					
					BankListAdapter adapter=(BankListAdapter) gv.getAdapter();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
				
			case ContextData.MSG_U_ADDBANK:
				if (loadingdialog != null && loadingdialog.isShowing()) {
					loadingdialog.dismiss();
				}
				String re2 = msg.getData().getString("value");
				try {
					JSONObject object = new JSONObject(re2);
					int status=object.getInt("status");
					// Only status 1 triggers a reload; any other status just hides the dialog,
					// with no message.
					if(status==1){
						// The reload runs without the loading dialog, so the grid refreshes
						// quietly.
						new Thread(initThread).start();
					}
				} catch (Exception e) {
				}
				break;
				
			case ContextData.MSG_U_DELBANK:
				if (loadingdialog != null && loadingdialog.isShowing()) {
					loadingdialog.dismiss();
				}
				String re3 = msg.getData().getString("value");
				try {
					JSONObject object = new JSONObject(re3);
					int status=object.getInt("status");
					if(status==1){
						new Thread(initThread).start();
					}
				} catch (Exception e) {
				}
				break;
				
			}
		}
	};

	/**
	 * Reused by every load: each call wraps it in a new Thread, which works because it keeps no
	 * state between runs.
	 */
	private Runnable initThread = new Runnable() {

		@Override
		public void run() {
			SettingManager manager=SettingManager.getSingleton();
			// Appends the hashed user id as the "0750id" query parameter to the card-list
			// endpoint.
			String url=ContextData.LINK_U_CARD_LIST+"&0750id="+MD5.MD5(manager.getUserModel().getId());
			NetworkManage manage=NetworkManage.getInstance();
			String re=manage.httpGet(url);
			// Message.obtain sets handler as the target, so sendToTarget delivers the message to
			// the main thread.
			Message msg=Message.obtain(handler, ContextData.MSG_U_USER_BANKLIST);
			Bundle b=new Bundle();
			b.putString("value", re);
			msg.setData(b);
			msg.sendToTarget();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Created before the first show at the end of onCreate, and reused for every later
		// request.
		loadingdialog = new LoadingDialog(this);
		setContentView(R.layout.activity_bank_list);
		data=new ArrayList<CardModel>();
		gv=(GridView) findViewById(R.id.bankGird);
		BankListAdapter adapter=new BankListAdapter(this, data,this);
		gv.setAdapter(adapter);
		
		ImageView back = (ImageView) findViewById(R.id.daijinquan_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		
		TextView add=(TextView) findViewById(R.id.daijinquan_add);
		add.setOnClickListener(this);
		
		
		loadingdialog.show();
		// Initial load; the handler dismisses the dialog shown just above.
		new Thread(initThread).start();
	}

	

	@Override
	public void OnAddNewCard() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View bankInputView = factory.inflate(R.layout.dialog_bankinput, null);
		final EditText txt=(EditText)bankInputView.findViewById(R.id.txtBankNo);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		
		.setTitle("银行卡录入").setView(bankInputView)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {  

		   
		    }  
		})   
		
		.setNegativeButton("添加",new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {  
		        
		        loadingdialog.show();
		        
		        new Thread(new Runnable() {
					
					@Override
					public void run() {
						SettingManager manager=SettingManager.getSingleton();
						// Uri.encode escapes the entered card number so that characters such as &
						// or spaces cannot break the query string.
						String url=ContextData.LINK_U_CARD_ADD+"&0750id="+MD5.MD5(manager.getUserModel().getId())+"&card_no="+Uri.encode(txt.getText().toString());
						NetworkManage manage=NetworkManage.getInstance();
						String re=manage.httpGet(url);
						Message msg=Message.obtain(handler, ContextData.MSG_U_ADDBANK);
						Bundle b=new Bundle();
						b.putString("value", re);
						msg.setData(b);
						msg.sendToTarget();
					}
				}).start();
		    }   
		}).create();  
		
		alertDialog.show();
	}



	@Override
	public void OnEditCard(Object item) {
		// The item is cast to CardModel, and its id picks the card to delete on the server.
		final CardModel model=(CardModel) item;
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		
		.setTitle("银行卡删除").setMessage("确定要删除选中的银行卡吗？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {  

		   
		    }  
		})   
		
		.setNegativeButton("确定",new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {  
		        
		        loadingdialog.show();
		        
		        new Thread(new Runnable() {
					
					@Override
					public void run() {
						SettingManager manager=SettingManager.getSingleton();
						String url=ContextData.LINK_U_CARD_DEL+"&0750id="+MD5.MD5(manager.getUserModel().getId())+"&id="+model.getId();
						NetworkManage manage=NetworkManage.getInstance();
						String re=manage.httpGet(url);
						Message msg=Message.obtain(handler, ContextData.MSG_U_DELBANK);
						Bundle b=new Bundle();
						b.putString("value", re);
						msg.setData(b);
						msg.sendToTarget();
					}
				}).start();
		    }   
		}).create();   
		
		alertDialog.show();
	}



	@Override
	public void onClick(View v) {
		// The add TextView is the only view given this listener, so every click opens the new-card
		// dialog.
		OnAddNewCard();
	}

}
