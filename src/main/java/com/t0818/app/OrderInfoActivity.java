/*
 * Shows one order and lets the user request or withdraw a refund on its group-buy coupons, in one
 * of three modes chosen by the "action" intent extra. onCreate shows a loading dialog and starts a
 * background thread that fetches JSON by GET into httpResult and then sends the handler a message
 * code. The handler runs on the main thread, dismisses the dialog and calls the matching parser,
 * which fills the views and, in the refund modes, builds one checkable row per coupon. The submit
 * button calls sumit, which turns the checked row tags into POST parameters and posts them on
 * another thread into sumitResult. It then sends a second code, whose handler case reads the
 * status and closes the screen on success.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.Gb_listModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results pass from worker threads to the main thread through the fields httpResult and
 * sumitResult; each worker writes its field before sending its message, so the handler reads a
 * finished value.
 */
public class OrderInfoActivity extends Activity {
	private NetworkManage networkManage;
	/**
	 * Built by the worker thread from a base link plus "&id=" and the order id taken from the
	 * intent.
	 */
	private String link;
	private String sumitResult;
	private String httpResult;
	private String action;
	/**
	 * Order id from the intent; appended to every GET link and sent as the "id" parameter of a
	 * refund request.
	 */
	private String id;
	ImageView orderinfo_back;
	TextView title;
	LinearLayout orderinfo_Layout1,orderinfo_Layout2,orderinfo_bottomLayout;
	/**
	 * Shown in onCreate before the first fetch and in sumit before each post; each handler case
	 * dismisses it before doing anything else, so the spinner closes once a reply arrives.
	 */
	private LoadingDialog dialog;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the workers only post empty messages whose what field tells which
	 * result to read.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 申请退款
			case ContextData.MSG_ORDER_REFUND:
				// Sent after the refund-request POST. An empty result shows the failure toast and
				// leaves the screen open; status 0 shows the success toast and finishes with the
				// same slide-out as the back button; any other status shows the failure toast. A
				// body that is not valid JSON ends the case with no toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				try {
					JSONObject jsonobject = null;
					try {
						if (sumitResult == null || sumitResult.equals("")) {
							Toast.makeText(OrderInfoActivity.this, "退货申请失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						jsonobject = new JSONObject(sumitResult);
					} catch (JSONException e) {
						break;
					}
					try {
						int	status = jsonobject.getInt("status");

						if (status == 0) {
							Toast.makeText(OrderInfoActivity.this, "退货申请成功",
									Toast.LENGTH_SHORT).show();
							finish();
							OrderInfoActivity.this.overridePendingTransition(
									R.anim.anim_stand, R.anim.slide_right_out);

						} else {
							Toast.makeText(OrderInfoActivity.this, "退货申请失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {

					}
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}
				break;
			// 退款订单详情
			case 28:
				// Code 28 is sent after the "cancel" mode fetches the refund view; analyzeJson3
				// renders it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				analyzeJson3();
				break;
				// 取消退款
			case 43:
				// Code 43 follows the cancel-refund POST. Unlike the refund case, the server's
				// "message" text is shown for every status, and only status 0 closes the screen; a
				// missing "status" or "message" key ends the case with no toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				try {
					JSONObject jsonobject = null;
					try {
						if (sumitResult == null || sumitResult.equals("")) {
							Toast.makeText(OrderInfoActivity.this, "退货取消失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						jsonobject = new JSONObject(sumitResult);
					} catch (JSONException e) {
						break;
					}
					try {
						int status = jsonobject.getInt("status");
          
						String message = jsonobject.getString("message");
						Toast.makeText(OrderInfoActivity.this, message,
								Toast.LENGTH_SHORT).show();
						if (status == 0) {
							finish();
							OrderInfoActivity.this.overridePendingTransition(
									R.anim.anim_stand, R.anim.slide_right_out);
						}
					} catch (JSONException e) {
						
					}
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}
				break;
				// 申请退款
			case 53:
				// Code 53 is sent after the "apply" mode fetch; analyzeJson2 builds the selectable
				// coupon rows from it.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				analyzeJson2();
				break;			
				// 订单详情
			case ContextData.MSG_ORDER_INFO:
				// Sent after the "info" mode fetch; analyzeJson renders the read-only order
				// details.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				analyzeJson();
				break;			
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or the framework throws; the title
		// text is then set on the layout's own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderinfo);
		// initview must run before initlistener, which attaches the click listener to the back
		// view found there.
		initview();
		initlistener();
		Intent intent = getIntent();
		// The caller must supply "action", since equals is called on it below; "id" is
		// concatenated into the link as it is, so a missing id becomes the text "null".
		action = intent.getStringExtra("action");
		id = intent.getStringExtra("id");
		dialog = new LoadingDialog(OrderInfoActivity.this);
		networkManage = NetworkManage.getInstance();
		dialog.show();
		
		// The mode decides both the visible layout and the link fetched: "info" shows Layout1 with
		// no bottom bar, "apply" shows Layout2 with the bottom bar, and "cancel" shows Layout2.
		if(action.equals("info")){
			//订单详情
			title.setText("订单详情");
			orderinfo_Layout1.setVisibility(View.VISIBLE);
			orderinfo_Layout2.setVisibility(View.GONE);
			orderinfo_bottomLayout.setVisibility(View.GONE);
			
			// The GET runs off the main thread because Android does not allow network calls there;
			// the result goes into httpResult and the message code tells the handler which parser
			// to run.
			Thread allrun = new Thread(new Runnable() {
				@Override
				public void run() {
					link = ContextData.LINK_ORDER_INFO+"&id="+id;
					httpResult = NetworkManage.httpGet(link);
					handler.sendEmptyMessage(ContextData.MSG_ORDER_INFO);
				}
			});
			allrun.start();

		}else if(action.equals("apply")){
			
			
			//申请退款
			title.setText("申请退款");
			orderinfo_Layout1.setVisibility(View.GONE);
			orderinfo_Layout2.setVisibility(View.VISIBLE);
		
			orderinfo_bottomLayout.setVisibility(View.VISIBLE);
			
			Thread allrun = new Thread(new Runnable() {
				@Override
				public void run() {
					// Fetches the coupons that can be refunded; code 53 sends the reply to
					// analyzeJson2.
					link = ContextData.LINK_ORDER_REFUND+"&id="+id;
					httpResult = NetworkManage.httpGet(link);
			    	handler.sendEmptyMessage(53);
				}
			});
			allrun.start();
			
			
		}else if(action.equals("cancel")){
			//取消退款
			title.setText("退款中");
			orderinfo_Layout1.setVisibility(View.GONE);
			orderinfo_Layout2.setVisibility(View.VISIBLE);
			Thread allrun = new Thread(new Runnable() {
				@Override
				public void run() {
					// Fetches the coupons already in refund; code 28 sends the reply to
					// analyzeJson3.
					link = ContextData.LINK_ORDER_REFUND_VIEW+"&id="+id;
					httpResult = NetworkManage.httpGet(link);
			    	handler.sendEmptyMessage(28);
				}
			});
			allrun.start();
		}
	}
	/**
	 * Looks up only the views that onCreate and the back listener need; the parsers look up their
	 * own views each time they run.
	 */
	private void initview(){
		orderinfo_back = (ImageView) findViewById(R.id.orderinfo_back);
		title = (TextView) findViewById(R.id.orderinfo_title);
		 orderinfo_Layout1=(LinearLayout)findViewById(R.id.orderinfo_Layout1);
		 orderinfo_Layout2=(LinearLayout)findViewById(R.id.orderinfo_Layout2);
		 orderinfo_bottomLayout=(LinearLayout)findViewById(R.id.orderinfo_bottomLayout);
	}
private void initlistener(){
	orderinfo_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closing plays anim_stand with slide_right_out, the same pair used when a refund
			// request or a cancellation succeeds.
			finish();
			OrderInfoActivity.this.overridePendingTransition(
					R.anim.anim_stand, R.anim.slide_right_out);
		}
	});
}
//解析订单详情json数据
private void analyzeJson() {
	// Reads body.data of the "info" reply. Every getString, getDouble, getInt and getJSONArray
	// throws JSONException when its key is missing or has the wrong type, so one absent field
	// skips all remaining view updates and shows the same toast as an empty reply. Only
	// "consignee" is read with opt and may be absent.
	try {
		if (httpResult != null && !httpResult.equals("")) {
			
			JSONObject jsonobject = new JSONObject(httpResult);
			// Expected shape is {"body":{"data":{...}}}; a reply missing either level goes to the
			// JSONException branch.
			JSONObject bodyObject=jsonobject.getJSONObject("body");
			JSONObject dataObject=bodyObject.getJSONObject("data");			
			
			String sn =dataObject.getString("sn");
			String create_time =dataObject.getString("create_time");
			double ecv_money = dataObject.getDouble("ecv_money");
			double order_total_price = dataObject.getDouble("order_total_price");
			double delivery_fee = dataObject.getDouble("delivery_fee");
			double payment_fee = dataObject.getDouble("payment_fee");
			double order_incharge = dataObject.getDouble("order_incharge");
			String payment =dataObject.getString("payment");
			String money_status =dataObject.getString("money_status");
			String goods_status =dataObject.getString("goods_status");
			String mobile_phone_sms =dataObject.getString("mobile_phone_sms");
			String delivery =dataObject.getString("delivery");
			double discount = dataObject.getDouble("discount");
			double order_all_price = dataObject.getDouble("order_all_price");
			String payment_name =dataObject.getString("payment_name");
			String delivery_name =dataObject.getString("delivery_name");
			String order_status_format =dataObject.getString("order_status_format");
			int is_delivery = dataObject.getInt("is_delivery");
			String goods_name =dataObject.getString("goods_name");
			String money_status_format =dataObject.getString("money_status_format");
			String goods_status_format =dataObject.getString("goods_status_format");
			
			
			TextView  orderinfo_Layout1Text1=(TextView) findViewById(R.id.orderinfo_Layout1Text1) ;
			TextView  orderinfo_Layout1Text2=(TextView) findViewById(R.id.orderinfo_Layout1Text2) ;
			TextView  orderinfo_Layout1Text3=(TextView) findViewById(R.id.orderinfo_Layout1Text3) ;
			TextView  orderinfo_Layout1Text4=(TextView) findViewById(R.id.orderinfo_Layout1Text4) ;
			TextView  orderinfo_Layout1Text5=(TextView) findViewById(R.id.orderinfo_Layout1Text5) ;
			TextView  orderinfo_Layout1Text6=(TextView) findViewById(R.id.orderinfo_Layout1Text6) ;
			TextView  orderinfo_Layout1Text7=(TextView) findViewById(R.id.orderinfo_Layout1Text7);
			TextView  orderinfo_Layout1Text8=(TextView) findViewById(R.id.orderinfo_Layout1Text8);
			TextView  orderinfo_Layout1Text9=(TextView) findViewById(R.id.orderinfo_Layout1Text9);
			TextView  orderinfo_Layout1Text10=(TextView) findViewById(R.id.orderinfo_Layout1Text10);
			TextView  orderinfo_Layout1Text11=(TextView) findViewById(R.id.orderinfo_Layout1Text11);
			TextView  orderinfo_Layout1Text12=(TextView) findViewById(R.id.orderinfo_Layout1Text12);
			TextView  orderinfo_Layout1Text13=(TextView) findViewById(R.id.orderinfo_Layout1Text13);
			
 
			  LinearLayout orderinfo_Layout1Layout = (LinearLayout) findViewById(R.id.orderinfo_Layout1Layout);
			  LinearLayout orderinfo_Layout1Layout2 = (LinearLayout) findViewById(R.id.orderinfo_Layout1Layout2);
			//收货人信息
		     Object tempConsignee=  dataObject.opt("consignee");
		     // opt returns whatever is stored under "consignee", or null. Only a JSON object shows
		     // the delivery block; a missing key, JSON null, an array or a string all hide it, so
		     // "consignee":[] hides the block instead of failing.
		     if(tempConsignee instanceof JSONObject){
		    	 JSONObject  consignee=(JSONObject)tempConsignee;
		    	 
		    	 
		    	 orderinfo_Layout1Layout.setVisibility(View.VISIBLE);
		    	 
		    	 
		    	 orderinfo_Layout1Text8.setText(consignee.getString("consignee"));
		    	 orderinfo_Layout1Text9.setText(consignee.getString("zip"));
		    	 orderinfo_Layout1Text10.setText(consignee.getString("mobile_phone"));
		    	 // The four region names are joined with no separator, so "A", "B", "C", "D"
		    	 // become "ABCD"; a missing level ends the render through JSONException.
		    	 orderinfo_Layout1Text11.setText(consignee.getString("region_lv1_name")+consignee.getString("region_lv2_name")+consignee.getString("region_lv3_name")+consignee.getString("region_lv4_name"));
		    	 orderinfo_Layout1Text12.setText(consignee.getString("address"));
		    	 orderinfo_Layout1Text13.setText(goods_status_format);
		     }else{
		    	 //不存在，要隐藏约发收货模块
		    	 orderinfo_Layout1Layout.setVisibility(View.GONE);
		     }
		     
//gb_list 团券列表
		     JSONArray gb_list  = dataObject.getJSONArray("gb_list");
		     
		         // Each coupon's id, sn and status are copied into a model first; the rows are
		         // inflated later, after the header texts are set.
		         List<Gb_listModel > gb_listDatas = new ArrayList<Gb_listModel >();
					// gb_list cannot be null here because getJSONArray throws instead of returning
					// null, so only an empty array reaches the else branch, which hides the list
					// container and row host and shows orderinfo_gb_listImg.
					if (gb_list!= null&&gb_list.length()>0) {
						
						for (int k = 0; k < gb_list.length(); k++) {
							JSONObject itemJObject = gb_list.getJSONObject(k);
							Gb_listModel  gb_listModel  = new Gb_listModel();
							gb_listModel .setId(itemJObject.getInt("id"));
							gb_listModel .setSn(itemJObject.getString("sn"));
							gb_listModel .setStatus(itemJObject.getString("status"));
						
							gb_listDatas.add(gb_listModel );
							
							
						}
					}else{
						LinearLayout orderinfo_gb_listLayout = (LinearLayout) findViewById(R.id.orderinfo_gb_listLayout);
						ImageView orderinfo_gb_listImg=(ImageView) findViewById(R.id.orderinfo_gb_listImg) ;
						orderinfo_gb_listLayout.setVisibility(View.GONE);
						orderinfo_Layout1Layout2.setVisibility(View.GONE);
						orderinfo_gb_listImg.setVisibility(View.VISIBLE);
					}
				
		    	 
		     
		     
			// These texts are set only after the coupon list is parsed, so a bad coupon entry
			// leaves them unfilled.
			orderinfo_Layout1Text1.setText(sn);
			orderinfo_Layout1Text2.setText(goods_name);
			orderinfo_Layout1Text3.setText(create_time);
			orderinfo_Layout1Text4.setText(order_status_format);
			orderinfo_Layout1Text5.setText(money_status_format);
			orderinfo_Layout1Text6.setText(goods_status_format);
			orderinfo_Layout1Text7.setText(mobile_phone_sms);
			
			
			LayoutInflater mInflater = LayoutInflater.from(this);
			
			
			//数据设置
			if (gb_listDatas != null && gb_listDatas.size() > 0) {
				for (int i = 0; i < gb_listDatas.size(); i++) {
					Gb_listModel cb_listModel = gb_listDatas.get(i);

					// With a null parent, the root's layout_ attributes in gb_listitem are not
					// applied; addView then gives the row the container's default layout params.
					View view = mInflater.inflate(R.layout.gb_listitem, null);
					
					
					TextView title = (TextView) view.findViewById(R.id.gb_listitem_textView1) ;
					TextView text = (TextView) view.findViewById(R.id.gb_listitem_textView2);
					
					
					title.setText(cb_listModel.getSn());
					text.setText(cb_listModel.getStatus());
					

					
					
					orderinfo_Layout1Layout2.addView(view);
					
					 // The last row gets the bottom background and the others the middle one. With
					 // three coupons, rows 0 and 1 get ic_more_item_middle_default and row 2 gets
					 // ic_more_item_bottom_default; a single coupon gets only the bottom style.
					 if (i == gb_listDatas.size() - 1) {
						 view.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
					} else {
						view.setBackgroundResource(R.drawable.ic_more_item_middle_default);
					}
					
					
				}
			}
				

					}
		
	        
		else {
			// Reached when the worker's GET left httpResult null or empty.
			Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
					Toast.LENGTH_SHORT).show();
		}

	} catch (JSONException e) {
		
		Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
				Toast.LENGTH_SHORT).show();
	} catch (Exception e) {
		 Log.e("Exception", e.getMessage());
	 
	}
}


