/*
 * Runs a form for adding a new delivery address or editing an existing one, with the mode and
 * record id taken from the launching intent. The region database is opened on a worker thread,
 * which then posts message 14. The handler fills the province spinner and either cascades to the
 * first city and area (add mode) or fetches the stored address over HTTP (change mode). The
 * spinner listeners reload the next level each time a level is selected, preselecting the region
 * ids held in fields. Submit validates the inputs, posts them on a worker thread and hands the
 * reply back through the same handler.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.ProviceManager;
import com.syririo.apptuan.view.LoadingDialog;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network and database results come back through one Handler, so fields written by worker
 * threads are read only after the matching message arrives.
 */
public class AddChangeAddressActivity extends Activity {
	private TextView addchangeaddress_title;
	private EditText addchangeaddressName;
	private EditText addchangeaddressPhone;
	private EditText addchangeaddressadrees;
	private EditText addchangeaddressNumber;
	private Button addchangeaddressSubmit;
	private ImageView addchangeaddressback;
	private CheckBox addchangeaddresscheckBox;
	private Spinner spinner_province;// 省
	private Spinner spinner_city;// 市
	private Spinner spinner_zone;// 区
	/**
	 * Raw body of the address-detail GET, written by a worker thread and parsed in analyzeinfo
	 * once MSG_CONSIGNEE_INFO arrives.
	 */
	private String httpResultInfo;
	private String consignee;// 收件人
	private String address;// 地址
	private String zip;// 邮编
	private String mobile_phone;// 手机号码
	/**
	 * Starts empty, the checkbox sets it to "1" or "-1", and analyzeinfo overwrites it with the
	 * server value; getAdd sends it only when it equals "1".
	 */
	private String is_default = "";// 是否是默认地址
	private String region_lv1;// 国家
	/**
	 * In change mode lv2 to lv4 first hold the ids from the server, and the spinner listeners use
	 * lv3 and lv4 to preselect the city and zone once their lists load.
	 */
	private String region_lv2;// 省
	private String region_lv3;// 市
	private String region_lv4;// 区或县
	private NetworkManage networkManage;// 访问网络类
	private LoadingDialog dialog;// 弹出进度条
	private String linkInfo;// 地址详情链接
	private String linkAdd;// 地址添加链接
	private String linkChange;// 地址修改链接
	private String httpResultAdd;// 访问Http返回值
	private String httpResultChange;
	/**
	 * One list reused for every submit; getAdd clears it first, and the worker thread reads it
	 * during the post.
	 */
	private List<NameValuePair> params;// post要提交的数据
	private String id;// 地址存id
	private ProviceManager mProviceManager;// 操作数据库
	private ArrayList<HashMap<String, String>> proList;// Spinner数据集
	private ArrayList<HashMap<String, String>> cityList;// Spinner数据集
	private ArrayList<HashMap<String, String>> areaList;// Spinner数据集
	private String type;
	private String addressResult1;

