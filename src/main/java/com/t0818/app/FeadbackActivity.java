/*
 * Collects a message and a contact string from two text fields and posts them as form pairs to
 * ContextData.LINK_FEEDBACK on a background thread, then shows the reply on the UI thread. The
 * worker thread writes the raw response into httpResultAdd and then sends what 35 to handler,
 * which reads that field only after the message arrives. The shared params list is cleared and
 * refilled on each valid click before the thread starts. A reply whose status is 0 closes the
 * screen; any other status only shows the server's message.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetWorkState;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeadbackActivity extends Activity {

	/**
	 * Reused across clicks and cleared before each submission, so pairs from earlier attempts
	 * never pile up.
	 */
	private List<NameValuePair> params;
	private LoadingDialog dialog;
	/**
	 * Raw response body, written by the worker thread and read only in the handler's case 35.
	 */
	private String httpResultAdd;
	private NetworkManage networkManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feadback);
		dialog = new LoadingDialog(this);
		params = new ArrayList<NameValuePair>();
		networkManage = NetworkManage.getInstance();
		ImageView back = (ImageView) findViewById(R.id.feadback_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});

		Button feadback_button1 = (Button) findViewById(R.id.feadback_button1);
		final EditText feadback_et1 = (EditText) findViewById(R.id.feadback_et1);
		final EditText feadback_et2 = (EditText) findViewById(R.id.feadback_et2);
		feadback_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = feadback_et1.getText().toString();
				String contact = feadback_et2.getText().toString();
				// Checks run in order (network, then content, then contact), and a request is sent
				// only when all three pass.
				if (!NetWorkState.isNetworkAvailable(FeadbackActivity.this)) {
					Toast.makeText(FeadbackActivity.this, "网络连接失败",
							Toast.LENGTH_SHORT).show();
				} else {
					if (content == null || content.equals("")) {
						Toast.makeText(FeadbackActivity.this, "请内容",
								Toast.LENGTH_SHORT).show();
					} else {
						if (contact == null || contact.equals("")) {
							Toast.makeText(FeadbackActivity.this, "请您的联系方式",
									Toast.LENGTH_SHORT).show();
						} else {
							params.clear();
							params.add(new BasicNameValuePair("message",
									content));
							params.add(new BasicNameValuePair("contact",
									contact));
							// Stays up until the handler's case 35 dismisses it.
							dialog.show();
							Thread runadd = new Thread(new Runnable() {

								@Override
								public void run() {
									httpResultAdd = NetworkManage.httpPost(
											ContextData.LINK_FEEDBACK,
											params);
									// Sent after httpResultAdd is assigned, so the handler reads
									// the finished result.
									handler.sendEmptyMessage(35);
								}

							});
							runadd.start();
						}
					}

				}
			}

		});
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the activity's
	 * main thread, so toasts and dialog dismissal in handleMessage run on the UI thread.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			//反馈返回
			case 35:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null or empty response dismisses the dialog but shows no toast at all.
				if (httpResultAdd != null && !httpResultAdd.equals("")) {
					try {
						JSONObject jsonobject = new JSONObject(httpResultAdd);
						String message = jsonobject.getString("message");
						int status = jsonobject.getInt("status");
						Toast.makeText(FeadbackActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// For example, a reply with status 0 shows its message and finishes the
						// activity, while status 1 shows the message and leaves the form open.
						if (status == 0) {
							FeadbackActivity.this.finish();
						}

					} catch (JSONException e) {
						// Reached on invalid JSON or a missing "message" or "status" key.
						Toast.makeText(FeadbackActivity.this, "反馈失败，请重试",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}

				break;
			default:
				break;
			}
		}

	};
}