//解析申请退款json数据
private void analyzeJson2() {
	// Renders the "apply" reply into Layout2 and wires up the select-all box and the submit
	// button. Each row's checkbox carries the coupon "id" as a string tag; sumit later reads those
	// tags back, so the tags and the row structure are the only link between this parse and the
	// POST.
	try {
		if (httpResult != null && !httpResult.equals("")) {
			
			JSONObject jsonobject = new JSONObject(httpResult);
			JSONObject bodyObject=jsonobject.getJSONObject("body");
			JSONObject dataObject=bodyObject.getJSONObject("data");
			
			int order_id =dataObject.getInt("order_id");
			String order_sn =dataObject.getString("order_sn");
			// The key here is spelled "godos_name"; analyzeJson3 fills the same TextV2 from
			// "goods_name".
			String godos_name =dataObject.getString("godos_name");
			String buy_time =dataObject.getString("buy_time");
			String end_time =dataObject.getString("end_time");
			String supplier_name =dataObject.getString("supplier_name");
			String supplier_address =dataObject.getString("supplier_address");
			String supplier_tel =dataObject.getString("supplier_tel");
			
			
			// The array must be present, even if empty, or the whole render ends in the
			// JSONException branch.
			JSONArray gb_list  = dataObject.getJSONArray("gb_list");
			
			
			
			TextView  orderinfo_Layout2TextV1=(TextView) findViewById(R.id.orderinfo_Layout2TextV1) ;
			TextView  orderinfo_Layout2TextV2=(TextView) findViewById(R.id.orderinfo_Layout2TextV2) ;
			TextView  orderinfo_Layout2TextV3=(TextView) findViewById(R.id.orderinfo_Layout2TextV3) ;
			TextView  orderinfo_Layout2TextV4=(TextView) findViewById(R.id.orderinfo_Layout2TextV4);
			TextView  orderinfo_Layout2TextV5=(TextView) findViewById(R.id.orderinfo_Layout2TextV5) ;
			TextView  orderinfo_Layout2TextV6=(TextView) findViewById(R.id.orderinfo_Layout2TextV6) ;
			TextView  orderinfo_Layout2TextV7=(TextView) findViewById(R.id.orderinfo_Layout2TextV7);
			
			
			// Declared final because the listeners below read it after this method returns.
			final LinearLayout orderinfo_Layout2Layout = (LinearLayout) findViewById(R.id.orderinfo_Layout2Layout);
		
			final LinearLayout orderinfo_bottomLayout2=(LinearLayout)findViewById(R.id.orderinfo_bottomLayout2);
			LinearLayout orderinfo_bottomLayout1=(LinearLayout)findViewById(R.id.orderinfo_bottomLayout1);
			
			
			//团券列表设置
			if (gb_list != null && gb_list.length() > 0) {
				
				 LayoutInflater mInflater = LayoutInflater.from(this);
				for (int k = 0; k < gb_list.length(); k++) {
					JSONObject   itemJObject =   gb_list.getJSONObject(k);
					
					 // gb_listitem2 must keep the CheckBox as the third direct child (index 2) of
					 // a LinearLayout root, because both the select-all listener and sumit cast
					 // getChildAt(2) to CheckBox.
					 View view = mInflater.inflate(R.layout.gb_listitem2, null);
					 TextView title = (TextView) view.findViewById(R.id.gb_listitem2_textView1) ;
					 TextView text = (TextView) view.findViewById(R.id.gb_listitem2_textView2);
					 CheckBox gb_listitem2_Check = (CheckBox) view.findViewById(R.id.gb_listitem2_Check);
					
					 
					 
					 
					 // Besides sn and status, each row's checkbox gets the coupon id as a String
					 // tag, so id 57 becomes "57"; sumit casts the tag straight to String for
					 // groupbond_ids[].
					 title.setText(itemJObject.getString("sn"));
					 text.setText(itemJObject.getString("status"));
					// 设置参数
					 gb_listitem2_Check.setTag(itemJObject.getInt("id")+"");
					 
					 
					 if (k == gb_list.length() - 1) {
						 view.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
					} else {
						view.setBackgroundResource(R.drawable.ic_more_item_middle_default);
					}
					 orderinfo_Layout2Layout.addView(view);
					
				}
			}
			
			// order_id is an int, so +"" turns it into text; setText(int) would treat it as a
			// string resource ID instead.
			orderinfo_Layout2TextV1.setText(order_id+"");
			orderinfo_Layout2TextV2.setText(godos_name);
			orderinfo_Layout2TextV3.setText(buy_time);
			orderinfo_Layout2TextV4.setText(end_time);
			orderinfo_Layout2TextV5.setText(supplier_name);
			orderinfo_Layout2TextV6.setText(supplier_tel);
			orderinfo_Layout2TextV7.setText(supplier_address);
			//底端布局恢复正常
			orderinfo_bottomLayout1.setVisibility(View.VISIBLE);
			// Shows the refund-reason area that analyzeJson3 hides; sumit with type 1 requires at
			// least one reason checked in bottomLayout2.
			orderinfo_bottomLayout2.setVisibility(View.VISIBLE);
			
			CheckBox orderinfo_bottomLayoutCheckAll = (CheckBox) findViewById(R.id.orderinfo_bottomLayoutCheckAll);
			//checkbox点击监听
			orderinfo_bottomLayoutCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads the rows at click time, so every row added above follows the
					// select-all state.
					int  count2 = orderinfo_Layout2Layout.getChildCount(); 
					for(int i = 0 ; i < count2 ; i++){ 
						LinearLayout  layout = (LinearLayout)orderinfo_Layout2Layout.getChildAt(i); 
						CheckBox   box=(CheckBox)layout.getChildAt(2);
						box.setChecked(isChecked);
						
					}
				}
			});
			
			
			
			
			
			Button orderinfo_bottomLayoutButton=(Button) findViewById(R.id.orderinfo_bottomLayoutButton);
			//提交退款申请
			orderinfo_bottomLayoutButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Passes the reason container so that type 1, the refund-request POST, can
						// collect the checked reasons.
						sumit(orderinfo_Layout2Layout,orderinfo_bottomLayout2,1);
					
				}
			});
			
		} else {
			Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
					Toast.LENGTH_SHORT).show();
		}

	} catch (JSONException e) {
		
		Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
				Toast.LENGTH_SHORT).show();
	} catch (Exception e) {
		 Log.e("Exception", e.getMessage());
	 
	}
}