	/**
	 * 自己定义handler处理线程
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only after openDatabase succeeded, so mProviceManager is ready to query here.
			case 14:// 获取省市区列表
				proList = mProviceManager.queryProvice();
				setSpinnerData(spinner_province, proList, 0);
				// Add mode fills city and area from the first province and first city directly, so
				// all three spinners have data even before any listener fires.
				if (type.equals("Address_type_add")) {
					if (null != proList && proList.size() > 0) {
						String proId = proList.get(0).get("id");
						cityList = mProviceManager.queryCity(proId);
						setSpinnerData(spinner_city, cityList, 0);
					}
					if (null != cityList && cityList.size() > 0) {
						String cityId = cityList.get(0).get("id");
						areaList = mProviceManager.queryArea(cityId);
						setSpinnerData(spinner_zone, areaList, 0);
					}
				} else if (type.equals("Address_type_change")) {
					linkInfo = ContextData.LINK_CONSIGNEE_INFO + id;
					Thread run = new Thread(new Runnable() {
						@Override
						public void run() {
							httpResultInfo = networkManage.httpGet(linkInfo);
							handler.sendEmptyMessage(ContextData.MSG_CONSIGNEE_INFO);
						}
					});
					run.start();
				}
				break;
			case ContextData.MSG_CONSIGNEE_INFO:// 加载地址信息
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();// 取消进度条, 如果使用的是不确定进度条, 在消息传递, 必须使其消失
					}
				}
				analyzeinfo();
				break;
			case ContextData.MSG_REGION_ADD:// 添加收货地址
				// Turns the submit button back on; getAdd turned it off before starting the post.
				addchangeaddressSubmit.setEnabled(true);
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();// 取消进度条, 如果使用的是不确定进度条, 在消息传递, 必须使其消失
					}
				}
				analyzeAdd();
				break;
			case ContextData.MSG_REGION_MODIFY:// 修改收货地址
				addchangeaddressSubmit.setEnabled(true);
				if (null != dialog) {
					if (dialog.isShowing()) {
						dialog.dismiss();// 取消进度条, 如果使用的是不确定进度条, 在消息传递, 必须使其消失
					}
				}
				// A null or empty reply means the post produced no body, so it is reported as a
				// failure without parsing.
				if (null == httpResultChange || httpResultChange.equals("")) {
					Toast.makeText(AddChangeAddressActivity.this, "修改地址失败", Toast.LENGTH_SHORT).show();
				} else {
					analyzeModify();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addchangeaddress);
		networkManage = NetworkManage.getInstance();
		Intent intent = getIntent();
		// Needed only in change mode, where it is appended to both the detail link and the modify
		// link.
		id = intent.getStringExtra("Address_id");// 收获地址id
		type = intent.getStringExtra("Address_type");
		dialog = new LoadingDialog(AddChangeAddressActivity.this);// 初始化进度条
		linkAdd = ContextData.LINK_REGION_ADD;
		linkChange = ContextData.LINK_REGION_MODIFY + id;
		params = new ArrayList<NameValuePair>();
		initview();// 加载控件
		initlistener();// 加载监听事件
		// The database is opened off the main thread; on IOException the toast and finish are
		// posted back to the UI thread, and message 14 is never sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProviceManager = new ProviceManager(AddChangeAddressActivity.this);
					mProviceManager.openDatabase();
					// 加载省级市级详细
					handler.sendEmptyMessage(14);
				} catch (IOException e) {
					// Toast 只能在主线程中显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddChangeAddressActivity.this, "读写出错，请关闭你的USB存储", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		}).start();
	}

	private void initview() {
		addchangeaddressback = (ImageView) findViewById(R.id.addchangeaddressback);
		addchangeaddressName = (EditText) findViewById(R.id.addchangeaddressName);
		addchangeaddressPhone = (EditText) findViewById(R.id.addchangeaddressPhone);
		addchangeaddressadrees = (EditText) findViewById(R.id.addchangeaddressadrees);
		addchangeaddressNumber = (EditText) findViewById(R.id.addchangeaddressNumber);
		addchangeaddressSubmit = (Button) findViewById(R.id.addchangeaddressSubmit);
		addchangeaddresscheckBox = (CheckBox) findViewById(R.id.addchangeaddresscheckBox);
		spinner_province = (Spinner) findViewById(R.id.addchangeaddressprovince);
		spinner_city = (Spinner) findViewById(R.id.addchangeaddresscity);
		spinner_zone = (Spinner) findViewById(R.id.addchangeaddresszone);
		addchangeaddress_title = (TextView) findViewById(R.id.addchangeaddress_title);
		if (type.equals("Address_type_add")) {
			addchangeaddress_title.setText("新增收货信息");
		} else if (type.equals("Address_type_change")) {
			addchangeaddress_title.setText("修改收货信息");
		}

	}

	/**
	 * 监听事件
	 */
	private void initlistener() {
		addchangeaddressback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		});
		addchangeaddressSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAdd();
			}
		});
		addchangeaddresscheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any uncheck stores "-1", which getAdd leaves out of the request.
				if (isChecked) {
					is_default = "1";
				} else {
					is_default = "-1";
				}
			}
		});
		/**
		 * 省级列表的选择事件
		 */
		spinner_province.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saves the chosen province id, replaces the city list, and selects region_lv3 if
				// it is already known or the first city otherwise.
				if (null != proList && proList.size() >= position) {
					if (null != cityList) {
						cityList.clear();
					}
					// 保存选中的省
					region_lv2 = proList.get(position).get("id");
					// 加载下一级
					String proId = proList.get(position).get("id");
					cityList = mProviceManager.queryCity(proId);
					// getIndex returns 0 when the id is missing, so a province with no matching
					// city falls back to its first city.
					if (null != region_lv3) {
						setSpinnerData(spinner_city, cityList, getIndex(cityList, region_lv3));
					} else {
						setSpinnerData(spinner_city, cityList, 0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		/**
		 * 市级列表的选择事件
		 */
		spinner_city.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (null != cityList && cityList.size() >= 0) {
					if (null != areaList) {
						areaList.clear();
					}
					// 保存市的值
					region_lv3 = cityList.get(position).get("id");
					// 加载区县
					String cityId = cityList.get(position).get("id");
					areaList = mProviceManager.queryArea(cityId);
					if (null != region_lv4) {
						setSpinnerData(spinner_zone, areaList, getIndex(areaList, region_lv4));
					} else {
						setSpinnerData(spinner_zone, areaList, 0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		/**
		 * 区县级列表的选择事件
		 */
		spinner_zone.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only records the id; zone is the last level, so nothing else reloads.
				region_lv4 = areaList.get(position).get("id");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 提交添加或修改收货地址
	 */

	private void getAdd() {
		// 重新提交时不保留上次的参数
		params.clear();
		// Inputs are read at submit time; the fields are never cached from typing.
		consignee = addchangeaddressName.getText().toString();
		address = addchangeaddressadrees.getText().toString();
		zip = addchangeaddressNumber.getText().toString();
		mobile_phone = addchangeaddressPhone.getText().toString();
		// 省市区未加载, 或所选的市没有区县时, 没有选中项(-1)
		if (spinner_province.getSelectedItemPosition() < 0 || spinner_city.getSelectedItemPosition() < 0
				|| spinner_zone.getSelectedItemPosition() < 0) {
			Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
			return;
		}
		// The ids are read again from the current spinner positions, so the request always matches
		// what is on screen rather than values left over from loading.
		region_lv2 = proList.get(spinner_province.getSelectedItemPosition()).get("id");
		region_lv3 = cityList.get(spinner_city.getSelectedItemPosition()).get("id");
		region_lv4 = areaList.get(spinner_zone.getSelectedItemPosition()).get("id");
		params.add(new BasicNameValuePair("consignee", consignee));
		// The country level is always sent as "1", whatever region_lv1 holds.
		params.add(new BasicNameValuePair("region_lv1", "1"));
		params.add(new BasicNameValuePair("region_lv2", region_lv2));
		params.add(new BasicNameValuePair("region_lv3", region_lv3));
		params.add(new BasicNameValuePair("region_lv4", region_lv4));
		if (is_default.equals("1"))
			params.add(new BasicNameValuePair("is_default", is_default));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("zip", zip));
		params.add(new BasicNameValuePair("mobile_phone", mobile_phone));
		// The parameters are built before validation; when a check fails nothing is posted, and
		// the next submit clears them again.
		if (null == consignee || consignee.equals("")) {
			Toast.makeText(this, "请输入正确的收货人", Toast.LENGTH_SHORT).show();
		} else if (null == address || address.equals("")) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else if (null == zip || zip.equals("")) {
			Toast.makeText(this, "请输入正确的邮编", Toast.LENGTH_SHORT).show();
		} else if (null == mobile_phone || mobile_phone.equals("")) {
			Toast.makeText(this, "请输入正确的手机", Toast.LENGTH_SHORT).show();
		} else {
			// One post at a time, so the next submit's clear() waits for this post: the reply's
			// handler turns the button back on.
			addchangeaddressSubmit.setEnabled(false);
			// Each mode posts to its own link, and the worker reports back with its own message
			// code so the handler picks the matching parser.
			if (type.equals("Address_type_add")) {
				Thread run = new Thread(new Runnable() {
					@Override
					public void run() {
						httpResultAdd = networkManage.httpPost(linkAdd, params);
						handler.sendEmptyMessage(ContextData.MSG_REGION_ADD);
					}
				});
				run.start();
			} else if (type.equals("Address_type_change")) {
				Thread run = new Thread(new Runnable() {
					@Override
					public void run() {
						httpResultChange = networkManage.httpPost(linkChange, params);
						handler.sendEmptyMessage(ContextData.MSG_REGION_MODIFY);
					}
				});
				run.start();
			}
		}
	}

	/**
	 * 解析修改收货地址信息
	 */

	private void analyzeinfo() {
		if (null == httpResultInfo || httpResultInfo.equals("")) {
			Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The detail reply is URL-decoded as UTF-8 before it is parsed as JSON.
				httpResultInfo = URLDecoder.decode(httpResultInfo, "UTF-8");
				JSONObject jsonobject = new JSONObject(httpResultInfo);
				// getJSONObject throws JSONException when "body" or "data" is missing, and that is
				// caught below and shown as a load failure.
				JSONObject dataobect = jsonobject.getJSONObject("body").getJSONObject("data");
				int login = jsonobject.getInt("login");// 登录状态
				if (null != dataobect) {
					int id = dataobect.getInt("id");
					consignee = dataobect.getString("consignee");
					address = dataobect.getString("address");
					zip = dataobect.getString("zip");
					mobile_phone = dataobect.getString("mobile_phone");
					is_default = dataobect.getString("is_default");
					region_lv1 = dataobect.getString("region_lv1");
					region_lv2 = dataobect.getString("region_lv2");
					region_lv3 = dataobect.getString("region_lv3");
					region_lv4 = dataobect.getString("region_lv4");
					// Name, phone, address and zip are filled from the stored record, and the
					// checkbox is ticked only when the server says this is the default.
					addchangeaddressName.append(consignee);
					addchangeaddressPhone.setText(mobile_phone);
					addchangeaddressadrees.setText(address);
					addchangeaddressNumber.setText(zip);
					if (is_default.equals("1")) {
						addchangeaddresscheckBox.setChecked(true);
					}
					// Only the province is selected here; the province listener then loads the
					// cities and picks region_lv3, and the city listener does the same for
					// region_lv4.
					try {
						if (proList != null && proList.size() > 0) {
							setSpinnerData(spinner_province, proList, getIndex(proList, region_lv2));
						} else {
							setSpinnerData(spinner_province, proList, 0);
						}
					} catch (NumberFormatException e) {
						setSpinnerData(spinner_province, proList, 0);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 解析添加地址返回值
	 */
	private void analyzeAdd() {
		if (null == httpResultAdd || httpResultAdd.equals("")) {
			Toast.makeText(this, "添加地址失败", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The reply must carry "message" and "status"; the message is always shown, and
				// only status 0 closes the screen.
				JSONObject jsonobject = new JSONObject(httpResultAdd);
				String message = jsonobject.getString("message");// 返回标记
				int status = jsonobject.getInt("status");// 返回状态
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				if (status == 0) {
					finish();
					overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
				}
			} catch (JSONException e) {
				Toast.makeText(this, "添加地址失败！", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, "添加地址失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 解析修改地址返回值
	 */
	private void analyzeModify() {
		try {
			JSONObject jsonobject = new JSONObject(httpResultChange);
			String message = jsonobject.getString("message");// 返回标记
			int status = jsonobject.getInt("status");// 返回状态
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// A non-zero status keeps the form open with the server message, so the user can
			// correct the input and submit again.
			if (status == 0) {
				finish();
				overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			}
		} catch (JSONException e) {
			Toast.makeText(this, "修改地址失败！", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "修改地址失败！", Toast.LENGTH_SHORT).show();
			Log.e("Exception", e.getMessage());
		}
	}

	/**
	 * 加载Spinner数据
	 * 
	 * @param mSpinner
	 *            下拉框
	 * @param list
	 *            下拉数据源
	 * @param index
	 *            选中的项
	 */
	protected void setSpinnerData(Spinner mSpinner, List<HashMap<String, String>> list, int index) {
		// A null list leaves the spinner and its current adapter unchanged.
		if (null != list) {
			SimpleAdapter mAdapter = new SimpleAdapter(this, list, android.R.layout.simple_spinner_item,
					new String[] { "name" }, new int[] { android.R.id.text1 });
			mSpinner.setAdapter(mAdapter);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Index 0 is always selected explicitly. Any other index is applied only when it is
			// within the list: with 5 items, index 3 is selected, while index 7 is ignored and the
			// spinner keeps the adapter's default position.
			if (index == 0) {// 列表值为0,选择索引为0的值
				mSpinner.setSelection(index);// 显示列表项
				mSpinner.setSelection(0, true);// 选择列表项
			} else if (index > 0 && index < list.size()) {
				mSpinner.setSelection(index, true);// 选择列表项
			}
		}
	}

	/**
	 * 获取省市区的选择索引
	 */
	protected int getIndex(ArrayList<HashMap<String, String>> mList, String pid) {
		// Linear search by the "id" key that returns the first match. For example, ids "11", "12",
		// "13" with pid "12" give 1; no match or an empty list gives 0.
		int result = 0;
		if (null != mList && mList.size() > 0) {
			String id;
			for (int i = 0; i < mList.size(); i++) {
				id = mList.get(i).get("id");
				if (id.equals(pid)) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 取消数据库连接
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is created on the worker thread, so it can still be null if the activity is
		// destroyed before that thread runs.
		if (null != mProviceManager) {
			mProviceManager.closeDatabase();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press is checked, so the keyboard hides once per tap, and the event is still
		// passed on so the touched view gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can have a keyboard to hide; any other focus, or none, keeps the
		// keyboard as it is.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Example: a field at left 40, top 300, 600 wide and 100 high spans x 40 to 640 and y
			// 300 to 400, so a touch at (50, 350) keeps the keyboard and (50, 450) hides it.
			// Touches exactly on an edge count as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 获取InputMethodManager，隐藏软键盘
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, so there is nothing to hide
		// from.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
