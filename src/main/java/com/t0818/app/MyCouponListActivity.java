/*
 * Lists the user's coupons for one goods item and lets them redeem a chosen set at one branch.
 * onCreate starts a worker thread that fetches the list and hands it back through handler, and
 * analyzeJson then fills the coupon and branch lists and attaches MyCouponListAdapter. Submitting
 * runs in order: a branch picker (only when there are several branches), then a confirm dialog,
 * then postDeal. postDeal posts on another thread and reports back through the same handler.
 * Worker threads pass results through the httpResult and resultDeal fields. The adapter keeps the
 * outer countSelected, isAll, check-all image and count text in step with its selection map.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.Depart_listModel;
import com.syririo.apptuan.model.MyCouponModel;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团购券列表
 */
public class MyCouponListActivity extends Activity {
	private LinearLayout mycouponlist_Layout1;//上拉的团购券数量布局
	private LinearLayout mycouponlist_Layout2;//未上拉的团购券数量布局
	private LinearLayout mycouponlist_bootomlayout;//底部布局
	private ImageView mycouponlist_checkAllImg;//全选按钮
	private Button mycouponlist_bootomBtn;//底部提交团购券按钮
	
	private ListView listView;
	private ImageView back;//后退按钮
	private TextView  mycouponlist_Layout1Name;//上拉布局团购名称
	private TextView  mycouponlist_Layout1Count;//上拉布局团购券数量
	//接收传过来的数据
	private int goods_id;
	/**
	 * A value of 1 shows the selectable layout with the bottom submit bar, and 2 shows the plain
	 * layout. Any other value sets neither the layouts nor link.
	 */
	private int gb_type;
	/**
	 * Filled from the response body in analyzeJson, not from the intent. It names the goods in the
	 * header and in the confirm dialog.
	 */
	private String goods_name;
	private String supplier_name;
	
	private MyCouponListAdapter myCouponListAdapter;
	/**
	 * Index i here matches key i in the adapter's isSelected map. postDeal relies on this to turn
	 * selected positions into coupon ids.
	 */
	private List<MyCouponModel> myCouponData;
	/**
	 * Its size decides what submit does. With one branch it goes straight to confirmation, with
	 * more it shows a picker, and with none the button does nothing.
	 */
	private List<Depart_listModel> depart_listModelData;
	/**
	 * Set just before every submitCoupon call. Its id is posted as depart_id and its tel is shown
	 * and dialled from the confirm dialog.
	 */
	private Depart_listModel currentDepart;
	//对话框
	private LoadingDialog dialog;
	private String link;//连接
	/**
	 * Written on the fetch thread and read by analyzeJson only after MSG_GROUPBOND_LIST arrives on
	 * the main thread.
	 */
	private String httpResult;//请求返回的结果
	/**
	 * Written on the postDeal thread and read by the handler once MSG_GROUPBONDUSE arrives.
	 */
	private String resultDeal;//处理请求返回的结果
	private NetworkManage networkManage;
	