//解析申退款详情json数据
private void analyzeJson3() {
	// Builds rows the same way as analyzeJson2, but for the "cancel" view. The tags carry each
	// coupon's "uncharge_id" instead of "id", the reason area is hidden, the hint text turns
	// orange, and the relabelled button calls sumit with type 2.
	try {
		if (httpResult != null && !httpResult.equals("")) {
			
			JSONObject jsonobject = new JSONObject(httpResult);
			JSONObject bodyObject=jsonobject.getJSONObject("body");
			
			JSONObject dataObject=bodyObject.getJSONObject("data");
			
			int id =dataObject.getInt("id");
			String sn =dataObject.getString("sn");
			String goods_name =dataObject.getString("goods_name");
			String buy_time =dataObject.getString("buy_time");
			String end_time =dataObject.getString("end_time");
			String supplier_name =dataObject.getString("supplier_name");
			String supplier_address =dataObject.getString("supplier_address");
			String supplier_tel =dataObject.getString("supplier_tel");
			
			
			// As in the other parsers, a missing array ends the render before any view is filled.
			JSONArray gb_list  = dataObject.getJSONArray("gb_list");
			
			
			
			TextView  orderinfo_Layout2TextV1=(TextView) findViewById(R.id.orderinfo_Layout2TextV1) ;
			TextView  orderinfo_Layout2TextV2=(TextView) findViewById(R.id.orderinfo_Layout2TextV2) ;
			TextView  orderinfo_Layout2TextV3=(TextView) findViewById(R.id.orderinfo_Layout2TextV3) ;
			TextView  orderinfo_Layout2TextV4=(TextView) findViewById(R.id.orderinfo_Layout2TextV4);
			TextView  orderinfo_Layout2TextV5=(TextView) findViewById(R.id.orderinfo_Layout2TextV5) ;
			TextView  orderinfo_Layout2TextV6=(TextView) findViewById(R.id.orderinfo_Layout2TextV6) ;
			TextView  orderinfo_Layout2TextV7=(TextView) findViewById(R.id.orderinfo_Layout2TextV7);
			
			TextView  orderinfo_Layout2LayoutText=(TextView) findViewById(R.id.orderinfo_Layout2LayoutText);
			
			
			final LinearLayout orderinfo_Layout2Layout = (LinearLayout) findViewById(R.id.orderinfo_Layout2Layout);
		
			LinearLayout orderinfo_bottomLayout2=(LinearLayout)findViewById(R.id.orderinfo_bottomLayout2);
			LinearLayout orderinfo_bottomLayout1=(LinearLayout)findViewById(R.id.orderinfo_bottomLayout1);
			
			
			//团券列表设置
			if (gb_list != null && gb_list.length() > 0) {
				
				 LayoutInflater mInflater = LayoutInflater.from(this);
				for (int k = 0; k < gb_list.length(); k++) {
					JSONObject   itemJObject =   gb_list.getJSONObject(k);
					
					 View view = mInflater.inflate(R.layout.gb_listitem2, null);
					 TextView title = (TextView) view.findViewById(R.id.gb_listitem2_textView1) ;
					 TextView text = (TextView) view.findViewById(R.id.gb_listitem2_textView2);
					 CheckBox gb_listitem2_Check = (CheckBox) view.findViewById(R.id.gb_listitem2_Check);
					
					 
					 
					 
					 // The tag set below comes from "uncharge_id", so sumit type 2 posts those
					 // values as ids[], not the coupon ids.
					 title.setText(itemJObject.getString("sn"));
					 text.setText(itemJObject.getString("status"));
					// 设置参数
					 gb_listitem2_Check.setTag(itemJObject.getInt("uncharge_id")+"");
					 
					 
					 if (k == gb_list.length() - 1) {
						 view.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
					} else {
						view.setBackgroundResource(R.drawable.ic_more_item_middle_default);
					}
					 orderinfo_Layout2Layout.addView(view);
					
				}
			}
			
			orderinfo_Layout2TextV1.setText(id+"");
			orderinfo_Layout2TextV2.setText(goods_name);
			orderinfo_Layout2TextV3.setText(buy_time);
			orderinfo_Layout2TextV4.setText(end_time);
			orderinfo_Layout2TextV5.setText(supplier_name);
			orderinfo_Layout2TextV6.setText(supplier_tel);
			orderinfo_Layout2TextV7.setText(supplier_address);
			// Replaces the list heading with a refund-in-progress notice, coloured text_orange.
			orderinfo_Layout2LayoutText.setText("以下团购正在退款中，您可以取消退款");
			orderinfo_Layout2LayoutText.setTextColor(getResources().getColor(R.color.text_orange));
			
			
			//隐藏退款原因布局
			orderinfo_bottomLayout1.setVisibility(View.GONE);
			// Both bottom rows are hidden because cancelling takes no reasons, and no reason
			// container is passed on.
			orderinfo_bottomLayout2.setVisibility(View.GONE);
			
			CheckBox orderinfo_bottomLayoutCheckAll = (CheckBox) findViewById(R.id.orderinfo_bottomLayoutCheckAll);
			//checkbox点击监听
			orderinfo_bottomLayoutCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					int  count2 = orderinfo_Layout2Layout.getChildCount(); 
					for(int i = 0 ; i < count2 ; i++){ 
						LinearLayout  layout = (LinearLayout)orderinfo_Layout2Layout.getChildAt(i); 
						CheckBox   box=(CheckBox)layout.getChildAt(2);
						box.setChecked(isChecked);
						
					}
				}
			});
			
			
			Button orderinfo_bottomLayoutButton=(Button) findViewById(R.id.orderinfo_bottomLayoutButton);
			orderinfo_bottomLayoutButton.setText("取消退款");
			//取消退款
			orderinfo_bottomLayoutButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Passing null is allowed because the type 2 branch of sumit never reads
						// reasonLayout.
						sumit(orderinfo_Layout2Layout,null,2);
					
				}
			});
			
		} else {
			Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
					Toast.LENGTH_SHORT).show();
		}

	} catch (JSONException e) {
		
		Toast.makeText(OrderInfoActivity.this, "没有更多的数据",
				Toast.LENGTH_SHORT).show();
	} catch (Exception e) {
		 Log.e("Exception", e.getMessage());
	 
	}
}

