/*
 * Shows a paged list of vouchers that can be exchanged for points. onCreate builds the views,
 * opens a loading dialog and fetches page 1 on a worker thread, which posts the raw response to
 * the main-thread handler. The handler parses body.data into maps: page 1 replaces the list and
 * later pages append to it, and the result goes to the adapter. Pull-to-refresh resets pager to 1,
 * load-more increments it before fetching, and tapping an exchangeable row opens the detail screen
 * with its id.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiJinQuanExchangeActivity extends Activity implements
		View.OnClickListener {

	// 网络请求的参数
	private NetworkManage networkManage;

	// 网络请求的参数
	private int pager = 1;//分页

	private CustomListView custom_ListView;

	private DownActivtyAdapter downAdapter;

	/**
	 * Current rows, one map per voucher with keys id, money, name, end_day, exchange_able and
	 * score; after setDatas the adapter holds this same list.
	 */
	private ArrayList<Map<String, Object>> downArr;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ContextData.MSG_ECV_EXCHAANGE:

				try {
					// Both indicators are stopped on every response, because the handler cannot
					// tell whether a refresh or a load-more started the request.
					custom_ListView.onLoadMoreComplete();
					custom_ListView.onRefreshComplete();

					String json = (String) msg.obj;
					if (json != null && !"".equals(json)) {
						// Page 1 (first load or pull-to-refresh) fills a new list that replaces
						// the shown one, also when empty; any later page is appended to it.
						if (pager == 1) {
							downArr = new ArrayList<Map<String, Object>>();
						}

						JSONObject object = new JSONObject(json);
						// A missing body or data key throws JSONException, which lands in the
						// toast branch below.
						JSONArray dataobject = object.getJSONObject("body")
								.getJSONArray("data");
						if (dataobject != null && dataobject.length() > 0) {
							for (int i = 0; i < dataobject.length(); i++) {
								JSONObject itemObject = dataobject
										.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", itemObject.getString("id"));
								// Money is kept as a Double, so a value of 10 later displays as
								// "10.0" through string concatenation in getView.
								map.put("money", itemObject.getDouble("money"));
								map.put("name", itemObject.getString("name"));
								map.put("end_day",
										itemObject.getString("end_day"));
								map.put("exchange_able",
										itemObject.getInt("exchange_able"));
								map.put("score", itemObject.getInt("score"));
								downArr.add(map);
							}
						} else {
							// An empty page marks the end of the listing: the footer is set
							// finished, a toast shows, and existing rows stay as they are.
							custom_ListView.LoadingMoreFinish(true);
							Toast.makeText(DaiJinQuanExchangeActivity.this,
									"没有更多的数据！", Toast.LENGTH_SHORT).show();
						}
						// On page 1 the adapter takes the new list even when it is empty, which
						// clears old rows; on later pages downArr is already the adapter's list,
						// so this call mainly triggers notifyDataSetChanged.
						if (!downArr.isEmpty() || pager == 1) {
							downAdapter.setDatas(downArr);
						}
					}
				} catch (JSONException e) {
					Toast.makeText(DaiJinQuanExchangeActivity.this, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}

				// Runs after every response, including a null result and parse failures, so the
				// dialog from onCreate never stays open.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			}
		};

	};

	// 加载进度条
	private LoadingDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_daijinquanexchange);
		initView();
		networkManage = NetworkManage.getInstance();

		dialog = new LoadingDialog(this);
		dialog.show();

		startThread(pager);

	}

	/**
	 * The parameter shadows the field, so the page is fixed when the thread starts; the handler
	 * still reads the field to choose between replacing and appending.
	 */
	private void startThread(int pager) {

		Thread allrun = new Thread(new Runnable() {

			@Override
			public void run() {
				String link = ContextData.LINK_ECV_EXCHAANGE+"&p="
						+ pager;

				// Runs off the main thread because Android rejects network calls on the UI thread.
				String result = NetworkManage.httpGet(link);
				// what must match the handler's case; a null result skips parsing.
				Message msg = handler.obtainMessage(ContextData.MSG_ECV_EXCHAANGE, result);
				handler.sendMessage(msg);
			}
		});
		allrun.start();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.daijinquanexchange_back);
		back.setOnClickListener(this);

		custom_ListView = (CustomListView) findViewById(R.id.daijinquanexchange_customListView);
		downAdapter = new DownActivtyAdapter(this);
		downArr = new ArrayList<Map<String, Object>>();

		custom_ListView.setAdapter(downAdapter);
		custom_ListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					public void onRefresh() {

						if (custom_ListView != null) {
							custom_ListView.LoadingMoreFinish(false);
						}

						// 得到最新的数据之后，需要把加载更多有效掉
						custom_ListView.setCanLoadMore(true);
						// Resetting to 1 makes the handler build a fresh list instead of
						// appending.
						pager = 1;

						startThread(pager);

					}
				});

		// 这边是滑动到下面之后的加载事件
		custom_ListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				// Incremented before the request, so after page 1 the next load asks for p=2.
				pager++;

				startThread(pager);
			}
		});

		custom_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is reduced by one before indexing the adapter, so position 1
				// reads the first voucher.
				Map<String, Object> map = downAdapter
						.getItem(position - 1);
				// The handler stored exchange_able as an Integer, so this cast holds; only the
				// value 1 opens the details.
				int avaluable = (Integer) map.get("exchange_able");
				if (1 == avaluable) {
					Intent intent = new Intent(
							DaiJinQuanExchangeActivity.this,
							DaiJinJuan_DetailAct.class);
					// The id was stored as a string and is parsed here; a non-numeric id would
					// throw NumberFormatException.
					intent.putExtra("id", Integer.parseInt((String) map.get("id")));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.anim_stand);
				}
			}
		});

		// Starts in the same finished state the handler sets for an empty page; a refresh clears
		// it with false.
		custom_ListView.LoadingMoreFinish(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daijinquanexchange_back:// 回退

			finish();
			// Called after finish so the closing slide animation replaces the default one.
			overridePendingTransition(R.anim.anim_stand,
					R.anim.slide_right_out);
			break;

		default:
			break;
		}

	}

	/* 代金券列表适配类 */
	private class DownActivtyAdapter extends BaseAdapter {

		/**
		 * Starts empty, so getCount returns 0 until the first setDatas.
		 */
		private ArrayList<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();

		private LayoutInflater mInflater;

		public DownActivtyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setDatas(ArrayList<Map<String, Object>> list) {

			// A null list is ignored and the previous rows remain.
			if (list != null) {

				// The adapter keeps the caller's list itself, not a copy, so it shares downArr
				// with the activity and sees the later pages appended to it.
				detailList = list;
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			return detailList.size();
		}

		public Map<String, Object> getItem(int position) {
			return detailList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and looks up the child views only for new rows; recycled rows reuse the holder
		 * stored in the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.down_daijinjuan_list_item, null);
				mHolder = new ViewHolder();
				mHolder.linear_out = (LinearLayout) convertView
						.findViewById(R.id.down_daijinjuan_linear_out);
				mHolder.linear_price = (RelativeLayout) convertView
						.findViewById(R.id.down_daijinjuan_linear_price);
				mHolder.tv_price = (TextView) convertView
						.findViewById(R.id.down_daijinjuan_tv_price);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.down_daijinjuan_tv_name);
				mHolder.tv_index = (TextView) convertView
						.findViewById(R.id.down_daijinjuan_tv_index);

				mHolder.tv_explain = (TextView) convertView
						.findViewById(R.id.down_daijinjuan_tv_explain);

				convertView.setTag(mHolder);

			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = detailList.get(position);

			mHolder.tv_price.setText(map.get("money") + "");
			mHolder.tv_name.setText((String) map.get("name"));
			mHolder.tv_index.setText("领取条件:" + map.get("score") + "积分领取");

			// Both branches set every text, background and colour, so a recycled row never keeps
			// the look of the voucher it showed before.
			int exchange_able = (Integer) map.get("exchange_able");

			if (1 == exchange_able) {
				// 立即领取
				mHolder.tv_explain.setText("立即领取");
				// Exchangeable rows stay non-clickable so the list's item click listener gets
				// their taps, while ended rows are made clickable so the row view takes the tap
				// itself.
				convertView.setClickable(false);

				mHolder.linear_out
						.setBackgroundResource(R.drawable.list_item_color_bg);
				mHolder.linear_price
						.setBackgroundResource(R.drawable.down_avaluable_img);
				mHolder.tv_explain
						.setBackgroundResource(R.drawable.down_daijinjuan_yellow_btn_img);

				mHolder.tv_name.setTextColor(getResources().getColor(
						R.color.list_title));

			} else {
				convertView.setClickable(true);
				mHolder.tv_explain.setText("活动结束");

				mHolder.linear_out.setBackgroundResource(R.color.bg_color);
				mHolder.linear_price
						.setBackgroundResource(R.drawable.down_not_avaluable_img);
				mHolder.tv_explain
						.setBackgroundResource(R.drawable.down_daijinjuan_grey_btn_img);
				mHolder.tv_name.setTextColor(getResources().getColor(
						R.color.list_context));

			}

			return convertView;
		}

		/**
		 * Caches the child views of one row so getView skips findViewById on reuse.
		 */
		class ViewHolder {
			LinearLayout linear_out;

			RelativeLayout linear_price;
			TextView tv_price;

			TextView tv_name;
			TextView tv_index;

			TextView tv_explain;
		}
	}

}