	/**
	 * Taken from the response body. It is shown and dialled as the second number in the confirm
	 * dialog.
	 */
	private String serivce_tel;
	/**
	 * Flipped by the check-all image, and reset by getSelectedCount whenever the real count says
	 * otherwise.
	 */
	private boolean isAll = false;
	/**
	 * Recomputed only by the adapter's getSelectedCount. While it is zero, submission stops at a
	 * toast.
	 */
	private int countSelected = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycouponlist);
		networkManage = NetworkManage.getInstance();
		// The views must be looked up before initlistener attaches click listeners to them.
		initview();
		initlistener();
		
		Intent intent = getIntent();
		// Both extras fall back to 0 when missing, and a gb_type of 0 matches neither branch
		// below.
		goods_id = intent.getIntExtra("goods_id", 0);
		gb_type = intent.getIntExtra("gb_type", 0);
		supplier_name = intent.getStringExtra("supplier_name");
		myCouponData =new ArrayList<MyCouponModel>();
		depart_listModelData =new ArrayList<Depart_listModel>();
		
		if(gb_type == 1){//上拉布局
			mycouponlist_Layout1.setVisibility(View.VISIBLE);
			mycouponlist_bootomlayout.setVisibility(View.VISIBLE);
			mycouponlist_Layout2.setVisibility(View.GONE);
		}else if(gb_type == 2){//未上拉布局
			mycouponlist_Layout1.setVisibility(View.GONE);
			mycouponlist_bootomlayout.setVisibility(View.GONE);
			mycouponlist_Layout2.setVisibility(View.VISIBLE);
		}
		dialog = new LoadingDialog(this);
		// Stays up until the handler receives MSG_GROUPBOND_LIST.
		dialog.show();
		// The HTTP call runs off the main thread. Its result comes back through httpResult plus an
		// empty message rather than in the message itself.
		Thread  allrun = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(gb_type == 1){
					// For example, goods_id 42 gives LINK_GROUPBOND_LIST followed by
					// "&gb_type=1&goods_id=42".
					link = ContextData.LINK_GROUPBOND_LIST+"&gb_type=1&goods_id="+goods_id;
				}else if(gb_type == 2){
					link = ContextData.LINK_GROUPBOND_LIST+"&gb_type=2&goods_id="+goods_id;
				}
				httpResult = NetworkManage.httpGet(link);
				handler.sendEmptyMessage(ContextData.MSG_GROUPBOND_LIST);
			}
		});
		allrun.start();
	}
	//消息处理
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ContextData.MSG_GROUPBOND_LIST:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Parsing happens here on the main thread because analyzeJson sets adapters and
				// text views.
				analyzeJson();
				break;
			case ContextData.MSG_GROUPBONDUSE:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// A null or empty post result goes straight to the failure toast without parsing.
				if(resultDeal != null && !resultDeal.equals("")){
					try {
						JSONObject jsonobject = new JSONObject(resultDeal);
						String message = jsonobject.getString("message");
						int status = jsonobject.getInt("status");
						// The server's message is shown whatever the status. Only status 0 goes on
						// to close the screen.
						Toast.makeText(MyCouponListActivity.this, message, Toast.LENGTH_SHORT).show();
						// A status of 0 means the coupons were accepted. RESULT_OK is what
						// the caller receives before this screen closes.
						if(status == 0){//成功
							Intent intent = new Intent(MyCouponListActivity.this,MyCouponActivity.class);
							setResult(RESULT_OK, intent);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(MyCouponListActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
					}catch (Exception e) {
						// Non-JSON failures here are only logged, with no toast.
						Log.e("Exception", e.getMessage());
					}
				}else{
					Toast.makeText(MyCouponListActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};
	//控件初始化
	private void initview(){
		back = (ImageView)findViewById(R.id.mycouponlist_back);
		mycouponlist_Layout1 = (LinearLayout)findViewById(R.id.mycouponlist_Layout1);
		mycouponlist_Layout2 = (LinearLayout)findViewById(R.id.mycouponlist_Layout2);
		mycouponlist_bootomlayout = (LinearLayout)findViewById(R.id.mycouponlist_bootomlayout);
		mycouponlist_checkAllImg = (ImageView)findViewById(R.id.mycouponlist_checkAllImg);
		mycouponlist_bootomBtn = (Button)findViewById(R.id.mycouponlist_bootomBtn);
		mycouponlist_Layout1Name = (TextView)findViewById(R.id.mycouponlist_Layout1Name);
		mycouponlist_Layout1Count = (TextView)findViewById(R.id.mycouponlist_Layout1Count);
		listView = (ListView)findViewById(R.id.mycouponlist_listView);
	}
	//监听事件
	private void initlistener(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyCouponListActivity.this.finish();
				// The exit animation is set after finish() so it applies to this screen's closing
				// transition.
				overridePendingTransition(R.anim.anim_stand,R.anim.slide_right_out);
			}
		});
		mycouponlist_checkAllImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 列表未加载时没有适配器
				if(myCouponListAdapter == null){
					return;
				}
				// The flipped flag is pushed to every row. getSelectedCount then resyncs isAll
				// from the real count.
				isAll = !isAll;
				myCouponListAdapter.setSelectedAll(isAll);
			}
		});
		mycouponlist_bootomBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// countSelected only changes through getSelectedCount, which runs after a row tap
				// or check-all.
				if(countSelected == 0){//没有选择团购券
					Toast.makeText(MyCouponListActivity.this, "请选择团购券", Toast.LENGTH_SHORT).show();
				}else{
					if(depart_listModelData.size() == 1){//只有一个分店
						currentDepart = depart_listModelData.get(0);
						submitCoupon();
					}else if(depart_listModelData.size() > 1){//多个分店
						getDepart_list();
					}
				}
				
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // The tag is the ViewHolder that getView attached when it inflated this row.
                MyCouponListAdapter.ViewHolder holder = (MyCouponListAdapter.ViewHolder) view.getTag();
                holder.mycouponlistadapter_checkbox.toggle();
                // The row position is the key into isSelected, so the map keeps the checkbox state
                // after the row view is recycled.
                myCouponListAdapter.isSelected.put(Integer.valueOf(position),
                        Boolean.valueOf(holder.mycouponlistadapter_checkbox.isChecked()));
                myCouponListAdapter.notifyDataSetChanged();
                // Recounting updates countSelected, the check-all image and the count text above
                // the list.
                myCouponListAdapter.getSelectedCount();
            }
        });
	}
	
	/**
	 * Builds the confirm dialog from goods_name, countSelected, currentDepart and serivce_tel.
	 * currentDepart must already be set by the caller.
	 */
	private void submitCoupon(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.submit_coupon);
		TextView name = (TextView)window.findViewById(R.id.submit_couponname);
		TextView submit_couponcount = (TextView)window.findViewById(R.id.submit_couponcount);
		TextView phone1 = (TextView)window.findViewById(R.id.submit_coupontextView1);
		TextView phone2 = (TextView)window.findViewById(R.id.submit_coupontextView2);
		Button ok= (Button)window.findViewById(R.id.submit_couponok);
		Button cancel= (Button)window.findViewById(R.id.submit_couponcancel);
		Html.fromHtml("你即将验证<font size='3' color =#d0051d>"+goods_name+"</font>的团购券("+countSelected+"张)<font size='3' color =#d0051d>请到商家店面并与商家确认团购券可以消费验证的情况下可以使用团购券!</font>不小心点错了？");
        
		name.setText(goods_name);
		// For example, three selected coupons show as "的团购券(3)张".
		submit_couponcount.setText("的团购券("+countSelected+")张");
		phone1.setText(currentDepart.getTel());
		phone2.setText(serivce_tel);
		
		phone1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialler, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + currentDepart.getTel()));
				startActivity(intent); 
			}
		});
		phone2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + serivce_tel));
				startActivity(intent); 
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The post starts before the dialog closes. The loading dialog then covers the
				// wait for the reply.
				postDeal();
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * Collects one gb_ids[] pair per selected position, then depart_id. For example, selections
	 * {0:true,1:false,2:true} with coupon ids 11, 12, 13 and branch 5 post gb_ids[]=11,
	 * gb_ids[]=13, depart_id=5.
	 */
	private void postDeal(){
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < myCouponListAdapter.isSelected.size(); i++) {
			// Keys 0 to n-1 are all filled by the adapter constructor, so this unboxing always
			// finds a value.
			if (myCouponListAdapter.isSelected.get(i)) {
				MyCouponModel myCouponModel = myCouponData.get(i);
				params.add(new BasicNameValuePair("gb_ids[]", myCouponModel.getId()+""));
			}
		}
		params.add(new BasicNameValuePair("depart_id", currentDepart.getId()+""));
		// Reuses the same loading dialog. The MSG_GROUPBONDUSE handler dismisses it.
		dialog.show();
		Thread  allrun = new Thread(new Runnable() {
			
			@Override
			public void run() {
				resultDeal = NetworkManage.httpPost(ContextData.LINK_GROUPBONDUSE, params);
				handler.sendEmptyMessage(ContextData.MSG_GROUPBONDUSE);
			}
		});
		allrun.start();
	}
	/**
	 * Shows one radio button per branch in list order, so button k maps back to
	 * depart_listModelData entry k.
	 */
	private Depart_listModel getDepart_list(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.depart_list);
		// The branch name is shown in red before the fixed question text.
		CharSequence actStr = Html.fromHtml("<font size='3' color =#d0051d>"+supplier_name+"</font>在江门有多家分店，请问你现在在哪家分店呢?");
    	RadioGroup mRadioGroup = (RadioGroup)window.findViewById(R.id.depart_radioGroup);
    	TextView title = (TextView)window.findViewById(R.id.depart_list_title);
    	title.setText(actStr);
		Button ok= (Button)window.findViewById(R.id.depart_list_ok);
		Button cancel= (Button)window.findViewById(R.id.depart_list_cancel);
		// Buttons are added to the RadioGroup, which keeps at most one of them checked.
		final RadioButton[] mRadioButtons = new RadioButton[depart_listModelData.size()];
		for (int i = 0; i < depart_listModelData.size(); i++) {
			Depart_listModel itmeDepart = depart_listModelData.get(i);
			mRadioButtons[i] = new RadioButton(this);
			mRadioButtons[i].setText(supplier_name+itmeDepart.getName());
			mRadioGroup.addView(mRadioButtons[i]);
		} 
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If no button is checked, the loop finds nothing and the dialog simply closes
				// without submitting.
				for (int k = 0; k < mRadioButtons.length; k++) {
					if(mRadioButtons[k].isChecked()){
						currentDepart = depart_listModelData.get(k);
						// The confirm dialog opens before this picker is dismissed.
						submitCoupon();
						break;
					}
				}
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		return null;
	}
	
	/**
	 * Expects httpResult to be an object with a numeric login and a body holding data,
	 * depart_list, goods_name and serivce_tel. Coupons are added before branches, so when a later
	 * key is missing the coupons parsed so far stay in the list.
	 */
	private void analyzeJson(){
		try {
			JSONObject jsonobject = new JSONObject(httpResult);
			try {
				JSONObject bodyObject = jsonobject.getJSONObject("body");
				JSONArray dataArray = bodyObject.getJSONArray("data");
				JSONArray depart_listArray = bodyObject.getJSONArray("depart_list");
				// The value is not kept, but a missing or non-numeric login still throws and stops
				// the whole parse.
				jsonobject.getInt("login");
				goods_name = bodyObject.getString("goods_name");
				// Both strings must be present, or the list below is never built.
				serivce_tel = bodyObject.getString("serivce_tel");
				
				mycouponlist_Layout1Name.setText(goods_name);
				
				// Each item must carry every key read below. One bad item stops the loop and
				// leaves only the items before it.
				if(dataArray != null && dataArray.length() > 0){
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemJSONObject = dataArray.getJSONObject(i);
						MyCouponModel myCouponModel = new MyCouponModel();
						myCouponModel.setBuy_time(itemJSONObject.getString("buy_time"));
						myCouponModel.setEnd_time(itemJSONObject.getString("end_time"));
						myCouponModel.setId(itemJSONObject.getInt("id"));
						myCouponModel.setMarket_price(itemJSONObject.getDouble("market_price"));
						myCouponModel.setShop_price(itemJSONObject.getDouble("shop_price"));
						myCouponModel.setSn(itemJSONObject.getString("sn"));
						myCouponModel.setUse_time(itemJSONObject.getString("use_time"));
						myCouponData.add(myCouponModel);
					}
				}
				
				// The adapter exists only when at least one coupon parsed. Until then, check-all
				// returns early.
				if(myCouponData != null && myCouponData.size() > 0){
					myCouponListAdapter = new MyCouponListAdapter(this, myCouponData, gb_type);
					listView.setAdapter(myCouponListAdapter);
				}
				
				// Branches are appended in server order. getDepart_list relies on that order for
				// its index mapping.
				if(depart_listArray != null && depart_listArray.length() > 0){
					for (int i = 0; i < depart_listArray.length(); i++) {
						JSONObject itemJSONObject = depart_listArray.getJSONObject(i);
						Depart_listModel depart_listModel = new Depart_listModel();
						depart_listModel.setId(itemJSONObject.getInt("id"));
						depart_listModel.setName(itemJSONObject.getString("name"));
						depart_listModel.setTel(itemJSONObject.getString("tel"));
						depart_listModelData.add(depart_listModel);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
			}
		} catch (JSONException e) {
			Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds rows from the activity's shared coupon list and keeps a selection map keyed by row
	 * position. Its recount writes the outer countSelected, isAll, check-all image and count text.
	 */
	public class MyCouponListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context mContext;

        private List<MyCouponModel> data;

        private int type = 0;

        /**
         * Public so the activity's item click and postDeal can read and write it directly. There
         * is one key per row, from 0 to size-1.
         */
        public HashMap<Integer, Boolean> isSelected = null;

        public MyCouponListAdapter(Context context,
                                   List<MyCouponModel> data, int type) {
            // Every position starts unselected, so map size equals the data size and later loops
            // can index it from 0.
            isSelected = new HashMap<Integer, Boolean>();
            mInflater = LayoutInflater.from(context);
            mContext = context;
            this.data = data;
            this.type = type;
            for (int i = 0; i < data.size(); i++) {
                isSelected.put(Integer.valueOf(i), Boolean.valueOf(false));
            }
        }

        /**
         * Sets every position to the same flag, then recounts and redraws so the checkboxes and
         * header follow.
         */
        public void setSelectedAll(boolean flag) {
            for (int i = 0; i < isSelected.size(); i++) {
                isSelected.put(Integer.valueOf(i), Boolean.valueOf(flag));
            }
            getSelectedCount();
            notifyDataSetChanged();
        }

        /**
         * Flips one position. An index outside 0 to size-1 has no entry and unboxing it throws a
         * NullPointerException.
         */
        public void setSelect(int index) {
            isSelected.put(Integer.valueOf(index),
                    Boolean.valueOf(!isSelected.get(Integer.valueOf(index)).booleanValue()));
            getSelectedCount();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. Rows have no other stable key here.
            return position;
        }

		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no view to recycle. Otherwise the holder comes
            // from the recycled view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mycouponlistadapter,
                        parent, false);
                holder = new ViewHolder();
                holder.mycouponlistadapter_leftLayout = (LinearLayout) convertView
                        .findViewById(R.id.mycouponlistadapter_leftLayout);
                holder.mycouponlistadapter_checkbox = (CheckBox) convertView
                        .findViewById(R.id.mycouponlistadapter_checkbox);
                holder.mycouponlistadapter_sn = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_sn);
                holder.mycouponlistadapter_buytiem = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_buytiem);
                holder.mycouponlistadapter_usetime = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_usetime);
                holder.mycouponlistadapter_jiage = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_jiage);
                holder.mycouponlistadapter_yuanjia = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_yuanjia);
                holder.mycouponlistadapter_chakan = (TextView) convertView
                        .findViewById(R.id.mycouponlistadapter_chakan);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Other type values keep whatever visibility the inflated or recycled row had.
            if (type == 1) {// 上拉布局
                holder.mycouponlistadapter_leftLayout
                        .setVisibility(View.VISIBLE);
            } else if (type == 2) {// 未上拉布局
                holder.mycouponlistadapter_leftLayout.setVisibility(View.GONE);
            }
            // 绑定数据
            final MyCouponModel myCouponModel = data.get(position);
            holder.mycouponlistadapter_sn.setText(myCouponModel.getSn());
            holder.mycouponlistadapter_buytiem.setText("购买日期:"
                    + myCouponModel.getBuy_time());
            holder.mycouponlistadapter_usetime.setText("有效日期:"
                    + myCouponModel.getEnd_time());
            // 价格
            holder.mycouponlistadapter_jiage.setText("￥"
                    + myCouponModel.getShop_price());
            // 原价
            holder.mycouponlistadapter_yuanjia.setText(myCouponModel
                    .getMarket_price() + "元");
            // Strike-through is added to the paint's own flags. It is reapplied on every bind.
            holder.mycouponlistadapter_yuanjia.getPaint().setFlags(
                    holder.mycouponlistadapter_yuanjia.getPaint().getFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线
            
            // The listener is reattached on every bind so a recycled row opens the coupon now at
            // this position.
            holder.mycouponlistadapter_chakan
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(MyCouponListActivity.this,
                                    MyCouponInfo.class);
                            Bundle bundle = new Bundle();
                            // Only the coupon id travels to the detail screen, under the key "id".
                            bundle.putInt("id", myCouponModel.getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in,
                                    R.anim.anim_stand);
                        }
                    });
            // The checkbox is set from the map on every bind, because a recycled view still
            // carries the check state of its previous row.
            holder.mycouponlistadapter_checkbox.setChecked(isSelected.get(position));
            return convertView;
        }

        /**
         * Counts true entries and syncs the outer state. For example, 2 of 3 selected sets the
         * unchecked image, sets isAll to false and shows "(已经选择了2张)", while 3 of 3 sets the
         * checked image and isAll to true.
         */
        private void getSelectedCount(){
            countSelected = 0;
            for (int i = 0; i < isSelected.size(); i++) {
                if (isSelected.get(i)) {
                    countSelected++;
                }
            }
            if(countSelected < data.size()){
                mycouponlist_checkAllImg
                        .setImageResource(R.drawable.checkbox_n);
                isAll = false;
            }else if(countSelected == data.size()){
                mycouponlist_checkAllImg
                        .setImageResource(R.drawable.checkbox_s);
                isAll = true;
            }
            mycouponlist_Layout1Count.setText("(" + "已经选择了" + countSelected
                    + "张" + ")");
        }
        /**
         * Holds a row's views so binding skips repeated findViewById calls. The activity's click
         * listener also reads the checkbox from it.
         */
        final class ViewHolder {
            LinearLayout mycouponlistadapter_leftLayout;// 左边的布局
            CheckBox mycouponlistadapter_checkbox;// 多选框
            TextView mycouponlistadapter_sn;// 优惠券号码
            TextView mycouponlistadapter_buytiem;// 购买日期
            TextView mycouponlistadapter_usetime;// 使用期限
            TextView mycouponlistadapter_jiage;// 价格
            TextView mycouponlistadapter_yuanjia;// 原价
            TextView mycouponlistadapter_chakan;// 查看按钮
        }
    }

}