/**
 * Checks the selections, builds the POST body and starts the post. Type 1 needs at least one
 * checked coupon and one checked reason; type 2 needs at least one checked coupon. A failed check
 * shows a toast and returns before the dialog is shown or any thread is started.
 */
private void sumit(final LinearLayout itemLayout,final LinearLayout reasonLayout,final int type) {

	// Final because the worker thread reads it; it is filled completely before the thread starts
	// and is not changed afterward.
	final List<NameValuePair> params = new ArrayList<NameValuePair>();
	int count = itemLayout.getChildCount();
	if(type==1){
	//申请退款	
	boolean check1=false;
	 // For a refund request the order id goes first, then one groupbond_ids[] pair per checked
	 // coupon, then one refund_reson[] pair per checked reason. With order "9" and coupons "11"
	 // and "13" checked, the list so far is id=9, groupbond_ids[]=11, groupbond_ids[]=13.
	 params.add(new BasicNameValuePair("id", id));
	
	for (int i = 0; i < count; i++) {
		LinearLayout layout = (LinearLayout) itemLayout.getChildAt(i);
		// Requires every child of itemLayout to be a LinearLayout whose third child is the
		// CheckBox built by the parser.
		CheckBox box = (CheckBox) layout.getChildAt(2);
		if (box.isChecked()) {
			String tag = (String) box.getTag();
			 params.add(new BasicNameValuePair("groupbond_ids[]", tag));
			check1 = true;
		}
	}

	if (!check1) {
		Toast.makeText(OrderInfoActivity.this, "请选择团购券", Toast.LENGTH_SHORT)
				.show();
		return;
	}else{
		
		boolean check2 = false;

		// Reason rows differ from coupon rows: each is a LinearLayout whose second child (index 1)
		// is the CheckBox, and its String tag is sent as refund_reson[]. reasonLayout must be
		// non-null here.
		int count2 = reasonLayout.getChildCount();
		for (int i = 0; i < count2; i++) {
			LinearLayout layout = (LinearLayout) reasonLayout.getChildAt(i);

			CheckBox box = (CheckBox) layout.getChildAt(1);
			if (box.isChecked()) {
				String tag =    (String) box.getTag();
				 params.add(new BasicNameValuePair("refund_reson[]", tag));

				check2 = true;
			}
		}
		
		// The coupon pairs already added are dropped with the local list on return, so nothing
		// partial is sent.
		if(!check2){
			Toast.makeText(OrderInfoActivity.this, "退款原因至少要选一项", Toast.LENGTH_SHORT)
			.show();
            return;
		}
		
	}
	}else if(type==2){
		//取消退款
		
		boolean check1=false;
		for (int i = 0; i < count; i++) {
			LinearLayout layout = (LinearLayout) itemLayout.getChildAt(i);
			CheckBox box = (CheckBox) layout.getChildAt(2);
			if (box.isChecked()) {
				String tag = (String) box.getTag();
				 // Cancellation sends only ids[] pairs, one per checked row, with no order id;
				 // rows tagged "4", "5", "6" with the first and last checked send ids[]=4 and
				 // ids[]=6.
				 params.add(new BasicNameValuePair("ids[]", tag));
				check1 = true;
			}
		}
		
		if (!check1) {
			Toast.makeText(OrderInfoActivity.this, "请选择退款的团购券", Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}

	

	

	
	//提交数据到服务器
	dialog.show();
	// The dialog shown just before is dismissed by the handler case. The POST result goes into
	// sumitResult, and the code picks the case that judges it: MSG_ORDER_REFUND for type 1 and 43
	// for type 2.
	Thread refundrun = new Thread(new Runnable() {

		@Override
		public void run() {
			if(type==1){
				
				sumitResult =  NetworkManage
						.httpPost(ContextData.LINK_ORDER_DO_REFUND, params);
				handler.sendEmptyMessage(ContextData.MSG_ORDER_REFUND);
			}else if(type==2){
				
				sumitResult =  NetworkManage
						.httpPost(ContextData.LINK_ORDER_REFUND_CANCEL, params);
				handler.sendEmptyMessage(43);
			}

		}
	});
	refundrun.start();

}


}
