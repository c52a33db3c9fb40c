/*
 * Shows the user's consignee addresses in a CustomListView and lets them add one, set one as
 * default or delete one. Each network call runs on its own background thread, which stores the raw
 * response in a field (httpResult, defaultResult or delectResult) and then posts a message code to
 * handler. The handler then dismisses the loading dialog and parses that field on the main thread.
 * onResume rebuilds the list and refetches every time the screen comes to the front, so an address
 * added on the next screen shows up on return. Deleting needs delete() to store deleteIndex before
 * delectThread() and analyzeDelete() read it.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.AddressAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.AddressModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地址列表界面
public class AddressListActivity extends Activity {

	private ImageView back;
	private Button addresslistAdd;// 新增地址
	private CustomListView customListView;
	private NetworkManage networkManage;

	private AddressAdapter addressAdapter;
	private List<AddressModel> addressModelData;
	/**
	 * List endpoint, set once in onCreate from ContextData.LINK_CONSIGNEE and fetched again on
	 * every onResume.
	 */
	private String link;
	private String linkdelete;
	/**
	 * Raw response bodies, written by worker threads and read by the handler when the matching
	 * message arrives; each holds only the latest result of its own request type.
	 */
	private String defaultResult;
	private String delectResult;
	private String httpResult;
	/**
	 * Taken from the launching intent's "type" extra; analyzeDefault uses it to decide whether a
	 * successful default change closes this screen.
	 */
	private String type;
	/**
	 * Position in addressModelData of the address being deleted; it is used both to build the
	 * delete URL and to remove that row once the server reports success.
	 */
	private int deleteIndex = 1;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addresslist);
		networkManage = NetworkManage.getInstance();
		link = ContextData.LINK_CONSIGNEE;
		type = getIntent().getStringExtra("type");
		initview();
		initlistener();
		// Created here so that it already exists when onResume, which runs after onCreate, shows
		// it.
		dialog = new LoadingDialog(this);
	}

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread; workers send only empty
	 * messages, and the handler reads results from the fields instead.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every case dismisses the dialog before parsing, so it is hidden even when parsing
			// fails or shows an error toast.
			switch (msg.what) {
			case ContextData.MSG_CONSIGNEE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson();
				break;
			case ContextData.MSG_CONSIGNEE_DELETE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeDelete();
				break;
			case ContextData.MSG_CONSIGNEE_DEFAULT:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeDefault();
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh list and adapter on each resume stop refetched rows from being appended after
		// the old ones, because analyzeJson only ever adds to the current list.
		addressModelData = new ArrayList<AddressModel>();
		addressAdapter = new AddressAdapter(AddressListActivity.this, addressModelData);
		customListView.setAdapter(addressAdapter);
		dialog.show();
		Thread run = new Thread(new Runnable() {
			public void run() {
				// Network I/O stays off the main thread, where Android would throw
				// NetworkOnMainThreadException.
				httpResult = networkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_CONSIGNEE);
			}
		});
		run.start();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.addresslistback);
		customListView = (CustomListView) findViewById(R.id.addresslistListView);
		addresslistAdd = (Button) findViewById(R.id.addresslistAdd);
	}

	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		addresslistAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens AddChangeAddressActivity in add mode through the "Address_type" bundle
				// extra; the list reloads in onResume when the user comes back.
				Intent intent = new Intent(AddressListActivity.this,
						AddChangeAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Address_type", "Address_type_add");
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.anim_stand);
			}

		});
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row asks the server to make that address the default: the id is
				// appended to the default endpoint and posted with no body parameters.
				final AddressModel addressModel = (AddressModel) parent
						.getItemAtPosition(position);
				dialog.show();
				Thread run = new Thread(new Runnable() {
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						defaultResult = networkManage.httpPost(
								ContextData.LINK_CONSIGNEE_DEFAULT
										+ addressModel.getId(), params);
						handler.sendEmptyMessage(ContextData.MSG_CONSIGNEE_DEFAULT);
					}
				});
				run.start();
			}
		});
	}

	/**
	 * Confirms before deleting the address at index; an out-of-range index, such as -1, or 3 on a
	 * three-item list, returns without a dialog, and only the 确定 button starts the request.
	 */
	public void delete(int index) {
		deleteIndex = index;
		
		if (index < 0 ||index> (addressModelData.size()-1))
		{
			return;
		}
		
		new AlertDialog.Builder(this).setMessage("确定要删除该收获地址吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delectThread();
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	private void delectThread() {
		// A new LoadingDialog replaces the field each time, so the handler dismisses this one.
		dialog = new LoadingDialog(this);
		dialog.show();
		// Built on the main thread before the worker starts, from the deleteIndex stored by
		// delete().
		linkdelete = ContextData.LINK_CONSIGNEE_DELETE
				+ addressModelData.get(deleteIndex).getId();
		Thread run = new Thread(new Runnable() {
			public void run() {
				delectResult = networkManage.httpGet(linkdelete);
				handler.sendEmptyMessage(ContextData.MSG_CONSIGNEE_DELETE);
			}
		});
		run.start();
	}

	private void analyzeJson() {
		// A null or empty body gets the same retry toast as malformed JSON.
		if (httpResult != null && !httpResult.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(httpResult);
				JSONObject bodyObject = jsonobject.getJSONObject("body");
				JSONArray dataobject = bodyObject.getJSONArray("data");

				// getInt throws if "login" is absent, which sends an otherwise valid response to
				// the JSONException toast.
				int isLog = jsonobject.getInt("login");
				if (dataobject != null && dataobject.length() > 0) {
					for (int i = 0; i < dataobject.length(); i++) {
						// Every field below is read with a strict getter, so one missing key
						// aborts the loop with a toast, and the rows already added stay in the
						// list.
						JSONObject itemObject = dataobject.optJSONObject(i);
						AddressModel addressModel = new AddressModel();
						addressModel.setAddress(itemObject
								.getString("address"));
						addressModel.setConsignee(itemObject
								.getString("consignee"));
						addressModel.setId(itemObject.getInt("id"));
						addressModel.setIs_default(itemObject
								.getInt("is_default"));
						addressModel.setMobile_phone(itemObject
								.getString("mobile_phone"));
						addressModel.setRegion_lv1(itemObject
								.getString("region_lv1"));
						addressModel.setRegion_lv2(itemObject
								.getString("region_lv2"));
						addressModel.setRegion_lv3(itemObject
								.getString("region_lv3"));
						addressModel.setRegion_lv4(itemObject
								.getString("region_lv4"));
						addressModel.setRegion_lv1_name(itemObject
								.getString("region_lv1_name"));
						addressModel.setRegion_lv2_name(itemObject
								.getString("region_lv2_name"));
						addressModel.setRegion_lv3_name(itemObject
								.getString("region_lv3_name"));
						addressModel.setRegion_lv4_name(itemObject
								.getString("region_lv4_name"));
						addressModel.setZip(itemObject.getString("zip"));

						if (addressModelData != null) {
							addressModelData.add(addressModel);
							// Notified after each row, so the list grows as items are parsed.
							addressAdapter.notifyDataSetChanged();
						}
					}
				}

			} catch (JSONException e) {
				Toast.makeText(AddressListActivity.this, "加载失败，请重试",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

			}

		} else {
			Toast.makeText(AddressListActivity.this, "加载失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void analyzeDelete() {
		if (delectResult != null && !delectResult.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(delectResult);
				int status = jsonobject.getInt("status");
				// Status 0 removes the row locally without refetching; status 1 shows a failure
				// toast, and any other status changes nothing.
				if (status == 0) {
					addressModelData.remove(deleteIndex);
					addressAdapter.notifyDataSetChanged();
				} else if (status == 1) {
					Toast.makeText(AddressListActivity.this, "删除地址失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				Log.v("", "--------------analyzeJson!=null" + e.getMessage());
			} catch (Exception e) {

			}

		} else {
			Toast.makeText(AddressListActivity.this, "删除地址失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void analyzeDefault() {
		if (defaultResult != null && !defaultResult.equals("")) {
			try {
				JSONObject jsonobject = new JSONObject(defaultResult);
				int status = jsonobject.getInt("status");
				if (status == 0) {
					// On success the screen closes unless it was opened with type "car_adress", in
					// which case it stays open; non-zero statuses and parse errors are silent.
					if (type == null || !type.equals("car_adress")) {
						finish();
						overridePendingTransition(R.anim.anim_stand,
								R.anim.slide_right_out);
					}
				}

			} catch (JSONException e) {

			} catch (Exception e) {

			}

		} else if (defaultResult == null || defaultResult.equals("")) {
			Toast.makeText(AddressListActivity.this, "加载失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}
}
