/*
 * Lists vouchers in a pull-to-refresh list and lets the user add a voucher by serial number or
 * open an available voucher's detail screen. onCreate shows a loading dialog and fetches page
 * `pager` on a worker thread. The handler, on the main thread, gets message 47, rebuilds or
 * extends downArr from body.data, shows the second body.act_list name in a top banner, and hands
 * the rows to the adapter or shows the empty text. Adding a voucher POSTs the serial and posts
 * message 33, and status 0 reloads page 1. RESULT_OK from the detail screen also reloads page 1.
 * The fields `pager`, `downArr` and `dialog` are shared by the request starters and the handler.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.EcvModel;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiJinQuanActivity extends Activity implements View.OnClickListener{
	private NetworkManage networkManage;
	private TextView tv_empty;
	
	private CustomListView custom_ListView;
	private DownActivtyAdapter downAdapter;
	private LoadingDialog dialog;
	
	private TextView tv_name;
	private LinearLayout linear_top;
	/**
	 * Rows built from replies. The handler replaces it on page 1 and gives this same object to the
	 * adapter, so later appends change what the adapter reads.
	 */
	private ArrayList<EcvModel> downArr;
	
	//分页数据
	private int pager = 1;
	/**
	 * These codes match the detail screen's, but each activity has its own handler, so their
	 * messages never mix.
	 */
	final private static int get_kinds = 47;
	
	final private static int add_daijinjuan = 33;
	/**
	 * Request code for the detail screen; onActivityResult reloads only for this code.
	 */
	final private static int daijinjuan_result = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_daijinquan);
				
		initView();
		networkManage = NetworkManage.getInstance();
		dialog = new LoadingDialog(this);
		dialog.show();
		startThread(pager);
	}
	
	private void initView(){
		TextView headTitle = (TextView) findViewById(R.id.daijinquan_title_tv_name);
		headTitle.setText("代金券");
		
		ImageView back = (ImageView) findViewById(R.id.daijinquan_back);
		TextView add = (TextView) findViewById(R.id.daijinquan_add);
		linear_top = (LinearLayout) findViewById(R.id.daijinjuan_top_layout);
		tv_name = (TextView) findViewById(R.id.daijinjuan_top_tv_name);
		custom_ListView = (CustomListView) findViewById(R.id.daijinjuan_custom_listView);
		tv_empty = (TextView) findViewById(R.id.daijinjuan_tv_empty);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		linear_top.setOnClickListener(this);
		
		// The adapter starts with its own empty list, so the list can draw before the first reply.
		downAdapter = new DownActivtyAdapter(this);
		downArr = new ArrayList<EcvModel>();
		custom_ListView.setAdapter(downAdapter);
		// Pull-to-refresh turns load-more off and sets pager to 1 before fetching, so the handler
		// builds a fresh list instead of appending.
		custom_ListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				if(custom_ListView !=null){
					custom_ListView.LoadingMoreFinish(false);
				}
				custom_ListView.setCanLoadMore(false);
				pager = 1;
				startThread(pager);
			}
		});
		
		custom_ListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
			}
		});
		
		custom_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// The row is read at index position - 1, so the list position 1 maps to the
					// first voucher.
					EcvModel model = downAdapter.getItem(position - 1);
					int avaluable = model.getAvailable();
					// Only vouchers with available == 1 open the detail screen; taps on other rows
					// do nothing.
					if(1 == avaluable){
						Intent intent = new Intent(DaiJinQuanActivity.this,DaiJinJuan_DetailAct.class);
						intent.putExtra("id", model.getId());
						startActivityForResult(intent, daijinjuan_result);
						overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
					}
			}
		});
		custom_ListView.LoadingMoreFinish(true);
	}
		
	/**
	 * 获取代金卷数据
	 */
	private void startThread(final int pager){
		Thread allrun = new Thread (new Runnable() {
			public void run() {
				// The page number is appended as the p query parameter, e.g. "&p=1" on the first
				// load.
				String link = ContextData.LINK_ECV+"&p=" + pager;
				String result = NetworkManage.httpGet(link);
				Message msg = handler.obtainMessage(get_kinds,result);
				handler.sendMessage(msg);
			}
		});
		allrun.start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case get_kinds:
				try {
					// Both completion calls run before any parsing, so the refresh and load-more
					// indicators stop even when the reply is bad.
					custom_ListView.onLoadMoreComplete();
					custom_ListView.onRefreshComplete();
					String result = (String) msg.obj;
					
					if(result !=null && !"".equals(result)){
						
						// Page 1 fills a new list that replaces the shown one; any other page appends
						// to it.
						if(pager ==1){
							downArr = new ArrayList<EcvModel>();
						}
						
						JSONObject jsonobject = new JSONObject(result);
						JSONObject bodyObject = jsonobject.getJSONObject("body");
						JSONArray dataobject = bodyObject.getJSONArray("data");
						// Both arrays must be present; a missing one throws before any row is
						// added, and the empty catch blocks leave the shown list as it was.
						JSONArray act_listobject = bodyObject.getJSONArray("act_list");
						jsonobject.getInt("status");
						// An empty data array tells the list there is no more to load and shows a
						// toast; on page 1 downArr stays empty, and the empty text is shown below.
						if(dataobject !=null && dataobject.length()>0){
							for (int i=0;i<dataobject.length();i++) {
								JSONObject itemObject = dataobject.getJSONObject(i);
								EcvModel ecvModel = new EcvModel();
								ecvModel.setAvailable(itemObject.getInt("available"));
								ecvModel.setId(itemObject.getInt("id"));
								// The money is kept as a double, so the adapter shows it with a
								// decimal point, e.g. 10 becomes "10.0".
								ecvModel.setMoney(itemObject.getDouble("money"));
								ecvModel.setName(itemObject.getString("name"));
								ecvModel.setSn(itemObject.getString("sn"));
								ecvModel.setStatus(itemObject.getString("status"));
								downArr.add(ecvModel);
							}
						}else{
							custom_ListView.LoadingMoreFinish(true);
							Toast.makeText(DaiJinQuanActivity.this, "亲，没有更多数据了噢！", Toast.LENGTH_SHORT).show();
						}
						
						ArrayList<String> topArr = new ArrayList<String>();
						if(act_listobject !=null && act_listobject.length()>0){
							for (int k=0;k<act_listobject.length();k++) {
								JSONObject itemObject = act_listobject.getJSONObject(k);
								topArr.add(itemObject.getString("name"));
							}
						}
						
						// Only the second act_list name is shown. With fewer than two entries the
						// banner keeps whatever visibility it already had.
						if(topArr.size()>=2){
							linear_top.setVisibility(View.VISIBLE);
							tv_name.setText(topArr.get(1));
						}
						
						if(!downArr.isEmpty()){
							// The adapter gets this same list object. A list hidden by an earlier
							// empty result shows again.
							downAdapter.setDatas(downArr);
							custom_ListView.setVisibility(View.VISIBLE);
							tv_empty.setVisibility(View.GONE);
						}else{
							custom_ListView.setVisibility(View.GONE);
							tv_empty.setVisibility(View.VISIBLE);
						}
					}else{
						custom_ListView.setVisibility(View.GONE);
						tv_empty.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
				// Placed after the try, so the loading dialog closes whether parsing worked or
				// threw.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
				
			case add_daijinjuan:
				try {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					String result = (String) msg.obj;
					// An empty or unparsable reply ends in the catch blocks, which show a failure
					// message.
					JSONObject jsonobject = new JSONObject(result);
					int status = jsonobject.getInt("status");
					jsonobject.getString("message");
					// On success a new loading dialog is shown and page 1 is fetched again. The
					// reply to that fetch closes the dialog and replaces the list.
					if(status == 0){
						Toast.makeText(DaiJinQuanActivity.this, "添加代金卷成功", Toast.LENGTH_SHORT).show();
						
						dialog = new LoadingDialog(DaiJinQuanActivity.this);
						dialog.show();
						pager = 1;
						startThread(pager);
					}else{
						// Every nonzero status shows this fixed toast; the server's message is
						// read but not shown.
						Toast.makeText(DaiJinQuanActivity.this, "未找到该代金券", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(DaiJinQuanActivity.this, "添加代金卷失败，请重试", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(DaiJinQuanActivity.this, "添加代金卷失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 代金卷列表的适配器
	 *
	 */
	private class DownActivtyAdapter extends BaseAdapter {
		/**
		 * Starts empty so that getCount returns 0 before the first setDatas call.
		 */
		private ArrayList<EcvModel> detailList = new ArrayList<EcvModel>();
		private LayoutInflater mInflater;

		public DownActivtyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored and the previous rows stay. Otherwise the given list is kept by
		 * reference and the list view is told to redraw.
		 */
		public void setDatas(ArrayList<EcvModel> list) {
			if (list != null) {
				this.detailList = list;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			return detailList.size();
		}

		public EcvModel getItem(int position) {
			return detailList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; the item click listener works from the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// New rows are inflated once and their child views cached in the tag; recycled rows
			// reuse that holder and skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.down_daijinjuan_list_item,null);
				mHolder = new ViewHolder();
				mHolder.linear_out = (LinearLayout) convertView.findViewById(R.id.down_daijinjuan_linear_out);
				mHolder.linear_price = (RelativeLayout) convertView.findViewById(R.id.down_daijinjuan_linear_price);
				mHolder.tv_price = (TextView) convertView.findViewById(R.id.down_daijinjuan_tv_price);
				mHolder.tv_name = (TextView) convertView.findViewById(R.id.down_daijinjuan_tv_name);
				mHolder.tv_index = (TextView) convertView.findViewById(R.id.down_daijinjuan_tv_index);
				mHolder.tv_explain = (TextView) convertView.findViewById(R.id.down_daijinjuan_tv_explain);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			EcvModel mEcv = detailList.get(position);
			mHolder.tv_price.setText("" + mEcv.getMoney());
			mHolder.tv_name.setText(mEcv.getName());
			mHolder.tv_index.setText("编号:" + mEcv.getSn());
			mHolder.tv_explain.setText(mEcv.getStatus());
			
			// Both branches set every style, because a recycled row still carries the previous
			// row's look. A clickable row view takes the tap itself, so the list's item listener
			// fires only for the non-clickable rows, which are the available ones.
			if(1 == mEcv.getAvailable()){
				convertView.setClickable(false);
				mHolder.linear_out.setBackgroundResource(R.drawable.list_item_color_bg);
				mHolder.linear_price.setBackgroundResource(R.drawable.down_avaluable_img);
				mHolder.tv_explain.setBackgroundResource(R.drawable.down_daijinjuan_yellow_btn_img);
				mHolder.tv_name.setTextColor(getResources().getColor(R.color.list_title));
			}else{
				convertView.setClickable(true);
				mHolder.linear_out.setBackgroundResource(R.color.bg_color);
				mHolder.linear_price.setBackgroundResource(R.drawable.down_not_avaluable_img);
				mHolder.tv_explain.setBackgroundResource(R.drawable.down_daijinjuan_grey_btn_img);
				mHolder.tv_name.setTextColor(getResources().getColor(R.color.list_context));
			}
			
			return convertView;
		}

		class ViewHolder {
			LinearLayout linear_out;
			RelativeLayout linear_price;
			TextView tv_price;
			TextView tv_name;
			TextView tv_index;
			TextView tv_explain;
		}
	}

	@Override
	public void onClick(View v) {
		// Built for every click, but used only by the top-banner case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.daijinquan_back:
			finish();
			overridePendingTransition(R.anim.anim_stand, R.anim.slide_right_out);
			break;
		case R.id.daijinquan_add:
			addDaiJinJuanDialog();  //添加代金卷的对话框
			break;
			
		case R.id.daijinjuan_top_layout:
			// The exchange screen is started without a request code, so returning from it does not
			// reload the list.
			intent.setClass(this, DaiJinQuanExchangeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 终端添加代金卷的对话框
	 */
	private void addDaiJinJuanDialog(){
		// Uses the same input layout as the detail screen, inside a plain Dialog, with the views
		// found through its window after show.
		final Dialog dlg = new Dialog(this);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.daijinjuan_dialog);
		final EditText et_input = (EditText) window.findViewById(R.id.daijinjuan_dialog_et_input);
		Button btn_yes = (Button) window.findViewById(R.id.daijinjuan_dialog_btn_yes);
		Button btn_cancel = (Button) window.findViewById(R.id.daijinjuan_dialog_btn_cancle);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String str = et_input.getText().toString();
				if("".equals(str)){
					Toast.makeText(DaiJinQuanActivity.this, "编号不能为空",Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// Stored in the shared field so that the message-33 branch of the handler
				// dismisses this dialog.
				dialog = new LoadingDialog(DaiJinQuanActivity.this);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs only when the detail screen set RESULT_OK after a successful add.
		// Leaving through its back button gives no such result, so nothing is reloaded.
		if(requestCode == daijinjuan_result && RESULT_OK ==resultCode){
			if(dialog != null){
				dialog = new LoadingDialog(DaiJinQuanActivity.this);
				dialog.show();
			}else{
				dialog = new LoadingDialog(DaiJinQuanActivity.this);
				dialog.show();
			}
			// With pager at 1 the handler starts a fresh list, so the added voucher shows without
			// duplicating older rows.
			pager = 1;
			startThread(pager);
		}
	}
}
