/*
 * Runs the order confirmation screen of a group-buy checkout. It loads the order details; shows
 * the price, balance, points, coupon, delivery and activity choices; and submits the order. Every
 * server call is an HTTP POST on a new thread, and its reply returns to the main thread through
 * the shared handler, keyed by a message code, which hands it to a parse method that fills views
 * and fields. The user's choices live in string fields (payment_id, ecv_sn, score, delivery_id,
 * activity_id and two flags); each change re-sends them to the totals endpoint, and submission
 * sends them again. The submit reply's money state decides whether the user goes to a success
 * screen or a pay screen.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.t0818.app.wxapi.OrderPayActivity;
import com.syririo.apptuan.adapter.Payment_listAdapter;
import com.syririo.apptuan.app.TuanApplication;
import com.syririo.apptuan.manage.EditTextHideUtil;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.ActiveModel;
import com.syririo.apptuan.model.Avalid_ecvModel;
import com.syririo.apptuan.model.Payment_listModel;
import com.syririo.apptuan.view.LoadingDialog;
import com.syririo.apptuan.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCheckActivity extends Activity {
    /**
     * Loading dialog shared by all requests. The handler dismisses it when any reply arrives, so
     * the first reply to come back hides it even if other requests are still pending.
     */
    private LoadingDialog dialog;

    private TuanApplication application;
    
    /**
     * Raw reply bodies. httpResult and doneResult are written on a worker thread just before its
     * message is posted, then read by the parse method the handler calls on the main thread.
     * totalResult is instead set in the handler from the message object.
     */
    private String httpResult, totalResult, doneResult;
    /**
     * Endpoints copied from ContextData in onCreate: order details, running totals and order
     * submission.
     */
    private String link, total_link, cardone_link;
    /**
     * Coupons from the details reply. Entries are appended here and never cleared, and the list is
     * also passed to the application object.
     */
    private List<Avalid_ecvModel> avalid_ecvData;    
    /**
     * Backing list for the payment adapter. It is filled once, from fixed entries chosen by domain
     * in analyzeJson.
     */
    private List<Payment_listModel> payment_listData;
    private Payment_listAdapter payment_listAdapter;
    private NetworkManage networkManage;

    private MyListView carcheckZhifuListView;
    private ImageView back;
    private TextView carcheck_submit1, carcheckName, carcheckCount, carcheckZongjia, carcheckdelivery_fee, carcheckShiyongd, carcheckJifen, carcheckDixianCount, carcheckYueCount, carcheckZhifuCount,carcheckDistributionMemo;
    private Button submitorder_submit2;
    private CheckBox carcheckYuecheckBox, submitorderBottomcheckBox;
    private RelativeLayout carcheckZongjiaLayout,carcheckdelivery_feeLayout;
    private EditText carcheckJifenCount;
    /**
     * Order state sent to the server. An empty string means "not chosen", and both request
     * builders skip null or empty values, so an unchosen field is simply not sent. is_credit_all
     * and is_no_sms hold "0" or "1" and are always sent by gotoCarTotal.
     */
    private String consignee,zip,address,memo,ecv_sn = "", score = "" ,is_credit_all = "0" ,payment_id = "",activity_id = "",delivery_id = "",user_consignee_id = "",user_mobile_phone = "",is_no_sms = "0";
    
    private LinearLayout carcheckDistribution;
    private TextView carcheckDistributionText, carcheckDistributionInfo, carcheckDistributionaddress;
    private TextView carcheckActive;
    private LinearLayout carcheckActivePanel;
    /**
     * Activities parsed from the activity list reply. It stays null until a reply with at least
     * one activity arrives, and that is what decides whether a tap fetches the list or reuses it.
     */
    private ActiveModel[] activeModel;
    private String  activeResult;
    
    /**
     * Parallel arrays built from delivery_list: deliveryIds[i] belongs to deliveryNames[i]. Both
     * are null until a details reply with a non-empty list arrives.
     */
    private String[] deliveryIds, deliveryNames;    
    /**
     * Selected indices that preselect a row when the delivery or activity dialog reopens. Both
     * start at 0, the first row.
     */
    private int  deliverycurrentId=0,activecurrentId=0 ;
    
    /**
     * Request code for the coupon screen, matched again in onActivityResult.
     */
    int code = 100;

    /**
     * total_price is the goods price from the details reply and is the basis of the points cap.
     * haixuzhifu is the amount still to pay from the latest totals reply and stays 0 until one
     * arrives.
     */
    private double total_price=0.0,haixuzhifu;
    
    private int goods_type;
    /**
     * Points the user holds, from user_info.score; this is the upper bound for the points field.
     */
    private int scoreMax;
    /**
     * Counts totals requests. Each request carries its own number, so the handler can keep only
     * the newest reply.
     */
    private int totalRequests;

    /**
     * Builds the views, wires the listeners and fills the address block from the extras, then
     * starts the details request and a first totals request in the same pass. initview must run
     * before the listeners and before any setText here, because both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_carcheck);
        initview();
        inintListener();

        Intent intent = getIntent();
        // Extras passed by the previous screen. Any of them may be null; the checks below then
        // leave the view's default text.
        consignee = intent.getStringExtra("consignee");
        zip = intent.getStringExtra("zip");
        address = intent.getStringExtra("address");
        memo = intent.getStringExtra("memo");
        user_mobile_phone = intent.getStringExtra("user_mobile");
        user_consignee_id = intent.getStringExtra("user_consignee_id");

        // Shown only when both values are present, as consignee and zip joined by a space.
        if (consignee != null && zip != null){
            carcheckDistributionInfo.setText(consignee + " " + zip);
        }

        if (address != null){
            carcheckDistributionaddress.setText(address);
        }
        
        // With no memo, the whole memo row is hidden rather than shown blank.
        if (memo != null && !memo.equals("")){
            carcheckDistributionMemo.setText(memo);
        } else {
            LinearLayout carcheckDistributionMemoLayout = (LinearLayout) findViewById(R.id.carcheckDistributionMemoLayout);
            
            carcheckDistributionMemoLayout.setVisibility(View.GONE);
        }
        // Looked up here rather than in initview. analyzeJson toggles this panel, so it must be
        // assigned before the details reply is handled; that holds because the request only starts
        // below.
        carcheckActivePanel = (LinearLayout)findViewById(R.id.carcheckActivePanel);
        
        networkManage = NetworkManage.getInstance();
        application = TuanApplication.getSingleton();

        link = ContextData.LINK_CARCHECK;
        total_link = ContextData.LINK_CARTOTAL;
        cardone_link = ContextData.LINK_CARDONE;

        avalid_ecvData = new ArrayList<Avalid_ecvModel>();
        payment_listData = new ArrayList<Payment_listModel>();
        payment_listAdapter = new Payment_listAdapter(this, payment_listData);
        carcheckZhifuListView.setAdapter(payment_listAdapter);

        // machine_key identifies the device to the server, and every request in this screen sends
        // it.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("machine_key", application.getDeviceId_2()));
        dialog = new LoadingDialog(this);
        dialog.show();

        // The POST blocks, so it runs off the main thread. The reply is passed back through
        // handler as MSG_CARCHECK, and views are only touched there.
        Thread run = new Thread(new Runnable() {
            @Override
            public void run() {
                httpResult = NetworkManage.httpPost(link, params);
                handler.sendEmptyMessage(ContextData.MSG_CARCHECK);
            }
        });
        run.start();
        
        // Requests totals with whatever choices exist now. Nothing is picked yet, so only the
        // flags, the phone and the machine key go out.
        gotoCarTotal();
        
        
    }

    /**
     * Looks up every view in the layout, so it must run after setContentView. The delivery block
     * starts hidden and is shown only when the details reply reports goods_type 1.
     */
    private void initview() {
        back = (ImageView) findViewById(R.id.carcheck_back);
        carcheck_submit1 = (TextView) findViewById(R.id.carcheck_submit1);
        carcheckName = (TextView) findViewById(R.id.carcheckName);
        carcheckCount = (TextView) findViewById(R.id.carcheckCount);
        carcheckZongjia = (TextView) findViewById(R.id.carcheckZongjia);
        carcheckShiyongd = (TextView) findViewById(R.id.carcheckShiyongd);
        
		carcheckActive = (TextView)findViewById(R.id.carcheckactivetxt);
		
        carcheckJifen = (TextView) findViewById(R.id.carcheckJifen);
        carcheckJifenCount = (EditText) findViewById(R.id.carcheckJifenCount);
        carcheckDixianCount = (TextView) findViewById(R.id.carcheckDixianCount);
        carcheckYueCount = (TextView) findViewById(R.id.carcheckYueCount);
        carcheckZhifuCount = (TextView) findViewById(R.id.carcheckZhifuCount);
        carcheckdelivery_fee = (TextView) findViewById(R.id.carcheckdelivery_fee);
        carcheckYuecheckBox = (CheckBox) findViewById(R.id.carcheckYuecheckBox);
        submitorderBottomcheckBox = (CheckBox) findViewById(R.id.submitorderBottomcheckBox);
        carcheckZhifuListView = (MyListView) findViewById(R.id.carcheckZhifuListView);
        carcheckZhifuListView.requestFocus();
        submitorder_submit2 = (Button) findViewById(R.id.submitorder_submit2);
        carcheckZongjiaLayout = (RelativeLayout) findViewById(R.id.carcheckZongjiaLayout);
        carcheckdelivery_feeLayout = (RelativeLayout) findViewById(R.id.carcheckdelivery_feeLayout);
        carcheckDistribution = (LinearLayout) findViewById(R.id.carcheckDistribution);
        carcheckDistribution.setVisibility(View.GONE);
        carcheckDistributionText = (TextView) findViewById(R.id.carcheckDistributionText);
        carcheckDistributionInfo = (TextView) findViewById(R.id.carcheckDistributionInfo);
        carcheckDistributionaddress = (TextView) findViewById(R.id.carcheckDistributionaddress);
        carcheckDistributionMemo = (TextView) findViewById(R.id.carcheckDistributionMemo);

    }

    /**
     * Wires every control. Most handlers update one order field and then call gotoCarTotal, so the
     * shown totals follow each change.
     */
    private void inintListener() {

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Going back reopens SubmitOrderActivity for the current goods id and closes this
                // screen, instead of relying on the back stack.
                Intent intent = new Intent(CarCheckActivity.this, SubmitOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Tuan_id", application.getCurrentTuanId());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
            }
        });

        // Both submit controls run the same submission.
        carcheck_submit1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	
                sumibOder();
            }
        });

        carcheckShiyongd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the coupon picker. The chosen code comes back in onActivityResult under
                // the request code held in code.
                Intent intent = new Intent(CarCheckActivity.this, CashCouponActivity.class);
                startActivityForResult(intent, code);
                overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);

            }
        });

								//点击可以看到已开通的活动列表
		carcheckActive.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// The first tap fetches the activity list. Later taps reparse the saved reply and
				// reopen the dialog without a request. If the first reply held no activities,
				// activeModel stays null and the next tap fetches again.
				if (activeModel == null) {
					dialog.show();	
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
					        params.add(new BasicNameValuePair("goods_id", application.getCurrentTuanId()));
					        params.add(new BasicNameValuePair("machine_key", application.getDeviceId_2()));
					        
							// Sent with the current goods id. The reply is kept in activeResult,
							// so later taps can rebuild the dialog from it.
							activeResult = NetworkManage.httpPost(ContextData.LINK_ACTIVE_LIST, params);
							handler.sendEmptyMessage(ContextData.MSG_GETACTIVE);
						}
					}).start();
				} else {
					analyzeActivity();
				}
				
			}
		});
        
        submitorder_submit2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sumibOder();
            }
        });

        carcheckZhifuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Marks the row in the adapter, records its id and asks for new totals, because
                // the payment method is part of the totals request.
                payment_listAdapter.setSelect(position);
                Payment_listModel payment_listModel = (Payment_listModel) parent.getItemAtPosition(position);
                payment_id = payment_listModel.getId();
                gotoCarTotal();
            }

        });

        // Any change shows the loading dialog, and the totals reply hides it. The flag goes out as
        // "1" when checked and "0" otherwise.
        carcheckYuecheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.show();
                if (isChecked) {
                	is_credit_all="1";
                	gotoCarTotal();	
                } else {
                	is_credit_all="0";
                    gotoCarTotal();
                }

            }

        });

        // Same pattern for is_no_sms, except that no loading dialog is shown here.
        submitorderBottomcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	is_no_sms="1";
                	gotoCarTotal();
                } else {
                	is_no_sms="0";
                	gotoCarTotal();
                }
            }
        });
        
        carcheckJifenCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps score within both the points held and ten times total_price, then refreshes
            // the totals. Example: with scoreMax 500 and total_price 30.0, typing 400 passes the
            // first check but fails 300 >= 400, so the field is reset to 300 and score becomes
            // "300". Clearing the field sets score to "" and sends no request.
            @Override
            public void afterTextChanged(Editable s) {
                score = s.toString();
                if(score != null && !score.equals("")){
                	// Both comparisons parse the typed text, the first as a long and the second as
                	// an int, so the field is expected to hold plain digits.
                	if( scoreMax >= Long.parseLong(score)) {
                		if( total_price*10 >= Integer.parseInt(score)){
                		}else{
                			Toast.makeText(CarCheckActivity.this, "积分抵现不能超过团购价格10%", Toast.LENGTH_SHORT).show();
                			// The cast binds to total_price before the multiply: total_price 12.5
                			// gives (int)12.5*10 = 120, while the check above compared against
                			// 125. setText re-enters this watcher with the new text, and that
                			// nested pass passes both checks and requests totals itself.
                			carcheckJifenCount.setText((int) total_price*10+"");
                			score = (int) total_price*10+"";
                		}
                		// Reached whether or not the cap applied. After a cap, the nested pass has
                		// already sent one request, and the handler's stale-reply check keeps only
                		// the later reply.
                		gotoCarTotal();	
                	}else{
                		Toast.makeText(CarCheckActivity.this, "积分不够", Toast.LENGTH_SHORT).show();
                		// Puts the held points into the field. That re-enters the watcher, which
                		// then applies the price cap and requests totals; this branch itself sends
                		// nothing.
                		carcheckJifenCount.setText(scoreMax+"");
                	}

                }
            }
        });

        // Opens the delivery chooser. The loading dialog shown here is dismissed by the handler
        // when a reply arrives.
        carcheckDistributionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.show();
                showdelivery();
            }
        });
    }

    /**
     * Reports the resume to the mobstat statistics library; onPause reports the matching pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }





    /**
     * Shows deliveryNames as a single-choice list with deliverycurrentId preselected. Picking a
     * row stores its id and index, shows its name and requests totals. deliveryNames must already
     * have been filled by analyzeJson.
     */
    private void showdelivery() {
        new AlertDialog.Builder(CarCheckActivity.this).setTitle("选择配送方式").setSingleChoiceItems(deliveryNames, deliverycurrentId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             	delivery_id = deliveryIds[which];
                 deliverycurrentId  = which ;
               	carcheckDistributionText.setText(deliveryNames[which]);
               	gotoCarTotal();
                dialog.dismiss();
 
            }
        }).show();
    }



    
    
    /**
     * Builds the totals request from the current choices and posts it on a new thread. Optional
     * fields are added only when non-empty; the flags, the phone and the machine key always go.
     * The reply travels in the message object with the request number in arg1, not through a
     * field, so overlapping requests cannot overwrite each other's reply.
     */
    private void gotoCarTotal() {
    	final List<NameValuePair> params = new ArrayList<NameValuePair>();
    	if (payment_id != null && !payment_id.equals("")) {
    		params.add(new BasicNameValuePair("payment_id", payment_id));
    	}

    	params.add(new BasicNameValuePair("is_credit_all", is_credit_all));
    	params.add(new BasicNameValuePair("user_mobile_phone", user_mobile_phone)); 	
    	params.add(new BasicNameValuePair("is_no_sms", is_no_sms));       	
    	
		  if(ecv_sn != null && !ecv_sn.equals("")){
	        	 params.add(new BasicNameValuePair("ecv_sn", ecv_sn));
	        }

	        if(delivery_id != null && !delivery_id.equals("")){
	        	 params.add(new BasicNameValuePair("delivery_id", delivery_id));
	        }
	        
	        if(user_consignee_id != null && !user_consignee_id.equals("")){
	        	 params.add(new BasicNameValuePair("user_consignee_id", user_consignee_id));
	        }
       
	        if(score != null && !score.equals("")){
	        	 params.add(new BasicNameValuePair("score", score));
	        }
	        
	        if(activity_id != null && !activity_id.equals("")){
	        	 params.add(new BasicNameValuePair("activity_id", activity_id));
	        }
	        
	        params.add(new BasicNameValuePair("machine_key", application.getDeviceId_2()));
	        // Pre-incremented on the main thread, where every caller runs. The handler compares
	        // arg1 with the counter, so with calls 1, 2 and 3 in flight, replies 1 and 2 are
	        // dropped whatever order they arrive in.
	        final int request = ++totalRequests;
		Thread run = new Thread(new Runnable() {
	        public void run() {
	            handler.obtainMessage(ContextData.MSG_CARTOTAL, request, 0, NetworkManage.httpPost(total_link, params)).sendToTarget();
	        }
	    });
	    run.start();

    }
    
    /**
     * Submits the order. A payment method is required only when the last totals reply left
     * something to pay; with haixuzhifu at 0, payment_id is not sent. Unlike gotoCarTotal, every
     * field except machine_key is optional here, memo is added, and the reply goes through
     * doneResult and MSG_CARDONE.
     */
    private void sumibOder() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        if (haixuzhifu != 0) {
	        if (payment_id == null || payment_id.equals("")) {
	            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        else
	        	params.add(new BasicNameValuePair("payment_id", payment_id));
        }


    	
        	if (is_credit_all != null && !is_credit_all.equals("")) {
        		params.add(new BasicNameValuePair("is_credit_all", is_credit_all));
        	}

        	if(ecv_sn != null && !ecv_sn.equals("")){
        		params.add(new BasicNameValuePair("ecv_sn", ecv_sn));
	        }

        	if(score != null && !score.equals("")){
        		params.add(new BasicNameValuePair("score", score));
	        }
        	
        	if(activity_id != null && !activity_id.equals("")){
	        	 params.add(new BasicNameValuePair("activity_id", activity_id));
	        }
        	
        	if(is_no_sms != null && !is_no_sms.equals("")){
        		params.add(new BasicNameValuePair("is_no_sms", is_no_sms));
	        }

        	if(delivery_id != null && !delivery_id.equals("")){
        		params.add(new BasicNameValuePair("delivery_id", delivery_id));
	        }

        	if(user_consignee_id != null && !user_consignee_id.equals("")){
        		params.add(new BasicNameValuePair("user_consignee_id", user_consignee_id));
	        }

        	if(user_mobile_phone != null && !user_mobile_phone.equals("")){
        		params.add(new BasicNameValuePair("user_mobile_phone", user_mobile_phone));
	        }

        	if(memo != null && !memo.equals("")){
        		params.add(new BasicNameValuePair("memo", memo));
	        } 	
        
        	params.add(new BasicNameValuePair("machine_key", application.getDeviceId_2()));
        // Dismissed by the handler when the MSG_CARDONE reply arrives. A failed payment check
        // above returns before this line, so no dialog is left open.
        dialog.show();
        Thread run = new Thread(new Runnable() {
            public void run() {
                doneResult = NetworkManage.httpPost(cardone_link, params);
                handler.sendEmptyMessage(ContextData.MSG_CARDONE);
            }
        });

        run.start();

    }

    // 主线程(UI线程)
    // 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
    @SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
        // Created with the activity on the main thread, so handleMessage runs there. It dispatches
        // each reply by msg.what to its parser after hiding the loading dialog. Only the totals
        // case reads its payload from the message; the others read the field the worker wrote
        // before posting.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ContextData.MSG_CARCHECK:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    analyzeJson();
                    break;
                case ContextData.MSG_CARTOTAL:
                    // 只处理最后一次请求的总价，先发的请求晚到的结果丢弃
                    if (msg.arg1 != totalRequests) {
                        break;
                    }
                    // Taken from msg.obj, so the text parsed always belongs to the request that
                    // passed the check above.
                    totalResult = (String) msg.obj;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    analyzeTotal();
                    break;
                case ContextData.MSG_CARDONE:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    analyzeDone();
                    break;
									//活动列表回调处理
				case ContextData.MSG_GETACTIVE:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					analyzeActivity();
					break;
				default:
            }

        }
    };

    /**
     * Parses the details reply. It reads login and status first, then the goods type, the activity
     * flag, count, price, name, points, coupons, the fixed payment list and the delivery list. A
     * missing key throws JSONException, which stops the rest of the parse and shows the
     * load-failure toast; views after the failing key keep their previous text.
     */
    @SuppressWarnings("unchecked")
    private void analyzeJson() {
        try {
            // A null or empty body means the request failed; only a toast is shown and the screen
            // stays open.
            if (httpResult == null || "".equals(httpResult)) {
                Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonobject = new JSONObject(httpResult);
                JSONObject bodyObject = jsonobject.getJSONObject("body");
                JSONObject dataobject = bodyObject.getJSONObject("data");
                // A login value of 0 means the user is not logged in, and the screen is closed.
                int loginState = jsonobject.getInt("login");
                if (loginState == 0) {
                    Toast.makeText(CarCheckActivity.this, "未登录,请重新登录！", Toast.LENGTH_SHORT).show();
                    finish();
                }

                int status = jsonobject.getInt("status");
                String msg = jsonobject.getString("message");

                // Any nonzero status shows the server's message and closes the screen.
                if (status != 0) {
                    Toast.makeText(CarCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                	
                    goods_type = dataobject.getInt("goods_type");
                    // goods_type 1 shows the delivery block and the fee row and switches the total
                    // row's background; any other type hides them. The result is also stored in
                    // the application object through setShiWu.
                    if(goods_type == 1){
                    	carcheckZongjiaLayout.setBackgroundResource(R.drawable.ic_more_item_middle_default);                    	
                    	carcheckDistribution.setVisibility(View.VISIBLE);
                        carcheckdelivery_feeLayout.setVisibility(View.VISIBLE);
                        
                        application.setShiWu(true);
                    }else{
                    	carcheckZongjiaLayout.setBackgroundResource(R.drawable.ic_more_item_bottom_default);
                        carcheckDistribution.setVisibility(View.GONE);
                        carcheckdelivery_feeLayout.setVisibility(View.GONE);
                        
                        application.setShiWu(false);
                    }
                    
                  //有活动时显示活动栏
                    carcheckActivePanel.setVisibility(View.GONE);
                    // The panel is hidden first and shown only when activity_type is present and
                    // equals 1.
                    if(dataobject.has("activity_type")) {
                    	int active_type = dataobject.getInt("activity_type");
                    	if(active_type == 1) {
                    		carcheckActivePanel.setVisibility(View.VISIBLE);
                    	}
                    }
                    
                    /**
                     * 把信息放入展示的textView中
                     * **/
                    int number = dataobject.getInt("number");
                    carcheckCount.setText(number + "");

                    // Kept in total_price as the basis for the points cap. The shown total is
                    // later replaced by goods_total_price from each totals reply.
                    total_price = dataobject.getDouble("total_price");
                    carcheckZongjia.setText(total_price + "元");

                    String goods_name = dataobject.getString("goods_name");
                    carcheckName.setText(goods_name);

                    JSONObject user_info = dataobject.getJSONObject("user_info");
                    
                    // Also shown as the user's points balance.
                    scoreMax = user_info.getInt("score");
                    carcheckJifen.setText("" + scoreMax);

                    JSONArray avalid_ecv = dataobject.getJSONArray("avalid_ecv");
                    /**
                     * 存入现金券数据
                     * **/
                    if (avalid_ecv != null && avalid_ecv.length() > 0) {
                        Avalid_ecvModel avalid_ecvModel;
                        JSONObject itmeJSONObject;
                        for (int i = 0; i < avalid_ecv.length(); i++) {
                            itmeJSONObject = (JSONObject) avalid_ecv.opt(i);
                            avalid_ecvModel = new Avalid_ecvModel();
                            avalid_ecvModel.setSn(itmeJSONObject.getString("sn"));
                            avalid_ecvModel.setName(itmeJSONObject.getString("name"));
                            avalid_ecvModel.setMoney(itmeJSONObject.getString("money"));
                            avalid_ecvData.add(avalid_ecvModel);
                        }
                        application.setAvalid_ecvData(avalid_ecvData);
                    }

                    /**
                     * 存入支付方式数据
                     * **/
            
                    Payment_listModel payment_listModel = new Payment_listModel();
	            	// The payment list is not taken from the reply; it is built from fixed entries
	            	// chosen by substring matches on ContextData.domain. The branches are tested
	            	// in order and the first match wins, so a domain matching several keys gets
	            	// the earliest branch. With no match the list stays empty, and sumibOder then
	            	// refuses to submit while anything remains to pay.
	            	if(ContextData.domain.contains("test.0750tuan")){
	    	            payment_listModel.setId("25");
	    	            payment_listModel.setName("支付宝");
	    	            payment_listModel.setCode("NMalipay");
	    	            payment_listData.add(payment_listModel);
	    	            
	    	            payment_listModel = new Payment_listModel();
	    	            payment_listModel.setId("32");
	    	            payment_listModel.setName("微信安全支付");
	    	            payment_listModel.setCode("WXPay");
	    	            payment_listData.add(payment_listModel);
	    	            // Each branch refreshes the adapter itself after adding its entries.
	    	            payment_listAdapter.notifyDataSetChanged();
	            	}else if(ContextData.domain.contains("shop")){
	    	            payment_listModel.setId("31");
	    	            payment_listModel.setName("支付宝");
	    	            payment_listModel.setCode("NMalipay");
	    	            payment_listData.add(payment_listModel);

	    	            
	    	            Payment_listModel payment_listModel1 = new Payment_listModel();
	    	            payment_listModel1.setId("39");
	    	            payment_listModel1.setName("微信支付");
	    	            payment_listModel1.setCode("WXPay");
	    	            payment_listData.add(payment_listModel1);
	    	            payment_listAdapter.notifyDataSetChanged();
			    	}else if(ContextData.domain.contains("0477")) {
			    		payment_listModel.setId("31");
			    		payment_listModel.setName("支付宝手机安全支付");
			    		payment_listModel.setCode("NMalipay");
			    		payment_listData.add(payment_listModel);
			    		payment_listModel = new Payment_listModel();
			    		payment_listModel.setId("35");
			    		payment_listModel.setName("支付宝WAP版");
			    		payment_listModel.setCode("Walipay");
			    		payment_listData.add(payment_listModel);
			    		payment_listAdapter.notifyDataSetChanged();
			    	} else if(ContextData.domain.contains("qufu")) {
			    		payment_listModel.setId("32");
			    		payment_listModel.setName("财付通网页支付");
			    		payment_listModel.setCode("Wtenpay");
			    		payment_listData.add(payment_listModel);
			    		payment_listModel = new Payment_listModel();
			    		payment_listModel.setId("31");
			    		payment_listModel.setName("支付宝手机钱包支付");
			    		payment_listModel.setCode("NMalipay");
			    		payment_listData.add(payment_listModel);
			    		payment_listAdapter.notifyDataSetChanged();
	            	} else if(ContextData.domain.contains("njtctg")) {
	            		payment_listModel.setId("31");
	        		    payment_listModel.setName("支付宝手机钱包支付");
	        		    payment_listModel.setCode("NMalipay");
	        		    payment_listData.add(payment_listModel);
	        		    payment_listAdapter.notifyDataSetChanged();
	            	} else if(ContextData.domain.contains("tongrentuan")) {
	            		payment_listModel.setId("43");
	        		    payment_listModel.setName("支付宝WAP版");
	        		    payment_listModel.setCode("Walipay");
	        		    payment_listData.add(payment_listModel);
	        		    payment_listAdapter.notifyDataSetChanged();
	            	} else if(ContextData.domain.contains("ntuan")) {
	            		payment_listModel.setId("32");
	        		    payment_listModel.setName("财付通网页支付");
	        		    payment_listModel.setCode("Wtenpay");
	        		    payment_listData.add(payment_listModel);
	        		    payment_listModel = new Payment_listModel();
			    		payment_listModel.setId("31");
			    		payment_listModel.setName("支付宝手机钱包支付");
			    		payment_listModel.setCode("NMalipay");
			    		payment_listData.add(payment_listModel);
	        		    payment_listAdapter.notifyDataSetChanged();
	            	} else if(ContextData.domain.contains("0996")) {
			    		payment_listModel.setId("30");
			    		payment_listModel.setName("支付宝手机支付");
			    		payment_listModel.setCode("NMalipay");
			    		payment_listData.add(payment_listModel);
			    		payment_listModel = new Payment_listModel();
			    		payment_listModel.setId("36");
			    		payment_listModel.setName("微信客户端支付");
			    		payment_listModel.setCode("NMalipay");
			    		payment_listData.add(payment_listModel);
			    		payment_listAdapter.notifyDataSetChanged();
	            	} else if(ContextData.domain.contains("51")) {
	    	            payment_listModel.setId("25");
	    	            payment_listModel.setName("支付宝手机安全支付");
	    	            payment_listModel.setCode("NMalipay");
	    	            payment_listData.add(payment_listModel);
	    	            
	    	            Payment_listModel payment_listModel1 = new Payment_listModel();
	    	            payment_listModel1.setId("28");
	    	            payment_listModel1.setName("微信客户端支付");
	    	            payment_listModel1.setCode("WXPay");
	    	            payment_listData.add(payment_listModel1);
	    	            payment_listAdapter.notifyDataSetChanged();
			    	}
                    
                    /**
                     * 存入配送方式
                     * **/
                    JSONArray delivery_list = dataobject.getJSONArray("delivery_list");
                    // Builds the parallel id and name arrays. When a row's name equals the fixed
                    // name tested below, that row's id becomes delivery_id and totals are
                    // requested. The loop does not stop at a match, so the last matching row wins.
                    if (delivery_list != null && delivery_list.length() > 0) {
                        JSONObject itmeJSONObject;
                        deliveryNames = new String[delivery_list.length()];
                        deliveryIds = new String[delivery_list.length()];
                        for (int i = 0; i < delivery_list.length(); i++) {
                            itmeJSONObject = (JSONObject) delivery_list.opt(i);
                            deliveryIds[i] = itmeJSONObject.getString("id");
                            deliveryNames[i] = itmeJSONObject.getString("name");
                            if(itmeJSONObject.getString("name").equals("申通快递")){
                            	delivery_id = deliveryIds[i] ;
                            	gotoCarTotal();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        	Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Parses the submit reply. The server message is always toasted, and status 0 or 2 counts as
     * success. money_status "2" goes to PaySuccessActivity and any other value to
     * OrderPayActivity; both receive Order_id, and both paths close this screen. Other statuses
     * show the payment-failure toast after the server message.
     */
    private void analyzeDone() {
        try {
            if (doneResult == null || "".equals(doneResult)) {
                Toast.makeText(CarCheckActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonobject = new JSONObject(doneResult);
                JSONObject bodyObject = jsonobject.getJSONObject("body");
                JSONObject dataobject = bodyObject.getJSONObject("data");
                
                /**
                 * 存储订单ID
                * **/
                int status = jsonobject.getInt("status");
                // order_id and money_status are read before status is checked, so a reply missing
                // either key ends in the JSON-failure toast whatever its status.
                String orderId = dataobject.getString("order_id");
                String money_status = dataobject.getString("money_status");
                String msg = jsonobject.getString("message");
                Toast.makeText(CarCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                
                if (status == 0 || status == 2) {
                	if (money_status.equals("2")){
               		 		Intent intent = new Intent(CarCheckActivity.this, PaySuccessActivity.class);
               		 		Bundle bundle = new Bundle();
               		 		bundle.putString("Order_id", orderId);
               		 		intent.putExtras(bundle);
	           		 		startActivity(intent);
	           		 		overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
	           		 		finish();
                	}else {
                		 Intent intent = new Intent(CarCheckActivity.this, OrderPayActivity.class);
	             		 Bundle bundle = new Bundle();
	             		 bundle.putString("Order_id", orderId);
	             		 intent.putExtras(bundle);
	             		 startActivity(intent);
	             		 overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
	             		 finish();
                	}
                } else
                    Toast.makeText(CarCheckActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

	/**
	 * Parses a totals reply into the balance, delivery fee, goods total, amount to pay and points
	 * discount text. The haixuzhifu value set here decides both whether the payment list is shown
	 * and whether sumibOder demands a payment method. A nonzero status closes the screen with the
	 * server message.
	 */
	private void analyzeTotal() {
        if (totalResult == null || "".equals(totalResult)) {
            Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
        }
        try {
            JSONObject jsonobject = new JSONObject(totalResult);
            JSONObject bodyObject = jsonobject.getJSONObject("body");
            JSONObject dataobject = bodyObject.getJSONObject("data");
          
            int status = jsonobject.getInt("status");
            String msg = jsonobject.getString("message");
            if (status != 0) {
                Toast.makeText(CarCheckActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            } else {
            	
            	/**
            	 * 余额
            	 * **/
                double credit = dataobject.getDouble("credit");
                // Amounts are shown as the double's default text plus the 元 suffix, so 12.5 shows
                // as "12.5元" and 12 as "12.0元".
                carcheckYueCount.setText(credit + "元");
                
                /**
            	 * 运费
            	 * **/
                double delivery_fee = dataobject.getDouble("delivery_fee");
                carcheckdelivery_fee.setText(delivery_fee+"元");
                
                /**
            	 * 优惠券抵消
            	 * **/
                dataobject.getDouble("ecv_fee");
                
                /**
            	 * 总价
            	 * **/
                double goods_total_price = dataobject.getDouble("goods_total_price");
                carcheckZongjia.setText(goods_total_price + "元");
                
                /**
            	 * 还需支付
            	 * **/
                haixuzhifu = dataobject.getDouble("total_price");
                carcheckZhifuCount.setText(haixuzhifu + "元");
                
                // When nothing is left to pay, the payment list is hidden, and sumibOder then
                // leaves payment_id out even if a row was picked earlier.
                if (haixuzhifu == 0)
                	carcheckZhifuListView.setVisibility(View.GONE);
                else
                	carcheckZhifuListView.setVisibility(View.VISIBLE);
                
                String l_money_str = dataobject.getString("l_money_str");
                
                // An empty discount text shows "0" rather than a blank row.
                if(l_money_str != null && !l_money_str.equals("")){
                	carcheckDixianCount.setText(l_money_str);
                } else{
                	carcheckDixianCount.setText("0");
                }
            }
        } catch (JSONException e) {
            Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

   /**
    * Parses the saved activity reply and shows a single-choice dialog. The choice array is one
    * entry longer than the activities: index i maps to activeModel[i], and the extra last index
    * means no activity. Example: with two activities, rows 0 and 1 set activity_id to their ids,
    * while row 2 clears activity_id and resets the label. Each choice requests totals and is
    * remembered in activecurrentId for preselection.
    */
   private void analyzeActivity() {
    	if(activeResult == null || "".equals(activeResult)) {
    		Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
    	}
    	try {
    		JSONObject jsonobject = new JSONObject(activeResult);
    		JSONArray active_list = jsonobject.getJSONObject("body").getJSONArray("data");
    		
    		// An empty data array shows no dialog and leaves activeModel as it was.
    		if(active_list != null && active_list.length() > 0) {
    			activeModel = new ActiveModel[active_list.length()];
    			String[] active = new String[activeModel.length+1];
    			for(int i = 0; i < active_list.length(); i++) {
    				JSONObject itmeJSONObject = (JSONObject)active_list.opt(i);
    	    		ActiveModel model = new ActiveModel();
    	    		
    	    		model.setId(itmeJSONObject.getInt("id"));
    	    		model.setName(itmeJSONObject.getString("name"));
    	    		model.setMoney(itmeJSONObject.getDouble("money"));
    	    		
    	    		activeModel[i] = model;
    	    		active[i] = model.getName();
    	    	}
    			
    			active[active.length-1] = "不参与优惠生活";
    			new AlertDialog.Builder(CarCheckActivity.this).setTitle("选择优惠活动").setSingleChoiceItems(active, activecurrentId, new DialogInterface.OnClickListener() {

    	    			@Override
    	    			public void onClick(DialogInterface dialog, int which) {
    	    				// which equals activeModel.length only for the extra last row.
    	    				if(which == activeModel.length) {
    	    					activecurrentId = which;
    	    					// Both request builders treat null like "", so activity_id is no
    	    					// longer sent.
    	    					activity_id = null;
    	    					
    	    					gotoCarTotal();
    	    			        dialog.dismiss();
    	    			        carcheckActive.setText("选择优惠活动 ");
    	    				} else {
    	    					ActiveModel m = activeModel[which];
    	    					
    	    					activecurrentId = which;
    	    					// The label shows the activity name with its money value, for
    	    					// example "name(5.0元)" for money 5.
    	    					activity_id = m.getId()+"";
    	    					
    	    					gotoCarTotal();
    	    			        dialog.dismiss();
    	    			        carcheckActive.setText(m.getName()+"("+m.getMoney()+"元)");
    	    				}
    	    			}
    	    		}).show();
    		}
    	} catch (JSONException e) {
    		Toast.makeText(CarCheckActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
    	} catch (Exception e) {}	
    }

	/**
	 * Handles the coupon picker's reply only for request code code, RESULT_OK and non-null data. A
	 * non-empty ecv_sn requests totals and shows the code in place of the picker label; an empty
	 * or missing one clears ecv_sn without a totals refresh.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(data != null && code == requestCode && RESULT_OK == resultCode){
        	 ecv_sn = data.getStringExtra("ecv_sn") ;
        	 if(ecv_sn != null && !ecv_sn.equals("")){
        		 gotoCarTotal();	
        		 carcheckShiyongd.setText(ecv_sn);	
        	 }
        }
       
    }
	
	/** 
     * 解决点击相应的editText外无法关闭键盘，可以自定义一个EditText，也可以dispatchTouchEvent获取点击区域然后动态判定是否显示键盘 
     */  
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // On each touch down, hides the keyboard when the focused view is an EditText and the
        // touch falls outside it. The event is then passed on as usual, so the touch still reaches
        // its target. EditTextHideUtil is also applied to the points field.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
            View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev)) {  
  
                hideSoftInput(v.getWindowToken());                 
                EditTextHideUtil.editTextHide(this, carcheckJifenCount);  
            }  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
  
    // 判断点击位置是否在当前获得焦点的EditText之外
    private boolean isShouldHideInput(View v, MotionEvent event) {  
        // Compares the view's window coordinates with the touch point, with exclusive bounds.
        // Example: a field at left 100 and top 400, 200 wide and 50 high, spans x 100 to 300 and y
        // 400 to 450. A touch at (50, 420) returns true and one at (150, 420) returns false. No
        // focus, or a focused view that is not an EditText, returns false.
        if (v != null && (v instanceof EditText)) {  
            int[] l = { 0, 0 };  
            v.getLocationInWindow(l);  
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
                    + v.getWidth();  
            if (event.getX() > left && event.getX() < right  
                    && event.getY() > top && event.getY() < bottom) {  
  
                return false;  
            } else {  
                return true;  
            }  
        }  
        return false;  
    }  
  
    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
     * SHOW_FORCED.
     */
    private void hideSoftInput(IBinder token) {  
        if (token != null) {  
            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            in.hideSoftInputFromWindow(token,  
                    InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }
}
