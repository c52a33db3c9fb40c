/*
 * Shows the user's favorite deals and favorite shops as two tabs, each paged through
 * pull-to-refresh and load-more, and lets single rows be deleted. Each fetch runs
 * NetworkManage.httpGet on a new worker thread, stores the reply in a shared field (the deal
 * delete's goes in the message) and posts a code to handler. On the main thread the handler closes
 * the dialog or list animation and calls analyzeJson1 or analyzeJson2, which fill datas1 or datas2
 * for the adapters. The worker writes the page number p1/p2 and mode tpye1/tpye2 before the fetch,
 * and the parser reads them afterwards. selectIndex, set by the tab clicks, picks which tab
 * onResume reloads.
 */
package com.t0818.app;
import com.syririo.apptuan.manage.ContextData;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syririo.apptuan.adapter.FavShopAdapter;
import com.syririo.apptuan.adapter.FavTuanAdapter;
import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.model.FavShopModel;
import com.syririo.apptuan.model.FavTuanModel;
import com.syririo.apptuan.shop.ShopDetailAct;
import com.syririo.apptuan.view.CustomListView;
import com.syririo.apptuan.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends Activity {

	private ImageView back;
	private RelativeLayout collect_Layout1, collect_Layout2;
	private TextView collect_Layout1Text, collect_Layout2Text;
	private ImageView collect_Layout1Img, collect_Layout2Img;
	private CustomListView listView1, listView2;
	private LoadingDialog dialog;
	private NetworkManage networkManage;
	private List<FavTuanModel> datas1;
	private List<FavShopModel> datas2;
	private FavTuanAdapter favTuanAdapter;
	private FavShopAdapter favShopAdapter;
	/**
	 * Last URL built per tab; the page goes last as p, so page 3 of deals ends in fav_type=0&p=3.
	 */
	private String link1, link2;
	/**
	 * Raw body of the latest list fetch per tab, written by a worker thread and read on the main
	 * thread by analyzeJson1 or analyzeJson2; null or empty gives a toast instead of parsing.
	 */
	private String httpResult1, httpResult2;
	/**
	 * Reply of the shop delete only; the deal delete carries its reply in the message object.
	 */
	private String deleteFAVResult;
	/**
	 * Current page per tab, starting at 1; refresh and onResume set it back to 1 and load more
	 * adds one before fetching, so two load-mores from page 1 request p=2 and then p=3.
	 */
	private int p1 = 1, p2 = 1;
	/**
	 * Parse mode read by the analyzeJson methods: 2 clears the list before adding items, 1
	 * appends. At 0, as before the shop tab's first fetch, items are appended, which on an empty
	 * list gives the same result.
	 */
	private int tpye1 = 0, tpye2 = 0;
	/**
	 * Row index waiting for a delete reply, -1 until a delete starts; the handler drops that row
	 * only if the index still lies inside the list when the reply arrives.
	 */
	private int delectTuan = -1, delectShop = -1;

	/**
	 * Visible tab: 1 for deals, 2 for shops.
	 */
	private int selectIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect);
		// initview must run first, since initlistener attaches listeners to the views it looks up.
		initview();
		initlistener();
		dialog = new LoadingDialog(this);
		networkManage = NetworkManage.getInstance();
		// The adapters are given these same list objects; parsing changes them in place and passes
		// them to setDatas again.
		datas1 = new ArrayList<FavTuanModel>();
		datas2 = new ArrayList<FavShopModel>();
		favTuanAdapter = new FavTuanAdapter(this, datas1);
		listView1.setAdapter(favTuanAdapter);
		favShopAdapter = new FavShopAdapter(this, datas2);
		listView2.setAdapter(favShopAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 of the visible tab each time the activity returns to the front, including
		// right after onCreate, so coming back from a detail screen shows current favorites.
		if (selectIndex == 1) {
			dialog.show();
			// The fetch runs off the main thread; code 51 hands the result to handler, which
			// closes the dialog and parses with tpye1 at 2, replacing the list.
			Thread allrun = new Thread(new Runnable() {
				public void run() {
					p1 = 1;
					tpye1 = 2;
					link1 = ContextData.LINK_FAV+"&fav_type=0&p="
							+ p1;
					httpResult1 = NetworkManage.httpGet(link1);
					handler.sendEmptyMessage(51);
				}
			});
			allrun.start();
		} else if (selectIndex == 2) {
			dialog.show();
			// Shop counterpart of the deal reload: page 1 with fav_type=1, then code 52.
			Thread allrun = new Thread(new Runnable() {
				public void run() {
					p2 = 1;
					tpye2 = 2;
					link2 = ContextData.LINK_FAV+"&fav_type=1&p="
							+ p2;
					httpResult2 = NetworkManage.httpGet(link2);
					handler.sendEmptyMessage(52);
				}
			});
			allrun.start();
		}

	}

	private void initview() {
		back = (ImageView) findViewById(R.id.collect_back);
		collect_Layout1 = (RelativeLayout) findViewById(R.id.collect_Layout1);
		collect_Layout2 = (RelativeLayout) findViewById(R.id.collect_Layout2);
		collect_Layout1Text = (TextView) findViewById(R.id.collect_Layout1Text);
		collect_Layout2Text = (TextView) findViewById(R.id.collect_Layout2Text);
		collect_Layout1Img = (ImageView) findViewById(R.id.collect_Layout1Img);
		collect_Layout2Img = (ImageView) findViewById(R.id.collect_Layout2Img);
		listView1 = (CustomListView) findViewById(R.id.collect_listView1);
		listView2 = (CustomListView) findViewById(R.id.collect_ListView2);
		// Opens on the deal tab, matching the state the first tab's click sets.
		listView1.setVisibility(View.VISIBLE);
		listView2.setVisibility(View.GONE);
		collect_Layout1Img.setVisibility(View.VISIBLE);
		collect_Layout2Img.setVisibility(View.GONE);
		collect_Layout1Text.setTextColor(getResources().getColor(
				R.color.list_title));
		collect_Layout2Text.setTextColor(getResources().getColor(
				R.color.list_context));
	}

	private void initlistener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectActivity.this.finish();
				overridePendingTransition(R.anim.anim_stand,
						R.anim.slide_right_out);
			}
		});
		collect_Layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to deals only toggles views and colors; no fetch is made here.
				selectIndex = 1;
				listView1.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
				collect_Layout1Img.setVisibility(View.VISIBLE);
				collect_Layout2Img.setVisibility(View.GONE);
				collect_Layout1Text.setTextColor(getResources().getColor(
						R.color.list_title));
				collect_Layout2Text.setTextColor(getResources().getColor(
						R.color.list_context));
			}
		});
		collect_Layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIndex = 2;
				listView1.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
				collect_Layout1Img.setVisibility(View.GONE);
				collect_Layout2Img.setVisibility(View.VISIBLE);
				collect_Layout1Text.setTextColor(getResources().getColor(
						R.color.list_context));
				collect_Layout2Text.setTextColor(getResources().getColor(
						R.color.list_title));
				// The shop list is fetched only while it is empty, using the current p2 and
				// leaving tpye2 as it is; code 52 closes the dialog and parses.
				if (datas2 == null || datas2.size() == 0) {
					dialog.show();
					Thread allrun = new Thread(new Runnable() {
						public void run() {
							link2 = ContextData.LINK_FAV+"&fav_type=1&p="
									+ p2;
							httpResult2 = NetworkManage.httpGet(link2);
							handler.sendEmptyMessage(52);
						}
					});
					allrun.start();
				}
			}
		});

		listView1.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh reopens load-more, which analyzeJson1 closes with
				// LoadingMoreFinish(true) when a page comes back empty.
				listView1.LoadingMoreFinish(false);
				listView1.setCanLoadMore(true);
				Thread allrun = new Thread(new Runnable() {
					public void run() {
						p1 = 1;
						tpye1 = 2;
						link1 = ContextData.LINK_FAV+"&fav_type=0&p="
								+ p1;
						httpResult1 = NetworkManage.httpGet(link1);
						handler.sendEmptyMessage(ContextData.MSG_REFRESH1);
					}
				});
				allrun.start();
			}
		});

		listView1.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Thread allrun = new Thread(new Runnable() {
					public void run() {
						// The page advances before the URL is built; once a page returns no items,
						// analyzeJson1 stops further loading on this list.
						p1 = p1 + 1;
						tpye1 = 1;
						link1 = ContextData.LINK_FAV+"&fav_type=0&p="
								+ p1;
						httpResult1 = NetworkManage.httpGet(link1);
						handler.sendEmptyMessage(ContextData.MSG_LOADING1);
					}
				});
				allrun.start();
			}
		});

		listView2.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Same refresh flow as the deal list, with fav_type=1 and code MSG_REFRESH2.
				listView2.LoadingMoreFinish(false);
				listView2.setCanLoadMore(true);
				Thread allrun = new Thread(new Runnable() {
					public void run() {
						p2 = 1;
						tpye2 = 2;
						link2 = ContextData.LINK_FAV+"&fav_type=1&p="
								+ p2;
						httpResult2 = NetworkManage.httpGet(link2);
						handler.sendEmptyMessage(ContextData.MSG_REFRESH2);
					}
				});
				allrun.start();
			}
		});

		listView2.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Thread allrun = new Thread(new Runnable() {
					public void run() {
						// Same load-more flow as the deal list, parsed by analyzeJson2.
						p2 = p2 + 1;
						tpye2 = 1;
						link2 = ContextData.LINK_FAV+"&fav_type=1&p="
								+ p2;
						httpResult2 = NetworkManage.httpGet(link2);
						handler.sendEmptyMessage(ContextData.MSG_LOADING2);
					}
				});
				allrun.start();
			}
		});

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row object comes from the adapter; its goods id goes to TuanDetailActivity
				// as a string under Tuan_id.
				FavTuanModel model = (FavTuanModel) parent
						.getItemAtPosition(position);
				Intent mIntent = new Intent(CollectActivity.this,
						TuanDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("Tuan_id", model.getGoods_id() + "");
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Shops pass the supplier id as an int under id, whereas deals pass a string under
				// Tuan_id.
				FavShopModel model = (FavShopModel) parent
						.getItemAtPosition(position);
				Intent mIntent = new Intent(CollectActivity.this,
						ShopDetailAct.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("id", model.getSuppliers_id());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.anim_stand);
			}
		});
	}

	/**
	 * Background threads store the response in a field (the deal delete's goes in message 34
	 * itself) and then post one of these codes; the handler runs on the thread that built it (the
	 * main thread here), so list and dialog changes happen there. 51/52 are tab loads behind the
	 * dialog, 102/103 load more, 104/105 pull to refresh, 34 and 28 the deal and shop deletes.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 51:
				// Dismiss is guarded because the dialog is not shown for every path that can post
				// here.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson1();
				break;
			case 52:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				analyzeJson2();
				break;
			case ContextData.MSG_LOADING1:
				listView1.onLoadMoreComplete();
				analyzeJson1();
				break;
			case ContextData.MSG_LOADING2:
				listView2.onLoadMoreComplete();
				analyzeJson2();
				break;
			case ContextData.MSG_REFRESH1:
				listView1.onRefreshComplete();
				analyzeJson1();
				break;
			case ContextData.MSG_REFRESH2:
				listView2.onRefreshComplete();
				analyzeJson2();
				break;
			case ContextData.MSG_DELETE_FAV:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null or empty reply only shows a toast; the list and delectTuan stay as they
				// are.
				if (msg.obj == null || msg.obj.equals("")) {
					Toast.makeText(CollectActivity.this, "没有更多的数据",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = new JSONObject((String) msg.obj);
						int status = object.getInt("status");
						// Only status 0 removes the row; any other status leaves the list
						// unchanged and shows nothing.
						if (status == 0) {
							// The bounds check keeps remove from throwing if the list shrank, for
							// example through a refresh, between the click and the reply.
							if (delectTuan >= 0
									&& delectTuan < datas1.size()) {
								datas1.remove(delectTuan);
								favTuanAdapter.setDatas(datas1);
							}
						}
					} catch (JSONException e) {

					} catch (Exception e) {
						Log.e("Exception", e.getMessage());
					}
				}
				break;
			case 28:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The shop delete reads its reply from deleteFAVResult rather than msg.obj, and
				// the same status rule applies.
				if (deleteFAVResult == null || deleteFAVResult.equals("")) {
					Toast.makeText(CollectActivity.this, "没有更多的数据",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject object = new JSONObject(deleteFAVResult);
						int status = object.getInt("status");
						if (status == 0) {
							if (delectShop >= 0
									&& delectShop < datas2.size()) {
								datas2.remove(delectShop);
								favShopAdapter.setDatas(datas2);
							}
						}
					} catch (JSONException e) {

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

	private void analyzeJson1() {
		try {
			// Expects a body object holding a data array; each item needs goods_name, goods_id,
			// img_url, now_price and price, and a missing key stops parsing there and ends in the
			// JSONException toast.
			if (httpResult1 == null || httpResult1.equals("")) {
				Toast.makeText(CollectActivity.this, "亲，没有更多数据了噢！",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = new JSONObject(httpResult1);
				JSONObject buObject = json.getJSONObject("body");
				JSONArray dataArray = buObject.getJSONArray("data");
				// tpye1 2 means the first page replaces the list, 1 means append. An empty first
				// page empties the list too.
				if (tpye1 == 2) {
					datas1.clear();
				}
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						FavTuanModel ravTuanModel = new FavTuanModel();
						ravTuanModel.setGoods_name(itemObject
								.getString("goods_name"));
						ravTuanModel.setGoods_id(itemObject.getInt("goods_id"));
						ravTuanModel.setImg_url(itemObject.getString("img_url"));
						ravTuanModel.setNow_price(itemObject
								.getDouble("now_price"));
						ravTuanModel.setPrice(itemObject.getDouble("price"));

						datas1.add(ravTuanModel);
					}
					// Only a non-empty list is handed to the adapter on this path; the empty-page
					// path below hands it over regardless.
					if (datas1 != null && datas1.size() > 0) {
						favTuanAdapter.setDatas(datas1);
					}

				} else {
					// An empty page stops load-more and still hands the list to the adapter, so
					// with tpye1 2 and data [] the screen shows an empty list, while with tpye1 1
					// earlier pages stay.
					listView1.LoadingMoreFinish(true);
					favTuanAdapter.setDatas(datas1);
					Toast.makeText(CollectActivity.this, "亲，没有更多数据了噢！",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(CollectActivity.this, "亲，没有更多数据了噢！",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	/**
	 * Same flow as analyzeJson1 for shops; items need img_url, supplier_name and supplier_id, the
	 * last stored through setSuppliers_id.
	 */
	private void analyzeJson2() {
		try {
			if (httpResult2 == null || httpResult2.equals("")) {
				Toast.makeText(CollectActivity.this, "没有更多的数据",
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = new JSONObject(httpResult2);
				JSONObject buObject = json.getJSONObject("body");
				JSONArray dataArray = buObject.getJSONArray("data");
				if (tpye2 == 2) {
					datas2.clear();
				}
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject itemObject = dataArray.getJSONObject(i);
						FavShopModel favShopModel = new FavShopModel();
						favShopModel.setImg_url(itemObject.getString("img_url"));
						favShopModel.setSupplier_name(itemObject
								.getString("supplier_name"));
						favShopModel.setSuppliers_id(itemObject
								.getInt("supplier_id"));

						datas2.add(favShopModel);
					}
					if (datas2 != null && datas2.size() > 0) {
						favShopAdapter.setDatas(datas2);
					}

				} else {
					// An empty shop page stops load-more on listView2; a cleared first page shows
					// as empty.
					listView2.LoadingMoreFinish(true);
					favShopAdapter.setDatas(datas2);
					Toast.makeText(CollectActivity.this, "没有更多的数据！",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(CollectActivity.this, "没有更多的数据", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	/**
	 * Called with a row position in datas1; the goods id is read from that row before the worker
	 * thread starts.
	 */
	public void delectTuan(final int index) {
		Log.v("", "----delectTuan-dindex------------" + index);
		// Kept so the handler knows which row to drop once the server replies with status 0.
		delectTuan = index;
		dialog.show();
		// The id is read here on the main thread before the worker starts, so index must lie
		// within datas1.
		final int goods_id = datas1.get(index).getGoods_id();
		Thread run = new Thread(new Runnable() {
			@Override
			public void run() {
				// The delete response goes in message 34 itself, apart from httpResult1 that the
				// list fetches use.
				handler.obtainMessage(ContextData.MSG_DELETE_FAV, NetworkManage
						.httpGet(ContextData.LINK_DELETE_FAV+"&id="
								+ goods_id
								+ "&fav_type=0")).sendToTarget();
			}
		});
		run.start();
	}

	/**
	 * Shop counterpart of delectTuan: sends the supplier id with fav_type=1, stores the reply in
	 * deleteFAVResult and then posts code 28, whose handling removes row delectShop on status 0.
	 */
	public void delectShop(final int index) {
		Log.v("", "----delectShop-dindex------------" + index);
		delectShop = index;
		dialog.show();
		// Read before the thread starts, like the deal delete; index must lie within datas2.
		final int suppliers_id = datas2.get(index).getSuppliers_id();
		Thread run = new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFAVResult = NetworkManage
						.httpGet(ContextData.LINK_DELETE_FAV+"&id="
								+ suppliers_id
								+ "&fav_type=1");
				// Posted only after deleteFAVResult is set, so the handler reads this request's
				// reply.
				handler.sendEmptyMessage(28);
			}
		});
		run.start();
	}

}
